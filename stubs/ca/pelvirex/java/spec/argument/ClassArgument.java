// Stand-in for the maker's base library, which no registry serves: an argument whose value is a class, given by name.
package ca.pelvirex.java.spec.argument;

public class ClassArgument extends Argument {

	public ClassArgument(String[] names, String description) {
		super(names, description, Class.class);
	}

	public Class<?> getClassValue(ArgumentContext ctx) {
		return (Class<?>) getValue(ctx);
	}
}

// Stand-in for the maker's base library, which no registry serves: a method or constructor in a generated source file.
package ca.pelvirex.java.def;

public class MethodDef extends SourceDef {

	/** The statements of the method. */
	public String body = "";

	final String[] paramNames;

	final Class<?>[] paramTypes;

	MethodDef(String name, String[] paramNames, Class<?>[] paramTypes, Class<?> returnType) {
		super(name, returnType);
		this.paramNames = paramNames;
		this.paramTypes = paramTypes;
	}

	/** The declaration under the given name: "public int add(int a, int b)". */
	String declaration(String declaredName) {
		String decl = visibility.keyword + (type == null ? "" : type.getCanonicalName() + " ") + declaredName + "(";
		for (int i = 0; i < paramNames.length; i++)
			decl += (i > 0 ? ", " : "") + paramTypes[i].getCanonicalName() + " " + paramNames[i];
		return decl + ")";
	}
}

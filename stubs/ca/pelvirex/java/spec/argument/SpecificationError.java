// Stand-in for the maker's base library, which no registry serves: unchecked misuse of a specification or its arguments.
package ca.pelvirex.java.spec.argument;

public class SpecificationError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SpecificationError(String msg) {
		super(msg);
	}

	public SpecificationError(String msg, Throwable cause) {
		super(msg, cause);
	}
}

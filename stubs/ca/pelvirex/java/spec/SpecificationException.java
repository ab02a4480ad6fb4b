// Stand-in for the maker's base library, which no registry serves: a specification could not be built or found.
package ca.pelvirex.java.spec;

public class SpecificationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SpecificationException(String msg) {
		super(msg);
	}

	public SpecificationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

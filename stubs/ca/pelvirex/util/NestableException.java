// Stand-in for the maker's base library, which no registry serves: a checked exception with an optional cause.
package ca.pelvirex.util;

public class NestableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NestableException(String msg) {
		super(msg);
	}

	public NestableException(String msg, Throwable nested) {
		super(msg, nested);
	}
}

// Stand-in for the maker's base library, which no registry serves: nothing is known under the name asked for.
package ca.pelvirex.repository;

public class NoSuchObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoSuchObjectException(String msg) {
		super(msg);
	}
}

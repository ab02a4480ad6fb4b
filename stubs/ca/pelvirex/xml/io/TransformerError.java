// Stand-in for the maker's base library, which no registry serves: an object could not be written to or read from XML.
package ca.pelvirex.xml.io;

public class TransformerError extends Exception {

	private static final long serialVersionUID = 1L;

	public TransformerError(String msg, Throwable cause) {
		super(msg, cause);
	}
}

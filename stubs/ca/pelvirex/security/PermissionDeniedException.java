// Stand-in for the maker's base library, which no registry serves: the current user lacks a permission.
package ca.pelvirex.security;

public class PermissionDeniedException extends SecurityException {

	private static final long serialVersionUID = 1L;

	public PermissionDeniedException(String msg) {
		super(msg);
	}
}

// Stand-in for the maker's base library, which no registry serves: a named permission that users may hold.
package ca.pelvirex.security.permission;

import ca.pelvirex.java.annotations.xml.XMLNodeType;
import ca.pelvirex.security.PermissionDeniedException;
import ca.pelvirex.security.Security;
import ca.pelvirex.security.user.User;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Permission {

	/** The permission a type or method requires; a name without a dot is qualified by its class. */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface RequiresPermission {
		String value();
	}

	/** A type or method anybody may use. */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface AnonymousAccess {
	}

	@XMLNodeType("attribute")
	private final String name;

	public Permission(String name) {
		this.name = name;
	}

	/** Refuses the current user when it lacks this permission. */
	public void assertPermission() {
		User user = Security.getCurrentUser();
		if (!user.hasPermission(this))
			throw new PermissionDeniedException("User: " + user + " does not have permission: " + name);
	}

	@Override
	public String toString() {
		return name;
	}
}

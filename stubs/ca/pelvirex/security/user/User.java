// Stand-in for the maker's base library, which no registry serves: a user of the program.
package ca.pelvirex.security.user;

import ca.pelvirex.security.Security;
import ca.pelvirex.security.permission.Permission;

public class User {

	private final String name;
	private final String email;

	public User(String name, String email) {
		this.name = name;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	/** Only the local administrator holds permissions: nothing grants any to other users. */
	public boolean hasPermission(Permission permission) {
		return this == Security.getDefaultUser();
	}

	@Override
	public String toString() {
		return name + " <" + email + ">";
	}
}

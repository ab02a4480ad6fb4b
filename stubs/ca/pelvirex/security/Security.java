// Stand-in for the maker's base library, which no registry serves: permissions and users of this process; the local administrator is the default user.
package ca.pelvirex.security;

import ca.pelvirex.java.throwable.ValidationException;
import ca.pelvirex.security.permission.Permission;
import ca.pelvirex.security.user.SecureThread;
import ca.pelvirex.security.user.User;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class Security {

	private static final Logger securityLog = Logger.getLogger("security");

	private static final Map<String, Permission> permissionsByName = new HashMap<String, Permission>();

	private static final User admin = new User("admin", "admin@localhost");

	private static final Map<String, User> usersByName = new HashMap<String, User>();
	static {
		usersByName.put(admin.getName(), admin);
	}

	public static synchronized Permission declarePermission(String name) {
		return permissionsByName.computeIfAbsent(name, Permission::new);
	}

	/** The name is qualified by the class unless it holds a dot. */
	public static Permission declarePermission(Class<?> forClass, String name) {
		return declarePermission(name.contains(".") ? name : forClass.getName() + "." + name);
	}

	public static User getDefaultUser() {
		return admin;
	}

	/** The user bound to this thread by a SecureThread, else the default user. */
	public static User getCurrentUser() {
		User user = SecureThread.getUser();
		return user == null ? admin : user;
	}

	public static boolean isAdministratorUser() {
		return getCurrentUser() == admin;
	}

	public static synchronized User createUser(String name, String email) throws ValidationException {
		if (name == null || name.trim().isEmpty())
			throw new ValidationException("A user needs a name");
		if (usersByName.containsKey(name))
			throw new ValidationException("User name is taken: " + name);
		if (email == null || !email.contains("@"))
			throw new ValidationException("Not an email address: " + email);
		User user = new User(name, email);
		usersByName.put(name, user);
		return user;
	}

	static synchronized User findUser(String name) {
		return usersByName.get(name);
	}

	public static void log(String msg) {
		securityLog.warn(msg);
	}
}

/*
 * Demonstrates a permission check inside a SecureApplication: secureRun reads the user bound to
 * the current thread and asserts the declared "test" permission. A SecurityException is caught and
 * reported on standard error rather than ending the run.
 */
package test.ca.pelvirex.security;

import ca.pelvirex.java.spec.argument.ArgumentContext;
import ca.pelvirex.security.SecureApplication;
import ca.pelvirex.security.Security;
import ca.pelvirex.security.permission.Permission;
import ca.pelvirex.security.user.SecureThread;
import ca.pelvirex.security.user.User;

/**
 * Test secure app.  Demonstrates how security requires authentication.
 *
 */
public class TutorialSecureApp extends SecureApplication {
	public static void main(String[] params) {
		new TutorialSecureApp().run(params);
	}
	
	/**
	 * Declared once when the class loads and shared by every run.
	 */
	public static final Permission testPerm = Security.declarePermission("test");
	
	public TutorialSecureApp() {
		super("Demonstrates security");
	}

	protected void secureRun(ArgumentContext ctx) throws Exception {
		User currUser = SecureThread.getUser();
		try {
			testPerm.assertPermission();
			System.out.println("The user: "+currUser.getName()+" has permission: "+testPerm);
		} catch (SecurityException se) {
			// Prints the User object itself, while the success message prints only its name.
			System.err.println("The user: "+currUser+" does not have permission: "+testPerm);
		}
	}
}

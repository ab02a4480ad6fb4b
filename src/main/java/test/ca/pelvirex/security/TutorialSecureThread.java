/*
 * Runs the same permission check as TutorialSecureApp, but inside a SecureThread started for the
 * default user. SecureThread.getUser() inside run reads that thread's user, and a failed assertion
 * is reported, not thrown.
 */
package test.ca.pelvirex.security;

import ca.pelvirex.security.Security;
import ca.pelvirex.security.permission.Permission;
import ca.pelvirex.security.user.SecureThread;
import ca.pelvirex.security.user.User;

/**
 * Test secure thread.  Executes the same demo as the 
 * {@link TutorialSecureApp}, but as a thread.
 *
 */
public class TutorialSecureThread implements Runnable {
	public static final Permission testPerm = Security.declarePermission("test");

	public static void main(String[] params) {
		// The user is bound here, so run must execute on this thread for getUser to return it.
		new SecureThread(Security.getDefaultUser(), new TutorialSecureThread()).start();
	}
	
	public void run() {
		User currUser = SecureThread.getUser();
		try {
			testPerm.assertPermission();
			System.out.println("The user: "+currUser.getName()+" has permission: "+testPerm);
		} catch (SecurityException se) {
			System.err.println("The user: "+currUser+" does not have permission: "+testPerm);
		}
	}


}

// Stand-in for the maker's base library, which no registry serves: a thread that runs its work as a given user.
package ca.pelvirex.security.user;

public class SecureThread extends Thread {

	private static final ThreadLocal<User> boundUser = new ThreadLocal<User>();

	private final User user;

	public SecureThread(User user, Runnable target) {
		super(target);
		this.user = user;
	}

	@Override
	public void run() {
		boundUser.set(user);
		try {
			super.run();
		} finally {
			boundUser.remove();
		}
	}

	/** The user bound to the running thread, or null outside a SecureThread. */
	public static User getUser() {
		return boundUser.get();
	}
}

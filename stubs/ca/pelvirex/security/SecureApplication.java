// Stand-in for the maker's base library, which no registry serves: a program run as a signed-in user; stands in for sign-in, with no passwords.
package ca.pelvirex.security;

import ca.pelvirex.java.run.Application;
import ca.pelvirex.java.spec.argument.Argument;
import ca.pelvirex.java.spec.argument.ArgumentContext;
import ca.pelvirex.java.spec.argument.ArgumentSpecification;
import ca.pelvirex.java.throwable.ValidationException;
import ca.pelvirex.security.user.SecureThread;
import ca.pelvirex.security.user.User;

public abstract class SecureApplication extends Application {

	private Argument userArg;

	public SecureApplication(String description) {
		super(description);
	}

	@Override
	protected void specifyArguments(ArgumentSpecification spec) {
		userArg = spec.specArg("--user", "Name of the user to run as");
	}

	/** Runs secureRun in a SecureThread bound to the named known user, and waits for it. */
	@Override
	protected void run(ArgumentContext ctx) throws Throwable {
		String name = userArg.getStringValue(ctx);
		User user = Security.findUser(name);
		if (user == null)
			throw new ValidationException("Unknown user: " + name);
		Throwable[] failure = new Throwable[1];
		SecureThread thread = new SecureThread(user, () -> {
			try {
				secureRun(ctx);
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		thread.start();
		thread.join();
		if (failure[0] != null)
			throw failure[0];
	}

	protected abstract void secureRun(ArgumentContext ctx) throws Exception;
}

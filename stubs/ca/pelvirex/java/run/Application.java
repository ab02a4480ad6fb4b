// Stand-in for the maker's base library, which no registry serves: a command-line program with specified arguments.
package ca.pelvirex.java.run;

import ca.pelvirex.java.spec.argument.ArgumentContext;
import ca.pelvirex.java.spec.argument.ArgumentSpecification;
import ca.pelvirex.java.spec.argument.SpecificationError;

import org.apache.log4j.Logger;

public abstract class Application {

	protected Logger log = Logger.getLogger(getClass());

	private final String description;

	public Application(String description) {
		this.description = description;
	}

	protected abstract void specifyArguments(ArgumentSpecification spec);

	protected abstract void run(ArgumentContext ctx) throws Throwable;

	/** Parses the arguments and runs; a refused argument prints the usage, a failure its error, both exiting -1. */
	public void run(String[] args) {
		ArgumentSpecification spec = new ArgumentSpecification(getClass().getName(), description);
		specifyArguments(spec);
		try {
			run(spec.createArgumentContext(args));
		} catch (SpecificationError e) {
			System.err.println(e.getMessage());
			System.exit(-1);
		} catch (Throwable t) {
			log.error("Error running: " + getClass().getName(), t);
			System.exit(-1);
		}
	}
}

// Stand-in for the maker's base library, which no registry serves: configures log4j and hands out loggers.
package ca.pelvirex.java.log;

import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class LogManager {

	/** Configures log4j from log4j.properties on the classpath. */
	public static void loadLogging() {
		URL config = LogManager.class.getClassLoader().getResource("log4j.properties");
		if (config != null)
			PropertyConfigurator.configure(config);
	}

	/** The Logger of the calling class. */
	public static Logger declareLogger() {
		return Logger.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
	}
}

// Stand-in for the old doclet API (com.sun.javadoc, gone from the JDK since 13): what a doclet is handed.
package com.sun.javadoc;

public interface RootDoc {

	/** The doclet's options, each with its values. */
	String[][] options();

	ClassDoc[] classes();
}

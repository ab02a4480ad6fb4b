// Stand-in for the old doclet API (com.sun.javadoc, gone from the JDK since 13): a block tag.
package com.sun.javadoc;

public interface Tag {

	/** The name with its leading "@". */
	String name();

	String text();
}

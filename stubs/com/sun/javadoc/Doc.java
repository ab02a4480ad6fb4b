// Stand-in for the old doclet API (com.sun.javadoc, gone from the JDK since 13): a documented item.
package com.sun.javadoc;

public interface Doc {

	String name();

	/** The main description, without block tags. */
	String commentText();

	/** The block tags, in order. */
	Tag[] tags();
}

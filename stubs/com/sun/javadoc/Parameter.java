// Stand-in for the old doclet API (com.sun.javadoc, gone from the JDK since 13): a method parameter.
package com.sun.javadoc;

public interface Parameter {

	String name();

	Type type();
}

// Stand-in for the old doclet API (com.sun.javadoc, gone from the JDK since 13): a type named in source.
package com.sun.javadoc;

public interface Type {

	String qualifiedTypeName();

	boolean isPrimitive();
}

// Stand-in for the old doclet API (com.sun.javadoc, gone from the JDK since 13): a package.
package com.sun.javadoc;

public interface PackageDoc {

	String name();
}

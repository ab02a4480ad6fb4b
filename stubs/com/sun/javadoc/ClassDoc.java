// Stand-in for the old doclet API (com.sun.javadoc, gone from the JDK since 13): a class or interface.
package com.sun.javadoc;

public interface ClassDoc extends Doc, Type {

	PackageDoc containingPackage();

	/** The name within its package, outer classes included. */
	String typeName();

	MethodDoc[] methods();
}

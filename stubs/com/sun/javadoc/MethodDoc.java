// Stand-in for the old doclet API (com.sun.javadoc, gone from the JDK since 13): a method.
package com.sun.javadoc;

public interface MethodDoc extends Doc {

	boolean isPublic();

	boolean isStatic();

	/** False for interface methods, as the old tool reported. */
	boolean isAbstract();

	Parameter[] parameters();

	ParamTag[] paramTags();

	ClassDoc[] thrownExceptions();

	ThrowsTag[] throwsTags();

	Type returnType();
}

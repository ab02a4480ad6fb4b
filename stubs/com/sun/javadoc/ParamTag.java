// Stand-in for the old doclet API (com.sun.javadoc, gone from the JDK since 13): a @param tag.
package com.sun.javadoc;

public interface ParamTag extends Tag {

	String parameterName();

	String parameterComment();
}

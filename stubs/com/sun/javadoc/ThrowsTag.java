// Stand-in for the old doclet API (com.sun.javadoc, gone from the JDK since 13): a @throws tag.
package com.sun.javadoc;

public interface ThrowsTag extends Tag {

	String exceptionName();

	String exceptionComment();

	Type exceptionType();
}

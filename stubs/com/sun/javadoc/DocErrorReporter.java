// Stand-in for the old doclet API (com.sun.javadoc, gone from the JDK since 13): reports a doclet's errors.
package com.sun.javadoc;

public interface DocErrorReporter {
}

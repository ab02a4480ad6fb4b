// Stand-in for the maker's base library, which no registry serves: marks a type whose classes are registered under a key.
package ca.pelvirex.java.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Classes carrying this annotation, or extending or implementing a type that carries it, are
 * registered under the value, or under the simple name of the annotated type when empty.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Register {
	String value() default "";
}

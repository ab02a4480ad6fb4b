// Stand-in for the maker's base library, which no registry serves: a human readable description of a class or field.
package ca.pelvirex.java.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Description {
	String value();
}

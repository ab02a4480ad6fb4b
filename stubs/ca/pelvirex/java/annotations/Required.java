// Stand-in for the maker's base library, which no registry serves: marks a type, parameter or field as required.
package ca.pelvirex.java.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Required {
	boolean value() default true;
}

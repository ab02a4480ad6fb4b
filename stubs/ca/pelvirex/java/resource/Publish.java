// Stand-in for the maker's base library, which no registry serves: marks a service interface or implementation as published.
package ca.pelvirex.java.resource;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Publish {
	boolean value() default true;
}

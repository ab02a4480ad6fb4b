// Stand-in for the maker's base library, which no registry serves: names the method that reads the field for ClassTransformer.
package ca.pelvirex.java.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GetMethod {
	String value();
}

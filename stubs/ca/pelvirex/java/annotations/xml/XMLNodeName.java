// Stand-in for the maker's base library, which no registry serves: names the elements of the items of a list field.
package ca.pelvirex.java.annotations.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XMLNodeName {
	String value();
}

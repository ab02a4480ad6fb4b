// Stand-in for the maker's base library, which no registry serves: writes a field as an "attribute" or as the element's "text".
package ca.pelvirex.java.annotations.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XMLNodeType {
	String value();
}

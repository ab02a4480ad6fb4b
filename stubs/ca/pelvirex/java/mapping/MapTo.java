// Stand-in for the maker's base library, which no registry serves: mappings of classes to other forms.
package ca.pelvirex.java.mapping;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MapTo {

	/**
	 * The element name of a class in XML.
	 */
	@Inherited
	@Retention(RetentionPolicy.RUNTIME)
	@interface XMLMapTo {
		String value();
	}
}

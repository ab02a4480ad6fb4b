// Stand-in for the maker's base library, which no registry serves: the values given for the arguments of a specification.
package ca.pelvirex.java.spec.argument;

import java.util.LinkedHashMap;
import java.util.Map;

public class ArgumentContext {

	private final Map<String, Object> valuesByName = new LinkedHashMap<String, Object>();

	public void setValue(String name, Object value) {
		valuesByName.put(name, value);
	}

	public Object getValue(String name) {
		return valuesByName.get(name);
	}
}

// Stand-in for the maker's base library, which no registry serves: a class registered under a key, with the classpath entry it came from.
package ca.pelvirex.java.resource;

import ca.pelvirex.java.scanner.ClassScanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResourceValue {

	private static final Map<String, Map<String, ResourceValue>> valuesByKey = new LinkedHashMap<String, Map<String, ResourceValue>>();

	/** The class name. */
	public final String value;

	/** The classpath entry the class was found in. */
	public final String src;

	public ResourceValue(String value, String src) {
		this.value = value;
		this.src = src;
	}

	public Class<?> getValueAsClass() throws ClassNotFoundException {
		return Class.forName(value);
	}

	/** Registers the value under the key; a class is held once per key. */
	public static synchronized void register(String key, ResourceValue val) {
		valuesByKey.computeIfAbsent(key, k -> new LinkedHashMap<String, ResourceValue>()).putIfAbsent(val.value, val);
	}

	/** Every class registered under the key; scans the classpath first when nothing is known. */
	public static synchronized List<ResourceValue> loadRegisteredValues(String key) {
		if (valuesByKey.isEmpty())
			new ClassScanner().scan();
		Map<String, ResourceValue> vals = valuesByKey.get(key);
		return vals == null ? new ArrayList<ResourceValue>() : new ArrayList<ResourceValue>(vals.values());
	}

	@Override
	public String toString() {
		return value + " (" + src + ")";
	}
}

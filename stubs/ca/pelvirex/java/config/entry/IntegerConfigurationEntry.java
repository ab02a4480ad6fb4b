// Stand-in for the maker's base library, which no registry serves: an integer setting read from the system property of its name.
package ca.pelvirex.java.config.entry;

public class IntegerConfigurationEntry {

	private final String name;
	private final int defaultValue;

	public IntegerConfigurationEntry(String name, int defaultValue, String description) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public int getIntValue() {
		return Integer.getInteger(name, defaultValue);
	}
}

// Stand-in for the maker's base library, which no registry serves: a method found in a source file, with its parameter names.
package ca.pelvirex.java.source;

import java.util.ArrayList;
import java.util.List;

public class MethodSource {

	private final String name;

	/** The parameter names, in order. */
	public final List<String> names = new ArrayList<String>();

	public MethodSource(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name + "(" + String.join(", ", names) + ")";
	}
}

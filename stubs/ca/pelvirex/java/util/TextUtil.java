// Stand-in for the maker's base library, which no registry serves: text helpers.
package ca.pelvirex.java.util;

public class TextUtil {

	/** Prefixes every line with the given number of spaces. */
	public static String indent(String text, int spaces) {
		String prefix = " ".repeat(spaces);
		return prefix + text.replace("\n", "\n" + prefix);
	}

	/** Pads with spaces on the right up to the width. */
	public static String pad(String text, int width) {
		return text.length() >= width ? text : text + " ".repeat(width - text.length());
	}

	public static String arrayToString(String[] items) {
		return String.join(" ", items);
	}
}

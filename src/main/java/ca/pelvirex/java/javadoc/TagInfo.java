/*
 * Holds the name and text of one javadoc tag as XML attributes; copy returns a new TagInfo with
 * the same two strings.
 */
package ca.pelvirex.java.javadoc;

import ca.pelvirex.java.annotations.xml.XMLNodeType;
import ca.pelvirex.java.mapping.MapTo;

@MapTo.XMLMapTo("tag")
public class TagInfo {

	@XMLNodeType("attribute")
	public String name;

	@XMLNodeType("attribute")
	public String text;

	@SuppressWarnings("unused")
	private TagInfo() {
	}

	public TagInfo(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public TagInfo copy() {
		return new TagInfo(name, text);
	}
}

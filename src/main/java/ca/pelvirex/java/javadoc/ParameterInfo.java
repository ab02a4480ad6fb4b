/*
 * Holds one method parameter: its name, its type name (primitives appear as wrapper names when
 * built by JavadocExtractor), and its comment, mapped as XML text.
 */
package ca.pelvirex.java.javadoc;

import ca.pelvirex.java.annotations.xml.XMLNodeType;

public class ParameterInfo {

	@XMLNodeType("attribute")
	public String name;
	@XMLNodeType("attribute")
	public String paramType;
	@XMLNodeType("text")
	public String comment;

	@SuppressWarnings("unused")
	private ParameterInfo() {
	}

	public ParameterInfo(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "param: " + name
				+ (comment != null ? " :" + comment : "");

	}

	/**
	 * Copies all three fields into a new instance.
	 */
	public ParameterInfo copy() {
		ParameterInfo newInfo = new ParameterInfo();
		newInfo.name = name;
		newInfo.paramType = paramType; 
		newInfo.comment = comment; 
		return newInfo;
	}

}

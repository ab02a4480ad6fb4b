/*
 * Holds one exception a documented method declares: its qualified type, plus the name and comment
 * from a matching throws tag; copy duplicates all three fields.
 */
package ca.pelvirex.java.javadoc;

import ca.pelvirex.java.annotations.xml.XMLNodeType;

public class ExceptionInfo {

	@XMLNodeType("attribute")
	public String exceptionType;

	@XMLNodeType("attribute")
	public String name;

	public String comment;

	@SuppressWarnings("unused")
	private ExceptionInfo() {
	}

	public ExceptionInfo(String exceptionType) {
		this.exceptionType = exceptionType;
	}

	public ExceptionInfo copy() {
		ExceptionInfo newInfo = new ExceptionInfo();
		newInfo.exceptionType = exceptionType; 
		newInfo.name = name;
		newInfo.comment = comment;
		return newInfo;
	}
}

/*
 * Holds the documentation of one method: name, comment, parameters, return tag, thrown exceptions,
 * and the signature string used for lookup. copy makes a deep copy, and toString renders the data
 * as a javadoc-style comment block.
 */
package ca.pelvirex.java.javadoc;

import ca.pelvirex.java.annotations.xml.XMLNodeType;
import ca.pelvirex.java.mapping.MapTo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@MapTo.XMLMapTo("method")
public class MethodInfo {

	private static final Logger log = Logger.getLogger(MethodInfo.class);

	@XMLNodeType("attribute")
	public String name;

	public String comment;

	public final List<ParameterInfo> params = new ArrayList<ParameterInfo>();

	public TagInfo returnInfo;

	public final List<ExceptionInfo> exceptions = new ArrayList<ExceptionInfo>();

	public String signature;

	/**
	 * Nested objects are copied through their own copy methods, while the strings are shared;
	 * returnInfo stays null if it was null.
	 */
	public MethodInfo copy() {
		MethodInfo newInfo = new MethodInfo();
		newInfo.name = this.name;
		newInfo.comment = this.comment;
		newInfo.signature = this.signature;
		
		if (returnInfo != null)
			newInfo.returnInfo = returnInfo.copy();
		
		for (ParameterInfo info : this.params)
			newInfo.params.add(info.copy());
		for (ExceptionInfo info : this.exceptions)
			newInfo.exceptions.add(info.copy());
		
		return newInfo;
	}

	private MethodInfo() {
	}

	public MethodInfo(String name) {
		this.name = name;

	}

	@Override
	public String toString() {
		// Builds the block in this order: comment, one @param line per parameter, the return text,
		// then each exception.
		String cmtStr = "/**\n";
		if (comment != null)
			cmtStr += comment + "\n";
		for (ParameterInfo pInfo : params) {
			cmtStr += "@param " + pInfo.name + " " + pInfo.comment + "\n";
		}
		if (returnInfo != null)
			cmtStr += "@returns " + returnInfo.text + "\n";
		for (ExceptionInfo einfo : exceptions) {
			cmtStr += "@throws " + einfo.exceptionType + " " + einfo.comment;
		}

		if (cmtStr.length() > 3)
			cmtStr += "*/";
		return cmtStr;

	}
}

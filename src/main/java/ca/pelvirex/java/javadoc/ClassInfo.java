/*
 * Holds the documentation gathered for one class: its name, comment, class-level tags and one
 * MethodInfo per method. It supports deep copying and finding a method by name or by signature.
 * JavadocExtractor builds instances, and they are also read from XML, where the MapTo and
 * XMLNodeType annotations steer the mapping.
 */
package ca.pelvirex.java.javadoc;

import ca.pelvirex.java.annotations.xml.XMLNodeType;
import ca.pelvirex.java.mapping.MapTo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.log4j.Logger;

@MapTo.XMLMapTo("class")
public class ClassInfo {

	private static final Logger log = Logger.getLogger(ClassInfo.class);

	@XMLNodeType("attribute")
	public String className;

	public String comment;

	public final List<TagInfo> tags = new ArrayList<TagInfo>();

	public final List<MethodInfo> methods = new ArrayList<MethodInfo>();

	private ClassInfo() {
	}

	/**
	 * Makes a deep copy: each tag and method goes through its own copy method, so changes to the
	 * copy's lists never reach this instance.
	 */
	public ClassInfo copy() {
		ClassInfo newInfo = new ClassInfo();
		newInfo.className = this.className;
		newInfo.comment = this.comment;

		for (TagInfo curr : this.tags)
			newInfo.tags.add(curr.copy());

		for (MethodInfo curr : this.methods)
			newInfo.methods.add(curr.copy());

		return newInfo;
	}

	public ClassInfo(String name) {
		this.className = name;
	}

	/**
	 * With overloads, only the earliest entry in the list with that name is found; returns null
	 * when no name matches.
	 */
	public MethodInfo getMethodByName(String name) {
		for (MethodInfo info : methods) {
			if (info.name.equals(name))
				return info;
		}

		return null;

	}

	/**
	 * Signatures have the form name(type,type) as built by JavadocExtractor. An empty list returns
	 * null at once. Otherwise a miss logs the known signatures, sorted and de-duplicated through
	 * the TreeSet, one per line.
	 */
	public MethodInfo getMethodBySignature(String signature) {
		if (methods.isEmpty())
			return null;

		// ensure signature matches
		for (MethodInfo info : methods) {
			if (info.signature.equals(signature))
				return info;
		}
		String known = "";
		TreeSet<String> knownByName = new TreeSet<String>();
		for (MethodInfo info : methods) {
			knownByName.add(info.signature);
		}
		for (String sig : knownByName) {
			known += sig + "\n";
		}

		log.warn("No method with signature: " + className + "." + signature
				+ ".  Known methods:\n" + known);
		return null;
	}
}

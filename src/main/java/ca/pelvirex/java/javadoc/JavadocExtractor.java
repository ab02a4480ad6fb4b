/*
 * Converts doclet ClassDoc and MethodDoc objects into ClassInfo and MethodInfo trees. newClassInfo
 * gathers the class comment and tags, then calls newMethodInfo for each public, non-static,
 * non-abstract method. newMethodInfo builds a signature from boxed parameter type names and
 * attaches param, throws and return tag text. ClassInfo.getMethodBySignature later matches against
 * these signature strings.
 */
package ca.pelvirex.java.javadoc;

import ca.pelvirex.xml.io.ClassTransformer;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;
import com.sun.javadoc.Type;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class JavadocExtractor {

	/**
	 * Maps primitive names to wrapper class names so signatures use wrapper types; for example,
	 * int becomes java.lang.Integer.
	 */
	private static Map<String, String> primitiveToObject = new HashMap<String, String>();
	static {
		primitiveToObject.put(int.class.getName(), Integer.class.getName());
		primitiveToObject.put(double.class.getName(), Double.class.getName());
		primitiveToObject.put(long.class.getName(), Long.class.getName());
		primitiveToObject.put(char.class.getName(), Character.class.getName());
		primitiveToObject.put(float.class.getName(), Float.class.getName());
		primitiveToObject.put(boolean.class.getName(), Boolean.class.getName());

	}

	private static final Logger log = Logger.getLogger(ParameterInfo.class);

	public static ClassInfo newClassInfo(ClassDoc classDoc) {

		ClassInfo info = new ClassInfo(classDoc.containingPackage().name()
				+ "." + classDoc.typeName());

		info.comment = classDoc.commentText();
		Tag[] tags = classDoc.tags();
		for (int t = 0; t < tags.length; t++) {
			Tag tag = tags[t];
			info.tags.add(new TagInfo(tag.name(), tag.text()));
		}

		MethodDoc[] methods = classDoc.methods();
		for (int i = 0; i < methods.length; i++) {
			MethodDoc method = methods[i];
			// Only public instance methods with bodies are kept.
			if (!method.isPublic())
				continue;
			if (method.isStatic())
				continue;
			if (method.isAbstract())
				continue;

			info.methods.add(newMethodInfo(method));
		}
		return info;
	}

	public static MethodInfo newMethodInfo(MethodDoc method) {

		MethodInfo info = new MethodInfo(method.name());

		info.comment = method.commentText();
		// The signature has no spaces: add(int a, String b) becomes
		// add(java.lang.Integer,java.lang.String), with the comma added only between parameters.
		info.signature = method.name() + "(";

		Parameter[] mParams = method.parameters();

		for (int p = 0; p < mParams.length; p++) {
			Parameter mp = mParams[p];
			ParameterInfo pi = newParameterInfo(mp);
			info.params.add(pi);
			info.signature = info.signature + pi.paramType;
			if (p + 1 < mParams.length)
				info.signature = info.signature + ",";
		}
		info.signature = info.signature + ")";

		ParamTag[] tags = method.paramTags();

		// Each @param comment goes to the first parameter whose name matches; a tag naming no
		// parameter is ignored.
		for (int t = 0; t < tags.length; t++) {
			ParamTag curr = tags[t];
			for (ParameterInfo pinfo : info.params) {
				if (pinfo.name.equals(curr.parameterName())) {
					pinfo.comment = curr.parameterComment();
					break;
				}
			}
		}

		// Exception types are qualified from package plus name. A throws tag whose qualified type
		// matches then fills in comment and name, and a later matching tag overwrites an earlier
		// one.
		ClassDoc[] es = method.thrownExceptions();
		for (ClassDoc e : es) {
			info.exceptions.add(new ExceptionInfo(e.containingPackage().name()
					+ "." + e.name()));
		}

		ThrowsTag[] etags = method.throwsTags();
		for (ThrowsTag etag : etags) {
			if (etag.exceptionType() != null) {
				for (ExceptionInfo einfo : info.exceptions) {
					if (einfo.exceptionType != null)
						if (einfo.exceptionType.equals(etag.exceptionType()
								.qualifiedTypeName())) {
							einfo.comment = etag.exceptionComment();
							einfo.name = etag.exceptionName();
						}
				}
			}
		}

		Type rt = method.returnType();
		if (rt != null) {
			// Each @return tag replaces returnInfo, so only the last one's text is kept.
			Tag[] allTags = method.tags();
			for (Tag curr : allTags) {
				if (curr.name().equals("@return"))
					info.returnInfo = new TagInfo(curr.name(), curr.text());
			}
		}

		return info;
	}

	private static ParameterInfo newParameterInfo(Parameter p) {
		ParameterInfo info = new ParameterInfo(p.name());
		String pClassName = p.type().qualifiedTypeName();
		// A primitive type is replaced by its wrapper name; a primitive missing from the table
		// keeps its own name after a warning.
		if (p.type().isPrimitive()) {
			String tn = primitiveToObject.get(pClassName);
			if (tn == null) {
				log.warn("Unable to resolve primitive name: " + pClassName);
				System.out.println(new ClassTransformer(p.type()));
			} else
				pClassName = tn;
		}
		info.paramType = pClassName;

		return info;
	}
}

// Stand-in for the maker's base library, which no registry serves: stack trace helpers.
package ca.pelvirex.java.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackUtil {

	public static String getStackTrace(Throwable t) {
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}

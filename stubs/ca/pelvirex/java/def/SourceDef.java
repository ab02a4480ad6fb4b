// Stand-in for the maker's base library, which no registry serves: a declaration in a generated source file.
package ca.pelvirex.java.def;

public class SourceDef {

	public enum VISIBILITY {
		PUBLIC("public "), PROTECTED("protected "), PACKAGE(""), PRIVATE("private ");

		final String keyword;

		VISIBILITY(String keyword) {
			this.keyword = keyword;
		}
	}

	final String name;

	final Class<?> type;

	VISIBILITY visibility = VISIBILITY.PUBLIC;

	SourceDef(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}

	public void setVisibility(VISIBILITY visibility) {
		this.visibility = visibility;
	}
}

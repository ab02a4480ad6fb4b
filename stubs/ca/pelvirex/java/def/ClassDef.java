// Stand-in for the maker's base library, which no registry serves: a class to generate as Java source.
package ca.pelvirex.java.def;

import ca.pelvirex.java.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassDef {

	/** Every class defined in this process, in order. */
	public static final List<ClassDef> knownClasses = new ArrayList<ClassDef>();

	public String name;

	private final String pkg;

	private String superClass;

	private final List<String> implemented = new ArrayList<String>();

	private final List<String> constants = new ArrayList<String>();

	private final List<SourceDef> fields = new ArrayList<SourceDef>();

	private final List<MethodDef> constructors = new ArrayList<MethodDef>();

	private final List<MethodDef> methods = new ArrayList<MethodDef>();

	public ClassDef(String pkg, String name) {
		this.pkg = pkg;
		this.name = name;
		knownClasses.add(this);
	}

	/** A public static final field holding the given expression. */
	public void addConstant(String name, Class<?> type, String value) {
		constants.add("public static final " + type.getCanonicalName() + " " + name + " = " + value + ";");
	}

	public SourceDef addField(String name, Class<?> type) {
		SourceDef field = new SourceDef(name, type);
		fields.add(field);
		return field;
	}

	public MethodDef addConstructor(Class<?>[] types, String[] names) {
		MethodDef c = new MethodDef(null, names, types, null);
		constructors.add(c);
		return c;
	}

	public MethodDef addMethod(String name, String[] names, Class<?>[] types, Class<?> returnType) {
		MethodDef m = new MethodDef(name, names, types, returnType);
		methods.add(m);
		return m;
	}

	public void addImplement(String iface) {
		implemented.add(iface);
	}

	/** The class the generated class extends; null for none. */
	public void setExtends(String superClass) {
		this.superClass = superClass;
	}

	public File generateClassSourceFile(File dir) throws IOException {
		String body = "";
		for (String c : constants)
			body += "\n  " + c + "\n";
		for (SourceDef f : fields)
			body += "\n  " + f.visibility.keyword + f.type.getCanonicalName() + " " + f.name + ";\n";
		for (MethodDef c : constructors)
			body += "\n  " + c.declaration(name) + " {\n    " + c.body + "\n  }\n";
		for (MethodDef m : methods)
			body += "\n  " + m.declaration(m.name) + " {\n    " + m.body.replace("\n", "\n    ") + "\n  }\n";
		return write(dir, "public class " + name + (superClass == null ? "" : " extends " + superClass)
				+ (implemented.isEmpty() ? "" : " implements " + String.join(", ", implemented)), body);
	}

	public File generateInterfaceSourceFile(File dir) throws IOException {
		String body = "";
		for (String c : constants)
			body += "\n  " + c + "\n";
		for (MethodDef m : methods)
			body += "\n  " + m.declaration(m.name) + ";\n";
		return write(dir, "public interface " + name
				+ (implemented.isEmpty() ? "" : " extends " + String.join(", ", implemented)), body);
	}

	private File write(File dir, String header, String body) throws IOException {
		File pkgDir = pkg == null ? dir : new File(dir, pkg.replace('.', '/'));
		pkgDir.mkdirs();
		File file = new File(pkgDir, name + ".java");
		IOUtil.write((pkg == null ? "" : "package " + pkg + ";\n\n") + header + " {\n" + body + "}\n", file);
		return file;
	}
}

// Stand-in for the maker's base library, which no registry serves: the source of a class, found in the working directory and parsed with the JDK's own parser.
package ca.pelvirex.java.source;

import ca.pelvirex.java.util.IOUtil;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.TreeScanner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

public class ClassSource {

	private static final String[] SOURCE_DIRS = { "src/java", "src", "src/main/java" };

	private final String className;

	private final String source;

	private final List<MethodSource> methods = new ArrayList<MethodSource>();

	/** Holds the source text of the named class, e.g. generated for DynamicClassLoader. */
	public ClassSource(String className, String source) {
		this.className = className;
		this.source = source;
	}

	public String getClassName() {
		return className;
	}

	/** Finds the class's source under src/java, src or src/main/java of the working directory and parses it. */
	public static ClassSource parseSourceOf(Class<?> forClass) throws IOException {
		String path = forClass.getName().replaceAll("\\$.*", "").replace('.', '/') + ".java";
		String tried = "";
		for (String dir : SOURCE_DIRS) {
			File f = new File(dir, path);
			if (f.isFile()) {
				ClassSource src = new ClassSource(forClass.getName(), IOUtil.readFromFile(f));
				src.parse();
				return src;
			}
			tried += "\n  " + f.getAbsolutePath();
		}
		throw new FileNotFoundException("No source for: " + forClass.getName() + ". Tried:" + tried);
	}

	JavaFileObject asFileObject() {
		return new SimpleJavaFileObject(URI.create("string:///" + className.replace('.', '/') + ".java"),
				JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) {
				return source;
			}
		};
	}

	private void parse() throws IOException {
		JavacTask task = (JavacTask) ToolProvider.getSystemJavaCompiler().getTask(null, null, null, null, null,
				List.of(asFileObject()));
		for (CompilationUnitTree unit : task.parse())
			unit.accept(new TreeScanner<Void, Void>() {
				@Override
				public Void visitMethod(MethodTree m, Void p) {
					if (!m.getName().contentEquals("<init>")) {
						MethodSource ms = new MethodSource(m.getName().toString());
						for (VariableTree param : m.getParameters())
							ms.names.add(param.getName().toString());
						methods.add(ms);
					}
					return super.visitMethod(m, p);
				}
			}, null);
	}

	/** The class and each method with its parameter names. */
	@Override
	public String toString() {
		String str = "class " + className + "\n";
		for (MethodSource m : methods)
			str += "  " + m + "\n";
		return str;
	}

	/** Inserts the text before the class's final closing brace. */
	public static void append(File file, String text) throws IOException {
		String src = IOUtil.readFromFile(file);
		int pos = src.lastIndexOf('}');
		if (pos < 0)
			throw new IOException("No closing brace in: " + file);
		IOUtil.write(src.substring(0, pos) + text + (text.endsWith("\n") ? "" : "\n") + src.substring(pos), file);
	}
}

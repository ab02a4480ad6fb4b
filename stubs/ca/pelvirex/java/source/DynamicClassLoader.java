// Stand-in for the maker's base library, which no registry serves: loads classes from the working directory's build and lib folders, and compiles class sources in memory.
package ca.pelvirex.java.source;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

public class DynamicClassLoader extends URLClassLoader {

	private DynamicClassLoader(ClassLoader parent) {
		super(new URL[0], parent);
	}

	public static DynamicClassLoader createInstance() {
		return new DynamicClassLoader(DynamicClassLoader.class.getClassLoader());
	}

	/** Adds build/java, build/classes, build and the jars under lib of the working directory, when present. */
	public void discoverClassPath() {
		try {
			for (String dir : new String[] { "build/java", "build/classes", "build" })
				if (new File(dir).isDirectory())
					addURL(new File(dir).toURI().toURL());
			addJars(new File("lib"));
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	private void addJars(File dir) throws MalformedURLException {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			if (f.isDirectory())
				addJars(f);
			else if (f.getName().endsWith(".jar"))
				addURL(f.toURI().toURL());
	}

	/** Compiles the source in memory and defines its classes. */
	public Class<?> loadClass(ClassSource src) throws ClassNotFoundException {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		Map<String, ByteArrayOutputStream> classes = new HashMap<String, ByteArrayOutputStream>();
		JavaFileManager files = new ForwardingJavaFileManager<JavaFileManager>(
				compiler.getStandardFileManager(null, null, null)) {
			@Override
			public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind,
					FileObject sibling) {
				return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + ".class"), kind) {
					@Override
					public OutputStream openOutputStream() {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						classes.put(className, out);
						return out;
					}
				};
			}
		};
		String cp = System.getProperty("java.class.path");
		for (URL url : getURLs())
			cp += File.pathSeparator + new File(URI.create(url.toString())).getPath();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		if (!compiler.getTask(null, files, diagnostics, List.of("-classpath", cp), null, List.of(src.asFileObject())).call())
			throw new ClassNotFoundException("Could not compile: " + src.getClassName() + "\n" + diagnostics.getDiagnostics());
		for (Map.Entry<String, ByteArrayOutputStream> c : classes.entrySet()) {
			byte[] bytes = c.getValue().toByteArray();
			defineClass(c.getKey(), bytes, 0, bytes.length);
		}
		return loadClass(src.getClassName());
	}
}

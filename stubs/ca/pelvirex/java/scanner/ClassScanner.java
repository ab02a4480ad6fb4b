// Stand-in for the maker's base library, which no registry serves: finds the registered classes on the classpath.
package ca.pelvirex.java.scanner;

import ca.pelvirex.java.annotations.Register;
import ca.pelvirex.java.resource.ResourceValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Walks every entry of java.class.path, loads each class without initialising it and registers
 * it under the key of each {@link Register} found on it, its superclasses or its interfaces.
 */
public class ClassScanner {

	private static final Logger log = Logger.getLogger(ClassScanner.class);

	public void scan() {
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File f = new File(entry);
			List<String> names = new ArrayList<String>();
			try {
				if (f.isDirectory())
					listClasses(f, "", names);
				else if (f.isFile() && entry.endsWith(".jar"))
					try (JarFile jar = new JarFile(f)) {
						for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();)
							names.add(e.nextElement().getName());
					}
			} catch (IOException e) {
				log.warn("Could not scan: " + entry, e);
			}
			for (String name : names)
				if (name.endsWith(".class") && !name.endsWith("module-info.class"))
					register(name.substring(0, name.length() - 6).replace('/', '.'), entry);
		}
	}

	private void listClasses(File dir, String prefix, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				listClasses(f, prefix + f.getName() + "/", names);
			else
				names.add(prefix + f.getName());
		}
	}

	private void register(String className, String src) {
		try {
			Class<?> c = Class.forName(className, false, getClass().getClassLoader());
			registerUnder(c, c, src);
		} catch (Throwable t) {
			log.debug("Skipped class: " + className + " (" + t + ")");
		}
	}

	private void registerUnder(Class<?> found, Class<?> type, String src) {
		if (type == null)
			return;
		Register reg = type.getAnnotation(Register.class);
		if (reg != null)
			ResourceValue.register(reg.value().isEmpty() ? type.getSimpleName() : reg.value(),
					new ResourceValue(found.getName(), src));
		registerUnder(found, type.getSuperclass(), src);
		for (Class<?> i : type.getInterfaces())
			registerUnder(found, i, src);
	}
}

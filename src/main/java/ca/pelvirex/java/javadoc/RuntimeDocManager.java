/*
 * Stores ClassInfo as an XML resource named after the class, so a.b.C maps to a/b/C.extinfo.xml.
 * getClassInfo reads it through the class loader, and writeClassInfo writes it under a base
 * directory; both use ClassTransformer.
 */
package ca.pelvirex.java.javadoc;

import ca.pelvirex.xml.io.ClassTransformer;
import ca.pelvirex.xml.io.TransformerError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class RuntimeDocManager {

	private static final Logger log = Logger.getLogger(RuntimeDocManager.class);

	public static ClassInfo getClassInfo(String className) {
		
		String resName = className.replace(".", "/") + ".extinfo.xml";
		InputStream extInfoStream = RuntimeDocManager.class.getClassLoader()
				.getResourceAsStream(resName);

		ClassInfo info = null;
		// A missing resource or any parsing failure yields an empty ClassInfo for the name, so
		// this method never returns null.
		if (extInfoStream != null) {

			// The stream is closed when parsing ends, whether or not it succeeded.
			try (extInfoStream) {
				info = (ClassInfo) new ClassTransformer(ClassInfo.class)
						.from(extInfoStream);
			} catch (Throwable t) {
				log.warn("error loading extd info from: " + resName, t);
			}
		}
		if (info == null) {
			info = new ClassInfo(className);
		}
		return info;
	}

	
	
	public static void writeClassInfo(File baseDir, ClassInfo classInfo)
			throws TransformerError, IOException {
		
		
		File outFile = new File(baseDir, classInfo.className.replace(".", "/")+".extinfo.xml");
		// Package directories are created before writing the file.
		outFile.getParentFile().mkdirs();
		
		new ClassTransformer(classInfo).to(outFile);
		System.out.println("Wrote: "+outFile.getAbsolutePath());
		
	}

}

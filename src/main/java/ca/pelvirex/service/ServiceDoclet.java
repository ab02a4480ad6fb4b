/*
 * Javadoc doclet that finds service interfaces among the documented classes and writes their
 * extracted documentation into an output directory. For each documented class it loads the class
 * by name. It keeps only interfaces that implement Service, in name order, and passes each to
 * JavadocExtractor and RuntimeDocManager. Javadoc calls optionLength, validOptions and then start;
 * readOptions applies -o before the output directory is used.
 */
package ca.pelvirex.service;

import ca.pelvirex.java.javadoc.ClassInfo;
import ca.pelvirex.java.javadoc.JavadocExtractor;
import ca.pelvirex.java.javadoc.RuntimeDocManager;
import ca.pelvirex.java.reflect.ReflectionCache;
import ca.pelvirex.xml.io.TransformerError;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.RootDoc;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

public class ServiceDoclet {

    /**
     * Static and public, so a caller can set it before javadoc runs; a -o option overrides it.
     */
    public static File outDir = new File("build/java");
    private static File base;

    public static boolean start(RootDoc root) throws TransformerError, IOException {
        // Uses a TreeMap, so interfaces are written in class-name order.
        Map<String, ClassDoc> serviceInterfacesByClassName = new TreeMap<String, ClassDoc>();

        ServiceDoclet.readOptions(root.options());
        ClassDoc[] classDocs = root.classes();
        for (int i = 0; i < classDocs.length; i++) {
            ClassDoc classDoc = classDocs[i];

            // Turns nested type names into binary names; for example, type Outer.Inner in package
            // a.b becomes a.b.Outer$Inner.
            String className = classDoc.containingPackage().name() + "." + classDoc.typeName().replace('.', '$');
            try {
                // Loads the class in the doclet's own JVM, so compiled classes must be on the
                // classpath. Any failure, including linkage errors, is reported and the class is
                // skipped.
                Class<?> aClass = Class.forName(className);
                // Requires both a Service subtype and an interface; implementation classes are
                // left out.
                if (ReflectionCache.getCache(aClass).eventuallyImplements(Service.class) && Modifier.isInterface(aClass.getModifiers())) {
                    serviceInterfacesByClassName.put(className, classDoc);
                }
            } catch (Throwable e) {
                System.err.println("Could not load class: " + className + ".  Check classpath.");
            }
        }

        if (serviceInterfacesByClassName.isEmpty()) {
            System.out.println("No service interfaces found");
        } else {
            base = outDir;
            if (!base.exists()) {
                base.mkdirs();
            }
            System.out.println("Using output dir: " + outDir);

            for (String key : serviceInterfacesByClassName.keySet()) {
                ClassDoc val = serviceInterfacesByClassName.get(key);
                if (val != null) {
                    ClassInfo classInfo = JavadocExtractor.newClassInfo(val);
                    RuntimeDocManager.writeClassInfo(base, classInfo);
                } else {
                    System.err.println("Expected interface for: " + val);
                }
            }
        }
        return true;
    }

    /**
     * Only -o is recognised; its second element is the directory. Other options are ignored.
     */
    private static void readOptions(String[][] options) {
        String[] opt;
        for (int i = 0; i < options.length; i++) {
            opt = options[i];
            if (opt[0].equals("-o")) {
                outDir = new File(opt[1]);
            }
        }
    }

    /**
     * Tells javadoc how many tokens an option takes: 2 for -o plus its value, and 0 for options
     * the doclet does not know.
     */
    public static int optionLength(String option) {
        if (option.equals("-o")) {
            return 2;
        }
        return 0;
    }

    /**
     * Accepts every option set without checks.
     */
    public static boolean validOptions(String options[][], DocErrorReporter reporter) {
        return true;
    }

}

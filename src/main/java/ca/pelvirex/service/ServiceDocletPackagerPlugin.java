/*
 * Packaging plugin that runs javadoc with ServiceDoclet over a project's source tree during a
 * package build, so that service documentation ends up in the assembly directory. It works out the
 * source directory and a classpath, collects every package under the source directory and calls
 * the javadoc entry point in-process with those arguments. Setters let the source directory and
 * classpath be given in place of the guessed defaults.
 */
package ca.pelvirex.service;

import ca.pelvirex.java.annotations.Required;
import ca.pelvirex.java.util.JarBuilder;
import ca.pelvirex.java.util.TextUtil;
import ca.pelvirex.pkg.jar.Packager;
import ca.pelvirex.pkg.jar.PackagerPluginImpl;

import com.sun.tools.javadoc.Main;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

@Required
public class ServiceDocletPackagerPlugin extends PackagerPluginImpl {

    private static final Logger log = Logger.getLogger(ServiceDocletPackagerPlugin.class);

    /**
     * Null means the default is worked out on the first build, and the chosen directory is then
     * kept.
     */
    private File srcDir;
    /**
     * An explicit classpath; when set it replaces everything createClassPath would work out.
     */
    private String classPath;

    public void onBuildPackage(JarBuilder buildingTo, Packager packager) throws Exception {
        // Sets the doclet's static output directory before javadoc runs, because the doclet reads
        // it in start.
        ServiceDoclet.outDir = buildingTo.getAssemblyDir();

        try {
            if (srcDir == null) {
                // Tries src/java first and falls back to src, both relative to the working
                // directory.
                String srcDirName = "src/java";
                srcDir = new File(srcDirName);
                if (!srcDir.exists()) {
                    srcDirName = "src";
                    srcDir = new File(srcDirName);
                }
            }
            if (!srcDir.exists()) {
                throw new FileNotFoundException("Source directory: " +
                    srcDir.getAbsolutePath() + " does not exist.  " +
                    "Specify a valid source directory with --src");
            }

            // The same path is used as the doclet path and as the classpath, because the doclet
            // loads the documented classes with Class.forName.
            String cp = createClassPath();
            String[] baseArgs = new String[]{
                "-doclet",
                ServiceDoclet.class.getName(),
                "-docletpath",
                cp,
                "-sourcepath",
                srcDir.getAbsolutePath(),
                //project's sourcedir.
                "-classpath",
                cp  //libs
            };

            String[] pkgs = findPackages(srcDir.getAbsolutePath());

            // With no packages there is nothing to document, so the build goes on without running
            // javadoc.
            if (pkgs.length == 0) {
                log.warn("No packages were found in source dir: " +
                    srcDir.getAbsolutePath());
                return;
            }

            List<String> argsList = new ArrayList<String>();
            for (String curr : baseArgs) {
                argsList.add(curr);
            }
            for (String curr : pkgs) {
                argsList.add(curr);
            }

            // The final arguments are the fixed options followed by the package names, for example
            // -doclet ServiceDoclet ... ca.pelvirex.service.
            String[] args = argsList.toArray(new String[0]);
            log.info("Running javadoc with: " + TextUtil.arrayToString(args));
            //run as if javadoc were called from the command line.
            Main.execute(args);

        } catch (NoClassDefFoundError e) {
            // Reached when javadoc classes cannot be found on the classpath; the error is only
            // logged, so packaging goes on without service docs.
            log.warn("--\nCould not run javadoc doclet on services.\n" +
                "tools.jar must be in the classpath.:\n" +
                System.getProperty("java.class.path") + "\n" +
                "Add the following to the ant compile.classpath:\n" +
                "    <fileset file=\"${java.home}/../lib/tools.jar\"/>\n" +
                "--", e);
        }
    }

    /**
     * Builds the path in a set order: the first of build/java, build/classes or build that exists,
     * then the jars under lib/java or else lib, then the JVM's own classpath. For example:
     * build/java:lib/java/a.jar:lib/java/b.jar:<java.class.path> on a system that uses ':' as the
     * separator.
     */
    protected String createClassPath() {
        if (classPath != null) {
            return classPath;
        }

        List<String> cpList = new ArrayList<String>();
        if (new File("build/java").exists()) {
            cpList.add("build/java");
        } else if (new File("build/classes").exists()) {
            cpList.add("build/classes");
        } else if (new File("build").exists()) {
            cpList.add("build");
        } else {
            log.warn("Unable to find build directory as build/java or " +
                "build/classes or build/.  Ensure to specify build " +
                "directory input classpath.");
        }

        if (new File("lib/java").exists()) {
            createClassPath("lib/java", cpList);
        } else if (new File("lib").exists()) {
            createClassPath("lib", cpList);
        }
        String cp = "";
        for (String curr : cpList) {
            cp = cp + curr + File.pathSeparator;
        }

        cp = cp + System.getProperty("java.class.path");

        return cp;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    /**
     * Adds the jars of one directory in name order, then descends into its subdirectories. A
     * directory's jars therefore come before those of its children.
     */
    private void createClassPath(String currPath, List<String> cpList) {
        Set<String> sorted = new TreeSet<String>();
        File currDir = new File(currPath);
        if (!currDir.exists()) {
            return;
        }
        for (File curr : currDir.listFiles()) {
            // Matches the .jar extension without regard to case, so X.JAR is included.
            if (curr.isFile() && curr.getName().toLowerCase().endsWith(".jar")) {
                sorted.add(currPath + "/" + curr.getName());
            }
        }
        cpList.addAll(sorted);

        for (File curr : currDir.listFiles()) {
            if (curr.isDirectory()) {
                createClassPath(currPath + "/" + curr.getName(), cpList);
            }
        }
    }


    private String[] findPackages(String dirPath) {
        List<String> pkgs = new ArrayList<String>();
        findPackages(new File(dirPath), new File(dirPath), pkgs);
        return pkgs.toArray(new String[0]);
    }

    public void setSourceDirectory(File sourceDirectory) {
        srcDir = sourceDirectory;
    }

    private void findPackages(File base, File curr, List<String> pkgs) {
        // Adds 1 to skip the separator after the base path. For base /p/src and child
        // /p/src/ca/pelvirex, the substring is ca/pelvirex, which becomes ca.pelvirex.
        int baseLen = base.getAbsolutePath().length() + 1;
        if (curr == null) {
            return;
        }
        File[] files = curr.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File currChild = files[i];
            // Skips CVS folders and names starting with a dot, such as hidden folders.
            if (currChild == null || currChild.getName().equals("CVS")) {
                continue;
            }
            if (currChild.getName() != null
                && currChild.getName().startsWith(".")) {
                continue;
            }
            // A directory counts as a package if it directly holds at least one .java file, in any
            // case. The recursion still goes into directories without source, so deeper packages
            // are found. The base directory itself is never listed.
            if (currChild.isDirectory()) {
                boolean found = false;
                for (File isJava : currChild.listFiles()) {
                    if (isJava.getName().toUpperCase().endsWith(".JAVA")) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    String pkgStr = currChild.getAbsolutePath().substring(baseLen);
                    pkgStr = pkgStr.replace(File.separatorChar, '.');
                    // Keeps each package name once.
                    if (!pkgs.contains(pkgStr)) {
                        pkgs.add(pkgStr);
                    }
                }
                findPackages(base, currChild, pkgs);
            }
        }
    }

}

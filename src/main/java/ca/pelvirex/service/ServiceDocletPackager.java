/*
 * Runs the javadoc tool with ServiceDoclet over the packages found under a source directory, as
 * one step of a packaging build. specifyArguments must be called before onBuildPackage, because it
 * creates the --src argument that the build step reads. The build step resolves the source
 * directory, walks it recursively to collect dotted package names, and passes them to javadoc with
 * the doclet options.
 */
package ca.pelvirex.service;

import ca.pelvirex.java.packager.Packager;
import ca.pelvirex.java.packager.PackagerHandlerImpl;
import ca.pelvirex.java.spec.argument.Argument;
import ca.pelvirex.java.spec.argument.ArgumentContext;
import ca.pelvirex.java.spec.argument.ArgumentSpecification;
import ca.pelvirex.java.util.TextUtil;

import com.sun.tools.javadoc.Main;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ServiceDocletPackager extends PackagerHandlerImpl
{
	private static final Logger log = Logger.getLogger(ServiceDocletPackager.class);

    private Argument srcArg;

    public ServiceDocletPackager(Packager pkgr)
    {
        super(pkgr);
    }

    public void specifyArguments(ArgumentSpecification spec)
    {
        srcArg = spec.specArg("--src", "Directory containing source", "src/java");
    }

    public void onBuildPackage(ArgumentContext ctx) throws Throwable
    {
        // The output directory reaches ServiceDoclet only through this static field, so it is set
        // before javadoc starts.
        ServiceDoclet.outDir = pkgr.getOutputDirectory().getAbsoluteFile();
        try
        {
            String srcDirName = srcArg.getStringValue(ctx);
            File srcDir = new File(srcDirName);
            // When the --src directory is missing, "src" is tried. If that is also missing, the
            // next check throws.
            if (!srcDir.exists())
            {
                // If the source directory specified is not found, try src
                srcDirName = "src";
                srcDir = new File(srcDirName);
            }
            if (!srcDir.exists())
                throw new FileNotFoundException("Source directory: " + srcDirName + " does not exist.  Specify a valid source directory with --src");
            // The running JVM's class path is handed to javadoc so it resolves classes against the
            // same path.
            final String[] baseArgs = new String[]
            {
                    "-doclet",
                    ServiceDoclet.class.getName(),
                    "-sourcepath",
                    srcDirName,
                    "-classpath",
                    System.getProperty("java.class.path")
            };
            String[] pkgs = findPackages(srcDirName);
            // With no packages, javadoc is never started and the step only logs a warning.
            if (pkgs.length == 0)
            {
                log.warn("No packages were found in source dir: " + srcDirName);
                return;
            }
            // javadoc takes its options first and the package names after them, so the fixed
            // options come before the packages.
            List<String> argsList = new ArrayList<String>();
            for (String curr : baseArgs)
                argsList.add(curr);
            for (String curr : pkgs)
                argsList.add(curr);
            String[] args = argsList.toArray(new String[0]);
            log.info("Running javadoc with: " + TextUtil.arrayToString(args));
            Main.execute(args);
        }
        catch (NoClassDefFoundError e)
        {
            // The error is logged and not rethrown, so a missing tools.jar lets the build carry on
            // without the doclet output.
            log.warn(
            		"--\n" +
            		"Could not run javadoc doclet on services.\n" +
                    "tools.jar must be in the classpath.:\n" +
                    System.getProperty("java.class.path") + "\n" +
                    "Add the following to the ant compile.classpath:\n" +
                    "    <fileset file=\"${java.home}/../lib/tools.jar\"/>\n" +
                    "--",
                    e);
        }
    }

    private String[] findPackages(String dirPath)
    {
        List<String> pkgs = new ArrayList<String>();
        findPackages(new File(dirPath), new File(dirPath), pkgs);
        return pkgs.toArray(new String[0]);
    }

    /**
     * Collects each directory at any depth under base that directly holds a .java file.
     * Directories without one are still descended into, and duplicate names are added once.
     */
    private void findPackages(File base, File curr, List<String> pkgs)
    {
        // The +1 also drops the separator after the base path. For example, base "/work/src" gives
        // 10, so the child "/work/src/ca/pelvirex" becomes "ca/pelvirex" and then "ca.pelvirex".
        int baseLen = base.getAbsolutePath().length() + 1;
        if(curr==null)
            return;
        File[] files = curr.listFiles();
        if(files==null)
            return;
        for (int i = 0 ; i < files.length ; i++)
        {
            File currChild = files[i];
            if(currChild==null)
                continue;
            // Skipping CVS and dot-named entries also leaves their whole subtrees unsearched.
            if(currChild.getName().equals("CVS"))
                continue;
            // skip hidden entries
            if(currChild.getName() != null && currChild.getName().startsWith("."))
                continue;
            if(currChild.isDirectory())
            {
                boolean found = false;
                // Only the directory's direct children count, and the match ignores case. For
                // example, "ca" holding only the "pelvirex" folder is not a package, but
                // "pelvirex" holding "A.java" is.
                for (File isJava : currChild.listFiles()) {
                    if(isJava.getName().toUpperCase().endsWith(".JAVA"))
                    {
                        found = true;
                        break;
                    }
                }
                if(found)
                {
                    String pkgStr = currChild.getAbsolutePath().substring(baseLen);
                    pkgStr = pkgStr.replace(File.separatorChar, '.');
                    if(!pkgs.contains(pkgStr))
                        pkgs.add(pkgStr);
                }
                findPackages(base, currChild, pkgs);
            }
        }
    }
}

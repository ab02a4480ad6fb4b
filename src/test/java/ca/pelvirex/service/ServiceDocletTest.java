/*
 * Runs ServiceDoclet through the javadoc tool's Main.execute on source trees and checks the
 * .extinfo.xml files it writes, read back into ClassInfo with ClassTransformer. The tests cover
 * the main service package, a tree with no service interfaces, ProbeService from the test sources,
 * and ServiceSpecification reading javadoc written into the class-path directory. Two further
 * tests cover the packager plugin. doclet asserts a zero exit itself, so any caller stops there if
 * javadoc reports an error.
 */
package ca.pelvirex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.pelvirex.Run;
import ca.pelvirex.java.javadoc.ClassInfo;
import ca.pelvirex.java.javadoc.MethodInfo;
import ca.pelvirex.java.spec.MethodSpecification;
import ca.pelvirex.java.spec.ServiceMethodSpecification;
import ca.pelvirex.java.spec.ServiceSpecification;
import ca.pelvirex.java.util.JarBuilder;
import ca.pelvirex.pkg.jar.Packager;
import ca.pelvirex.xml.io.ClassTransformer;

import com.sun.tools.javadoc.Main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import test.ca.pelvirex.service.TestService;

public class ServiceDocletTest {

    static File classpathDir() throws Exception {
        // Goes through toURI so that escaped characters in the code-source URL are decoded before
        // the File is made.
        return new File(ServiceDocletTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    static void doclet(String sourcePath, File out, String... packages) {
        // The running JVM's class path lets javadoc load the doclet and resolve referenced types.
        // -o names the output directory, and the package names follow the options.
        String[] args = { "-doclet", ServiceDoclet.class.getName(), "-sourcepath", sourcePath, "-classpath",
                System.getProperty("java.class.path"), "-o", out.getPath() };
        // The eight fixed options come first. With one package, all has 9 entries and the package
        // is last.
        String[] all = new String[args.length + packages.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(packages, 0, all, args.length, packages.length);
        // Main.execute returns javadoc's exit status; 0 means no errors.
        assertEquals(0, Main.execute(all));
    }

    static ClassInfo read(File file) throws Exception {
        // try-with-resources closes the stream even when parsing fails.
        try (InputStream in = new FileInputStream(file)) {
            return (ClassInfo) new ClassTransformer(ClassInfo.class).from(in);
        }
    }

    @Test
    public void docletWritesTheJavadocOfEachServiceInterface() throws Exception {
        File out = Files.createTempDirectory("extinfo").toFile();
        doclet("src/main/java", out, "test.ca.pelvirex.service");
        // The output path mirrors the package, with .extinfo.xml appended to the simple name.
        ClassInfo info = read(new File(out, "test/ca/pelvirex/service/TestService.extinfo.xml"));
        assertEquals("Test service requires permission on top level.", info.comment);
        // Methods are looked up by signature with boxed type names.
        MethodInfo echo = info.getMethodBySignature("echo(java.lang.String,java.lang.Integer)");
        assertEquals("msgToEcho", echo.params.get(0).name);
        assertEquals("java.io.IOException", echo.exceptions.get(0).exceptionType);
        assertTrue(new File(out, "test/ca/pelvirex/service/TutorialService.extinfo.xml").isFile());
        assertTrue(new File(out, "test/ca/pelvirex/service/TutorialSecureService.extinfo.xml").isFile());
    }

    @Test
    public void docletReportsASourceTreeWithoutServiceInterfaces() throws Exception {
        File src = Files.createTempDirectory("plainsrc").toFile();
        new File(src, "plain").mkdir();
        Files.write(new File(src, "plain/Plain.java").toPath(), "package plain;\n/** Plain. */\npublic class Plain {}\n".getBytes());
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.out is swapped for a capturing, auto-flushing stream and restored in finally.
        // Later output then reaches the console even if the doclet assertion fails.
        System.setOut(new PrintStream(captured, true));
        try {
            doclet(src.getPath(), Files.createTempDirectory("none").toFile(), "plain");
        } finally {
            System.setOut(stdout);
        }
        assertTrue(captured.toString(), captured.toString().contains("No service interfaces found\n"));
    }

    @Test
    public void specificationsCarryTheJavadocFoundOnTheClasspath() throws Exception {
        // Writes the javadoc output into the directory the test classes came from, where the
        // specification built next is expected to find it.
        doclet("src/main/java", classpathDir(), "test.ca.pelvirex.service");
        ServiceSpecification spec = new ServiceSpecification(TestService.class);
        ServiceMethodSpecification secureEcho = (ServiceMethodSpecification) spec.getMethodSpecBySig("secureEcho(java.lang.String)");
        assertEquals("Carries its own \"admin\" requirement in addition to the interface-level one.", secureEcho.getJavadocInfo().comment);
        assertTrue(new ClassTransformer(spec).toString(true).contains("<comment>Carries its own \"admin\" requirement"));
        // Every method of the specification must carry javadoc info, not only secureEcho.
        for (MethodSpecification m : spec.getMethodSpecs())
            assertNotNull(m.getSignature(), ((ServiceMethodSpecification) m).getJavadocInfo());
    }

    @Test
    public void extractorWritesWrappersMatchesParamAndThrowsTagsAndKeepsTheLastReturn() throws Exception {
        File out = Files.createTempDirectory("probe").toFile();
        doclet("src/test/java", out, "ca.pelvirex.service");
        MethodInfo greet = read(new File(out, "ca/pelvirex/service/ProbeService.extinfo.xml"))
                .getMethodBySignature("greet(java.lang.String,java.lang.Integer)");
        assertEquals("who to greet", greet.params.get(0).comment);
        // The int parameter is recorded under its wrapper type.
        assertEquals("java.lang.Integer", greet.params.get(1).paramType);
        assertEquals("how often", greet.params.get(1).comment);
        // ProbeService's javadoc has two @return tags, and the later one, "the greeting", is kept.
        assertEquals("the greeting", greet.returnInfo.text);
        // The @throws tag for java.io.IOException names a type greet does not declare and is
        // dropped, leaving one entry.
        assertEquals(1, greet.exceptions.size());
        assertEquals("java.lang.IllegalStateException", greet.exceptions.get(0).exceptionType);
        assertEquals("when shut", greet.exceptions.get(0).comment);
        // Because int is written as java.lang.Integer, the primitive signature finds nothing.
        assertNull(read(new File(out, "ca/pelvirex/service/ProbeService.extinfo.xml")).getMethodBySignature("greet(java.lang.String,int)"));
    }

    @Test
    public void packagerPluginsWriteIntoTheirAssemblyAndOutputDirectories() throws Exception {
        File out = Files.createTempDirectory("assembly").toFile();
        // PackagerExample gets the output directory as its argument. Each of its two setups,
        // plugin and handler, must write TestService's file under its own subdirectory.
        Run run = Run.main("examples/PackagerExample.java", out.getPath());
        assertEquals(run.toString(), 0, run.exit);
        for (String dir : new String[] { "plugin", "handler" })
            assertTrue(run.toString(), new File(out, dir + "/test/ca/pelvirex/service/TestService.extinfo.xml").isFile());
    }

    @Test
    public void packagerPluginRefusesAMissingSourceDirectory() throws Exception {
        ServiceDocletPackagerPluginTask task = new ServiceDocletPackagerPluginTask();
        // setSrcDir is outside the try, so it must accept the missing path. The check is expected
        // during onBuildPackage.
        task.setSrcDir(new File("no/such/src"));
        try {
            task.createPlugin().onBuildPackage(new JarBuilder(Files.createTempDirectory("jar").toFile()), new Packager());
            fail("a missing source directory was accepted");
        } catch (FileNotFoundException e) {
            assertTrue(e.getMessage().contains("no/such/src does not exist"));
        }
    }
}

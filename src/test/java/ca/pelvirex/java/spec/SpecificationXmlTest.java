/*
 * Checks the XML service specifications in two ways. Tester and dumper programs run in child JVMs
 * through Run, and the XML is parsed out of their standard output. In-process, a
 * ServiceSpecification is built for a small overloaded interface, and a ClassInfo is written next
 * to the test classes and read back through RuntimeDocManager. The static helpers turn parsed
 * elements into lists of attribute values or texts, which are compared as sorted sets wherever
 * order is not fixed.
 */
package ca.pelvirex.java.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.pelvirex.Run;
import ca.pelvirex.security.permission.Permission;
import ca.pelvirex.service.Service;
import ca.pelvirex.java.javadoc.ClassInfo;
import ca.pelvirex.java.javadoc.ExceptionInfo;
import ca.pelvirex.java.javadoc.MethodInfo;
import ca.pelvirex.java.javadoc.ParameterInfo;
import ca.pelvirex.java.javadoc.RuntimeDocManager;
import ca.pelvirex.java.javadoc.TagInfo;
import ca.pelvirex.xml.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SpecificationXmlTest {

    /**
     * These are the services expected when test classes are left off the classpath. Tests compare
     * against a TreeSet of this list, so its order is not relied on.
     */
    static final List<String> SERVICES = Arrays.asList("ca.pelvirex.service.ServiceService",
            "test.ca.pelvirex.service.TestService", "test.ca.pelvirex.service.TutorialSecureService",
            "test.ca.pelvirex.service.TutorialService");

    /**
     * Only the root element is kept. Callers must cut the output at "<?xml" or "<services>" first,
     * because text before the XML would break parsing.
     */
    static Element parse(String xml) throws Exception {
        return XMLUtil.loadDocument(xml).getDocumentElement();
    }

    static List<String> attributes(Element root, String tag, String attribute) {
        List<String> values = new ArrayList<String>();
        // getElementsByTagName searches all descendants in document order, so nested elements with
        // the same tag are included too. An element without the attribute adds an empty string, as
        // DOM getAttribute returns for a missing attribute.
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++)
            values.add(((Element) nodes.item(i)).getAttribute(attribute));
        return values;
    }

    static List<String> texts(Element root, String tag) {
        List<String> values = new ArrayList<String>();
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++)
            values.add(nodes.item(i).getTextContent());
        return values;
    }

    @Test
    public void serviceTesterPrintsTestServiceSpecification() throws Exception {
        Run run = Run.main("test.ca.pelvirex.service.ServiceTester");
        // The program may print text before the XML, so parsing starts at the first "<?xml".
        Element spec = parse(run.out.substring(run.out.indexOf("<?xml")));
        assertEquals("test.ca.pelvirex.service.TestService", spec.getAttribute("name"));
        List<String> permissions = attributes(spec, "permission", "name");
        // Only the last permission element is checked, so the invoke permission must come after
        // any others.
        assertEquals("test.ca.pelvirex.service.TestService.invoke", permissions.get(permissions.size() - 1));
        assertEquals(new TreeSet<String>(Arrays.asList("echo(java.io.File)", "echo(java.lang.String)", "echo(java.lang.String,java.lang.Integer)",
                "secureEcho(java.lang.String)", "spew()")), new TreeSet<String>(attributes(spec, "method", "signature")));
        // containsAll lets the document hold further name elements besides these four.
        assertTrue(texts(spec, "name").containsAll(Arrays.asList("toEcho", "fileToRead", "msgToEcho", "nReturned")));
    }

    @Test
    public void specificationTesterCountsAndPrintsServiceServiceMethods() throws Exception {
        Run run = Run.main("test.ca.pelvirex.service.SpecificationTester");
        // The count line must be the very first output, ahead of the XML.
        assertTrue(run.out, run.out.startsWith("there are: 4 methods\n"));
        Element spec = parse(run.out.substring(run.out.indexOf("<?xml")));
        assertEquals("ca.pelvirex.service.ServiceService", spec.getAttribute("name"));
        assertEquals(4, attributes(spec, "method", "signature").size());
    }

    @Test
    public void serviceDumperPrintsOneDocumentPerSpecification() throws Exception {
        Run run = Run.main("test.ca.pelvirex.service.ServiceDumper");
        // The lookahead split cuts before each "<?xml" without consuming it, so each piece is a
        // whole document. For example, "<?xml..A<?xml..B" gives two pieces.
        String[] docs = run.out.substring(run.out.indexOf("<?xml")).split("(?=<\\?xml)");
        TreeSet<String> names = new TreeSet<String>();
        for (String doc : docs)
            names.add(parse(doc).getAttribute("name"));
        // The count check catches a duplicated specification, which the set comparison alone would
        // hide.
        assertEquals(run.out, SERVICES.size(), docs.length);
        assertEquals(new TreeSet<String>(SERVICES), names);
    }

    @Test
    public void tutorialQueryFullWrapsEachSpecificationInServices() throws Exception {
        Run run = Run.main("test.ca.pelvirex.service.Tutorial", "queryFull");
        assertTrue(run.out, run.out.contains("Known services:\n<services>\n"));
        Element services = parse(run.out.substring(run.out.indexOf("<services>")));
        assertEquals(new TreeSet<String>(SERVICES), new TreeSet<String>(attributes(services, "service", "name")));
    }

    /** A service whose overloaded method is open to anyone in its first form. */
    public interface Overloaded extends Service {
        /**
         * Only the no-argument form carries AnonymousAccess. The two forms with parameters do not.
         */
        @Permission.AnonymousAccess
        String pick();

        String pick(String a);

        String pick(String a, String b);
    }

    @Test
    public void anOpenMethodDropsTheInvokePermissionAndOverloadsNeedTheirSignature() throws Exception {
        ServiceSpecification spec = new ServiceSpecification(Overloaded.class);
        // The expected result is null because one method is open to anyone.
        assertNull(spec.getPermission());
        assertEquals("pick(java.lang.String)", spec.getMethodSpecBySig("pick(java.lang.String)").getSignature());
        try {
            // A bare name is refused even though three methods share it, so lookups need the full
            // signature.
            spec.getMethodSpecBySig("pick");
            fail("an overloaded name was answered by one of its forms");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Could not find service method: "));
        }
    }

    @Test
    public void classInfoRoundTripsThroughTheClasspath() throws Exception {
        // No class of this name needs to exist; only its documentation is written and read.
        ClassInfo info = new ClassInfo("roundtrip.Sample");
        // The <, > and & characters check that markup in a comment comes back unchanged after the
        // round trip.
        info.comment = "A sample <with> & markup.";
        info.tags.add(new TagInfo("@see", "Other"));
        MethodInfo method = new MethodInfo("put");
        method.comment = "Puts it.";
        method.signature = "put(java.lang.String,java.lang.Integer)";
        ParameterInfo key = new ParameterInfo("key");
        key.paramType = "java.lang.String";
        key.comment = "the key";
        method.params.add(key);
        ParameterInfo count = new ParameterInfo("count");
        count.paramType = "java.lang.Integer";
        method.params.add(count);
        method.returnInfo = new TagInfo("@return", "the old value");
        ExceptionInfo thrown = new ExceptionInfo("java.io.IOException");
        thrown.name = "IOException";
        thrown.comment = "when full";
        method.exceptions.add(thrown);
        info.methods.add(method);

        // This is the location this test class was loaded from. writeClassInfo stores the info
        // there so that getClassInfo can find it by class name.
        File classpathDir = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        RuntimeDocManager.writeClassInfo(classpathDir, info);
        ClassInfo read = RuntimeDocManager.getClassInfo("roundtrip.Sample");

        assertEquals(info.className, read.className);
        assertEquals(info.comment, read.comment);
        assertEquals(1, read.tags.size());
        assertEquals("@see", read.tags.get(0).name);
        assertEquals("Other", read.tags.get(0).text);
        assertEquals(1, read.methods.size());
        MethodInfo m = read.methods.get(0);
        assertEquals(method.name, m.name);
        assertEquals(method.comment, m.comment);
        assertEquals(method.signature, m.signature);
        assertEquals(2, m.params.size());
        assertEquals("key", m.params.get(0).name);
        assertEquals("java.lang.String", m.params.get(0).paramType);
        assertEquals("the key", m.params.get(0).comment);
        assertEquals("count", m.params.get(1).name);
        assertEquals("java.lang.Integer", m.params.get(1).paramType);
        // A parameter given no comment reads back as null, not as an empty string.
        assertNull(m.params.get(1).comment);
        assertEquals("@return", m.returnInfo.name);
        assertEquals("the old value", m.returnInfo.text);
        assertEquals(1, m.exceptions.size());
        assertEquals("java.io.IOException", m.exceptions.get(0).exceptionType);
        assertEquals("IOException", m.exceptions.get(0).name);
        assertEquals("when full", m.exceptions.get(0).comment);

        // An unknown class gives an empty ClassInfo carrying just its name, rather than null or an
        // exception.
        ClassInfo missing = RuntimeDocManager.getClassInfo("roundtrip.Missing");
        assertEquals("roundtrip.Missing", missing.className);
        assertNull(missing.comment);
        assertTrue(missing.tags.isEmpty() && missing.methods.isEmpty());
    }
}

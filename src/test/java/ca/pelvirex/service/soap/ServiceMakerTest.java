/*
 * Tests ServiceMaker, which turns a WSDL into SOAP client source, and SOAPConnector. Both run
 * against two SOAPServer instances on free loopback ports, one open and one requiring a user name
 * and password. Generated files go to fresh temporary folders and are compiled with the system
 * Java compiler against the test class path, so output that does not compile fails the test.
 * Connector tests talk to the open server directly and check error messages, escaping and cookie
 * handling.
 */
package ca.pelvirex.service.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.pelvirex.Run;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import standin.SOAPServer;

public class ServiceMakerTest {

    private static HttpServer open;
    private static HttpServer guarded;
    /**
     * The loopback address as text is used in every URL, so clients and servers meet on the same
     * interface.
     */
    private static String host = InetAddress.getLoopbackAddress().getHostAddress();

    @BeforeClass
    public static void startServers() throws Exception {
        open = SOAPServer.start(0, null, null);
        guarded = SOAPServer.start(0, "bob", "secret");
    }

    @AfterClass
    public static void stopServers() {
        open.stop(0);
        guarded.stop(0);
    }

    static String base(HttpServer server, String userInfo) {
        return "http://" + userInfo + host + ":" + server.getAddress().getPort();
    }

    /** Runs ServiceMaker into a new folder and gives the folder. */
    static File make(String... args) throws Exception {
        File out = Files.createTempDirectory("gen").toFile();
        // copyOf pads the three fixed arguments with nulls up to the full length, and arraycopy
        // then fills those slots. With four caller arguments, all has 7 entries.
        String[] all = Arrays.copyOf(new String[] { "ca.pelvirex.service.soap.ServiceMaker", "--out", out.getPath() }, 3 + args.length);
        System.arraycopy(args, 0, all, 3, args.length);
        Run run = Run.main(all);
        assertEquals(run.toString(), 0, run.exit);
        return out;
    }

    static void assertCompiles(File... sources) {
        // The javac arguments are -cp, the test class path, then each source file.
        String[] args = new String[sources.length + 2];
        args[0] = "-cp";
        args[1] = Run.classpath(false);
        for (int i = 0; i < sources.length; i++)
            args[i + 2] = sources[i].getPath();
        // Null streams send compiler messages to the console, and run returns 0 only when
        // compilation succeeds.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    static File wsdlFile() throws Exception {
        // The tests expect Calc.java from a file named calc.asmx, just as empty.wsdl below gives
        // Empty.java.
        File wsdl = new File(Files.createTempDirectory("wsdl").toFile(), "calc.asmx");
        // Fetches the WSDL from the open server; try-with-resources closes the stream.
        try (InputStream in = new URL(base(open, "") + "/calc.asmx?WSDL").openStream()) {
            Files.copy(in, wsdl.toPath());
        }
        return wsdl;
    }

    @Test
    public void generatesCompilingClientsFromAWsdlFile() throws Exception {
        // With --package gen, the file goes to gen/Calc.java, and each operation becomes a method
        // returning the reply Document.
        File out = make("--wsdl", wsdlFile().getPath(), "--package", "gen");
        File calc = new File(out, "gen/Calc.java");
        String source = read(calc);
        assertTrue(source, source.contains("public class Calc implements ca.pelvirex.service.soap.SOAPService {"));
        assertTrue(source, source.contains("public org.w3c.dom.Document add(int a, int b) {"));
        assertTrue(source, source.contains("public org.w3c.dom.Document echo(java.lang.String text) {"));
        assertCompiles(calc);

        // --interfaces gives an interface Calc and a class CalcImpl. They are compiled together
        // because CalcImpl implements Calc.
        File both = make("--wsdl", wsdlFile().getPath(), "--package", "gen", "--interfaces");
        assertTrue(read(new File(both, "gen/Calc.java")).contains("public interface Calc extends ca.pelvirex.service.soap.SOAPService {"));
        assertTrue(read(new File(both, "gen/CalcImpl.java")).contains("public class CalcImpl implements ca.pelvirex.service.soap.SOAPService, Calc {"));
        assertCompiles(new File(both, "gen/Calc.java"), new File(both, "gen/CalcImpl.java"));
    }

    @Test
    public void generatedClassExtendsAndImplementsWhatItIsTold() throws Exception {
        File out = make("--wsdl", wsdlFile().getPath(), "--extends", "java.util.ArrayList",
                "--implements", "java.io.Serializable, java.lang.Cloneable");
        String source = read(new File(out, "Calc.java"));
        // Without --package, the file sits at the top of the output folder and starts directly
        // with the class header. The --implements list appears as it was given.
        assertTrue(source, source.startsWith("public class Calc extends java.util.ArrayList implements java.io.Serializable, java.lang.Cloneable {"));
        assertCompiles(new File(out, "Calc.java"));
    }

    @Test
    public void reportsAMissingWsdlArgumentAMissingSchemaAndAnUnreadableSource() throws Exception {
        Run missing = Run.main("ca.pelvirex.service.soap.ServiceMaker");
        assertNotEquals(0, missing.exit);
        // A missing --wsdl prints the error and then usage on standard error, with a non-zero
        // exit.
        assertTrue(missing.err, missing.err.startsWith("Missing argument: --wsdl\nUsage:"));

        File noSchema = new File(Files.createTempDirectory("wsdl").toFile(), "empty.wsdl");
        Files.write(noSchema.toPath(), "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\"/>".getBytes());
        // A WSDL without s:schema only draws a warning. It still yields a class with just the
        // connector constructor and no calls.
        Run warned = Run.main("ca.pelvirex.service.soap.ServiceMaker", "--wsdl", noSchema.getPath(), "--out", noSchema.getParent());
        assertTrue(warned.err, warned.err.contains("No s:schema found in: " + noSchema.getPath()));
        String empty = read(new File(noSchema.getParentFile(), "Empty.java"));
        assertTrue(empty, empty.contains("public Empty(ca.pelvirex.service.soap.SOAPConnector conn)"));
        assertFalse(empty, empty.contains("conn.exec"));

        Run unreadable = Run.main("ca.pelvirex.service.soap.ServiceMaker", "--wsdl", "neither a file nor a url");
        assertTrue(unreadable.err, unreadable.err.contains("Could not load WSDL as file or url: neither a file nor a url"));
    }

    @Test
    public void readsTheWsdlFromAServerAskingForBasicAuthentication() throws Exception {
        File out = make("--wsdl", base(guarded, "bob:secret@") + "/calc.asmx?WSDL");
        // The credentials in the URL let the guarded server hand out the WSDL. SERVICE_PATH is the
        // URL path without the query.
        assertTrue(read(new File(out, "Calc.java")).contains("public static final java.lang.String SERVICE_PATH = \"/calc.asmx\";"));
    }

    @Test
    public void soapExampleCallsAddAndEchoWithTheSessionCookie() throws Exception {
        Run run = Run.main("examples/SOAPExample.java", base(guarded, "bob:secret@"));
        assertEquals(run.toString(), 0, run.exit);
        // SessionCookie false on the first reply and true on the second shows the cookie from the
        // first call was sent back.
        assertTrue(run.out, run.out.contains("<AddResult>5</AddResult><SessionCookie>false</SessionCookie>"));
        assertTrue(run.out, run.out.contains("<EchoResult>&lt;hello &amp; goodbye&gt;</EchoResult><SessionCookie>true</SessionCookie>"));
    }

    @Test
    public void connectorRefusesACallWithoutActionBaseAndAReplyThatIsNotXml() throws Exception {
        SOAPConnector conn = new SOAPConnector(new URL(base(open, "")));
        try {
            // A call with no action and no action base is refused with this message.
            conn.exec("/calc.asmx", "Add");
            fail("called without an action base");
        } catch (SOAPError e) {
            assertEquals("actionBase must be set to call without an action", e.getMessage());
        }
        // With the action base set, the next failure comes from the reply itself: its plain-text
        // body is quoted after "Expected xml, got:".
        conn.setActionBase(SOAPServer.NAMESPACE);
        try {
            conn.exec("/nowhere", "Add");
            fail("a reply that is not XML was accepted");
        } catch (SOAPError e) {
            assertEquals("Expected xml, got:\nNo such service: /nowhere\n", e.getMessage());
        }
    }

    @Test
    public void connectorEscapesValuesAndKeepsTheCookieAcrossCalls() throws Exception {
        SOAPConnector conn = new SOAPConnector(new URL(base(open, "")));
        conn.setActionBase(SOAPServer.NAMESPACE);
        // The text holds markup, quotes and an already escaped entity. EchoResult must equal it
        // exactly, so the value is escaped once on the way out and unescaped once on the way back.
        String text = "<a href='x'>\"&amp;\"</a>";
        Document first = conn.exec("/calc.asmx", "Echo", new String[] { "Text" }, new Object[] { text });
        assertEquals(text, first.getElementsByTagName("EchoResult").item(0).getTextContent());
        Document second = conn.exec("/calc.asmx", "Add", new String[] { "A", "B" }, new Object[] { 2, 40 });
        // Integer arguments go as their text; 2 and 40 come back as 42.
        assertEquals("42", second.getElementsByTagName("AddResult").item(0).getTextContent());
        // SessionCookie true on the second call shows that this connector sent again the cookie
        // from the first reply.
        assertEquals("true", second.getElementsByTagName("SessionCookie").item(0).getTextContent());
    }
}

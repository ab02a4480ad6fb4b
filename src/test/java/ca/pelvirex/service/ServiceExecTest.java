/*
 * Exercises ServiceExec, the command-line caller, against a SvcServer HTTP server started on a
 * free port for the whole class. It also calls LocalServices.invoke directly with in-memory
 * ServiceInput. Each exec run gets the port as the ServiceExec.port property, the method as
 * class.method(signature) and the arguments as -name value pairs. The createMethod test starts a
 * second server in a temporary project so that source is appended to copied files. It then checks
 * that the shared server, which has no such project, reports the missing file.
 */
package ca.pelvirex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ca.pelvirex.Run;
import ca.pelvirex.java.spec.ServiceSpecification;
import ca.pelvirex.xml.XMLUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.NodeList;

import standin.SvcServer;
import test.ca.pelvirex.service.TutorialService;

public class ServiceExecTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; tests read it back from server.getAddress().
        server = SvcServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        // stop(0) closes the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    static Run exec(int port, String... args) throws Exception {
        List<String> all = new ArrayList<String>(Arrays.asList("-DServiceExec.port=" + port, "ca.pelvirex.service.ServiceExec"));
        all.addAll(Arrays.asList(args));
        return Run.main(all.toArray(new String[0]));
    }

    /**
     * Takes alternating names and values, so the array needs an even length. input("a", "1", "b",
     * "2") gives names [a, b] and "2" for b, and an absent name yields defaultVal.
     */
    static ServiceInput input(String... namesAndValues) {
        return new ServiceInput() {
            public List<String> getParamNames() {
                List<String> names = new ArrayList<String>();
                for (int i = 0; i < namesAndValues.length; i += 2)
                    names.add(namesAndValues[i]);
                return names;
            }

            public String getStringParam(String name, String defaultVal) {
                int i = getParamNames().indexOf(name);
                // Name index i maps to the value at 2*i+1. With a duplicate name, indexOf picks
                // the first pair.
                return i < 0 ? defaultVal : namesAndValues[2 * i + 1];
            }
        };
    }

    @Test
    public void callsServiceMethodsBySignature() throws Exception {
        int port = server.getAddress().getPort();
        String impl = "test.ca.pelvirex.service.TestServiceImpl.";
        assertEquals("<string>hello</string>", exec(port, impl + "echo(java.lang.String)", "-toEcho", "hello").out.trim());
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one counts the
        // occurrences: three echoes give four pieces, hence 3.
        assertEquals(3, exec(port, impl + "echo(java.lang.String,java.lang.Integer)", "-msgToEcho", "hi", "-nReturned", "3")
                .out.split("<string>hi</string>", -1).length - 1);
        assertEquals("<string>this is something</string>", exec(port, impl + "spew()").out.trim());
        // Called through the interface name rather than the Impl class.
        String people = exec(port, "test.ca.pelvirex.service.TutorialService.getPeopleInCity(java.lang.String)", "-cityName", "Heresville").out;
        // The reply is XML, and the two firstName elements in document order are the two
        // Heresville people.
        NodeList firstNames = XMLUtil.loadDocument(people).getElementsByTagName("firstName");
        assertEquals(people, 2, firstNames.getLength());
        assertEquals("John", firstNames.item(0).getTextContent());
        assertEquals("Mary", firstNames.item(1).getTextContent());
    }

    @Test
    public void refusesMalformedCallsAndUnknownMethods() throws Exception {
        int port = server.getAddress().getPort();
        // With no arguments, usage goes to standard output and the exit is non-zero.
        Run usage = exec(port);
        assertNotEquals(0, usage.exit);
        assertTrue(usage.out, usage.out.startsWith("Usage: ca.pelvirex.service.ServiceExec"));
        Run noParen = exec(port, "test.ca.pelvirex.service.TestServiceImpl.spew");
        assertNotEquals(0, noParen.exit);
        // Malformed calls go to standard error with exactly this text and a trailing newline.
        assertEquals("Expected ( in: test.ca.pelvirex.service.TestServiceImpl.spew\n", noParen.err);
        Run noDash = exec(port, "test.ca.pelvirex.service.TestServiceImpl.echo(java.lang.String)", "toEcho", "x");
        assertNotEquals(0, noDash.exit);
        assertEquals("Expected param name starting with - in: toEcho\n", noDash.err);
        Run unknown = exec(port, "test.ca.pelvirex.service.TestServiceImpl.shout(java.lang.String)", "-toEcho", "x");
        // The message names TestService rather than the TestServiceImpl given, so the method is
        // looked up on the service interface.
        assertTrue(unknown.out, unknown.out.startsWith("Could not find service method: test.ca.pelvirex.service.TestService.shout(java.lang.String)"));
    }

    @Test
    public void createMethodAppendsToTheServiceSourcesOfAServiceProject() throws Exception {
        File project = Files.createTempDirectory("svcproject").toFile();
        // The copies go under src/java in the package path, inside the temporary project.
        File pkg = new File(project, "src/java/test/ca/pelvirex/service");
        pkg.mkdirs();
        for (String name : new String[] { "TestService.java", "TestServiceImpl.java" })
            Files.copy(new File("src/main/java/test/ca/pelvirex/service/" + name).toPath(), new File(pkg, name).toPath());
        // Starts SvcServer in the temporary project on port 0. replaceAll(".*:", "") keeps what
        // follows the last colon of its first output line, so a line ending ":51234" gives 51234.
        Run.Started projectServer = Run.start(project, false, "standin.SvcServer", "0");
        try {
            int port = Integer.parseInt(projectServer.firstLine().replaceAll(".*:", ""));
            exec(port, "ca.pelvirex.service.ServiceServiceImpl.createMethod(java.lang.Class,java.lang.String,java.lang.String)",
                    "-serviceClass", "test.ca.pelvirex.service.TestService", "-methodName", "hi",
                    "-methodSource", "@ParamName(\"x\")\npublic String hi() {\n  return \"hi\";\n}");
        } finally {
            // destroy in finally stops the project server even when the call fails.
            projectServer.process.destroy();
        }
        String implSource = new String(Files.readAllBytes(new File(pkg, "TestServiceImpl.java").toPath()));
        // The appended method is indented two spaces inside the class and loses its @ParamName
        // annotation. The interface gets a matching declaration.
        assertTrue(implSource, implSource.endsWith("\n  public String hi() {\n    return \"hi\";\n  }\n}\n"));
        assertFalse(implSource.contains("@ParamName"));
        String ifaceSource = new String(Files.readAllBytes(new File(pkg, "TestService.java").toPath()));
        assertTrue(ifaceSource, ifaceSource.endsWith("public String hi();\n}\n"));

        // The shared server runs outside the temporary project, so it cannot find
        // TestServiceImpl's source and says so on standard output.
        Run outside = exec(server.getAddress().getPort(),
                "ca.pelvirex.service.ServiceServiceImpl.createMethod(java.lang.Class,java.lang.String,java.lang.String)",
                "-serviceClass", "test.ca.pelvirex.service.TestService", "-methodName", "hi", "-methodSource", "void hi() {}");
        assertEquals("Could not find file for class: test.ca.pelvirex.service.TestServiceImpl\n", outside.out);
    }

    @Test
    public void invokeThisServiceRunsTheCallingImplementation() throws Throwable {
        // relay reaches greet through invokeThisService with name bob and times "2", which gives
        // two greetings.
        assertEquals("hello bob hello bob", Services.takeAService(ProbeService.class).relay("bob"));
    }

    @Test
    public void convertsArgumentsFromTheirStrings() throws Throwable {
        assertEquals(Arrays.asList("hi", "hi", "hi"), LocalServices.invoke(test.ca.pelvirex.service.TestServiceImpl.class,
                input("exec", "echo(java.lang.String,java.lang.Integer)", "msgToEcho", "hi", "nReturned", " 3")));
        File message = File.createTempFile("message", ".txt");
        Files.write(message.toPath(), "from a file".getBytes());
        // The path string becomes a java.io.File argument, and echo returns the file's text.
        assertEquals("from a file", LocalServices.invoke(test.ca.pelvirex.service.TestServiceImpl.class,
                input("exec", "echo(java.io.File)", "fileToRead", message.getPath())));
        // The class name string becomes a java.lang.Class argument.
        ServiceSpecification spec = (ServiceSpecification) LocalServices.invoke(ServiceServiceImpl.class,
                input("exec", "listServiceMethods(java.lang.Class)", "serviceClass", TutorialService.class.getName()));
        assertEquals(TutorialService.class, spec.getServiceClass());
    }
}

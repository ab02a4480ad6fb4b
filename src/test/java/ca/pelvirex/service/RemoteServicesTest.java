/*
 * Checks the remote-services example by running examples/RemoteExample.java once before all tests
 * and matching text in its captured standard output. One further test builds ListenerStub objects
 * directly to check their equality. The output tests only read the shared static run, so each
 * depends on runExample having finished with exit code 0.
 */
package ca.pelvirex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ca.pelvirex.Run;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the example that plays the caller and the far side with a loopback connection class. */
public class RemoteServicesTest {

    /**
     * Set once in runExample and read by every output test.
     */
    private static Run run;

    @BeforeClass
    public static void runExample() throws Exception {
        run = Run.main("examples/RemoteExample.java");
        // run.toString() is the assertion message, so a non-zero exit reports the run itself.
        assertEquals(run.toString(), 0, run.exit);
    }

    @Test
    public void servicesAndListingsComeThroughCompiledAccessors() {
        assertTrue(run.out, run.out.contains("People in Heresville: [John Smith, 123 Here Cres., Heresville 910222 (180 cm), "
                + "Mary Smith, 123 Here Cres., Heresville 910222 (155 cm)]\n"));
        assertTrue(run.out, run.out.contains("Remote services: 4\n"));
        assertTrue(run.out, run.out.contains("Remote specification: test.ca.pelvirex.service.TutorialService\n"));
    }

    @Test
    public void refusesAClassAnUnknownUrlAndANonConnectionClass() {
        // TutorialServiceImpl is a class, so it is refused where a service interface is required.
        assertTrue(run.out, run.out.contains("Refused a class: The given service class: test.ca.pelvirex.service.TutorialServiceImpl is not an interface"));
        assertTrue(run.out, run.out.contains("Refused a URL: No connection to handle: http://localhost/elsewhere."));
        assertTrue(run.out, run.out.contains("Known connection classes:   RemoteExample$LoopbackConnection\n"));
        // After String is refused, only the loopback class stays among the known connection
        // classes checked above.
        assertTrue(run.out, run.out.contains("Refused a connection class: Nasty bugger, tried to register a class that wasn't a ServiceConnection: java.lang.String\n"));
    }

    @Test
    public void stubsMadeTogetherDifferAndAnEqualCopyFindsItsStub() throws Exception {
        URL url = new URL("http://localhost/far");
        ListenerStub first = new ListenerStub(url);
        ListenerStub second = new ListenerStub(url);
        // Two stubs for the same URL are unequal, so the URL alone does not decide equality.
        assertNotEquals(first, second);
        ListenerStub copy = new ListenerStub(); // as restored from its serialized form
        // The no-argument constructor plus reflection gives copy only first's id, as a stub read
        // back from its serialized form would have.
        Field id = ListenerStub.class.getDeclaredField("id");
        id.setAccessible(true);
        id.setLong(copy, first.getID());
        Set<ListenerStub> stubs = new HashSet<ListenerStub>(Arrays.asList(first, second));
        // HashSet.remove goes by hashCode and then equals, so this passes only if both treat copy
        // as first. Second must stay in the set.
        assertTrue(stubs.remove(copy));
        assertEquals(Collections.singleton(second), stubs);
    }

    @Test
    public void eventsReachTheSubscribedListenerThroughItsStub() {
        assertTrue(run.out, run.out.contains("Event: people changed from: the far side\n"));
    }
}

package ca.pelvirex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.pelvirex.Run;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the example that plays the caller and the far side with a loopback connection class. */
public class RemoteServicesTest {

    private static Run run;

    @BeforeClass
    public static void runExample() throws Exception {
        run = Run.main("examples/RemoteExample.java");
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
        assertTrue(run.out, run.out.contains("Refused a class: The given service class: test.ca.pelvirex.service.TutorialServiceImpl is not an interface"));
        assertTrue(run.out, run.out.contains("Refused a URL: No connection to handle: http://localhost/elsewhere."));
        assertTrue(run.out, run.out.contains("Known connection classes:   RemoteExample$LoopbackConnection\n"));
        assertTrue(run.out, run.out.contains("Refused a connection class: Nasty bugger, tried to register a class that wasn't a ServiceConnection: java.lang.String\n"));
    }

    @Test
    public void eventsReachTheSubscribedListenerThroughItsStub() {
        assertTrue(run.out, run.out.contains("Event: people changed from: the far side\n"));
    }
}

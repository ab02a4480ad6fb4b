/*
 * Tests service discovery and use on the local classpath. In-process, it takes services from the
 * Services singleton and returns them in finally, swaps in a LocalServices built from a given
 * class list and restores the original, and invokes an interface that the registry leaves out. In
 * child JVMs, it runs LocalServices and the tutorial and checks their output. section pulls the
 * tab-indented lines under a heading so that lists of people or services can be compared in order.
 */
package ca.pelvirex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.pelvirex.Run;
import ca.pelvirex.java.resource.Publish;
import ca.pelvirex.java.spec.MethodSpecification;
import ca.pelvirex.java.spec.ServiceSpecification;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import test.ca.pelvirex.service.Person;
import test.ca.pelvirex.service.TestService;
import test.ca.pelvirex.service.TutorialService;
import test.ca.pelvirex.service.TutorialServiceImpl;

public class LocalServicesTest {

    /**
     * The expected services, in the sorted order that the query part prints them.
     */
    static final String[] SERVICES = { "ca.pelvirex.service.ServiceService", "test.ca.pelvirex.service.TestService",
            "test.ca.pelvirex.service.TutorialSecureService", "test.ca.pelvirex.service.TutorialService" };

    @Test
    public void findsTutorialServiceOnTheClasspathAndHandsOutAWorkingInstance() {
        assertTrue(Services.getInstance().listServiceClassesImplementing(TutorialService.class)
                .contains(TutorialServiceImpl.class));
        TutorialService svc = Services.takeAService(TutorialService.class);
        try {
            assertEquals(2, svc.getPeopleInCity("Heresville").size());
        } finally {
            // Returning the service in finally hands the instance back even when an assertion
            // fails.
            Services.returnAService(svc);
        }
    }

    @Test
    public void mainPrintsEachServiceInterfaceWithItsImplementation() throws Exception {
        Run run = Run.main("ca.pelvirex.service.LocalServices");
        assertEquals(run.toString(), 0, run.exit);
        for (String iface : SERVICES)
            assertTrue(run.out, run.out.contains(iface + " -> " + iface + "Impl\n"));
        for (String abstractClass : new String[] { "Services", "LocalServices", "RemoteServices" })
            assertTrue(run.err, run.err.contains("Could not discover interface for class: ca.pelvirex.service." + abstractClass));
    }

    /** The lines printed under a heading, up to the next line without a leading tab. */
    static List<String> section(String out, String heading) {
        List<String> lines = new ArrayList<String>();
        String[] all = out.split("\n");
        // indexOf must match a whole line exactly, so the heading has to include its colon. A
        // missing heading fails the test at once.
        int i = Arrays.asList(all).indexOf(heading);
        assertTrue(out, i >= 0);
        for (i++; i < all.length && all[i].startsWith("\t"); i++)
            lines.add(all[i].trim().replaceAll(",.*", ""));
        return lines;
    }

    @Test
    public void tutorialRunListsPeopleByCityAndHeight() throws Exception {
        Run run = Run.main("test.ca.pelvirex.service.Tutorial", "run");
        assertEquals(run.toString(), 0, run.exit);
        // The expected lists follow the order the tutorial prints, which is not alphabetical, so
        // the comparison depends on order.
        assertEquals(Arrays.asList("Alex Morrow", "Sam Keller", "John Smith", "Mary Smith"), section(run.out, "All people:"));
        assertEquals(Arrays.asList("John Smith", "Mary Smith"), section(run.out, "People in Heresville:"));
        assertEquals(Arrays.asList("Alex Morrow", "John Smith"), section(run.out, "People in 180cm or over:"));
    }

    @Test
    public void tutorialRefusesAMissingOrUnknownPart() throws Exception {
        // Both a missing part and an unknown part must exit non-zero, with the usage line at the
        // start of stdout.
        for (Run run : new Run[] { Run.main("test.ca.pelvirex.service.Tutorial"), Run.main("test.ca.pelvirex.service.Tutorial", "bogus") }) {
            assertNotEquals(run.toString(), 0, run.exit);
            assertTrue(run.out, run.out.startsWith("Usage: java test.ca.pelvirex.service.Tutorial [run|query|queryFull|secure]"));
        }
    }

    @Test
    public void tutorialQueryListsTheSortedServiceNames() throws Exception {
        Run run = Run.main("test.ca.pelvirex.service.Tutorial", "query");
        assertEquals(run.toString(), 0, run.exit);
        assertEquals(Arrays.asList(SERVICES), section(run.out, "Known services:"));
    }

    @Test
    public void serviceServiceListsAndDescribesServices() throws Exception {
        ServiceService svc = Services.takeAService(ServiceService.class);
        try {
            List<Class<? extends Service>> services = svc.listServices();
            List<String> names = new ArrayList<String>();
            for (Class<? extends Service> c : services)
                names.add(c.getName());
            // Comparing with a sorted, de-duplicated copy checks that listServices returns the
            // names in order and with no repeats.
            assertEquals(new ArrayList<String>(new TreeSet<String>(names)), names);
            assertTrue(services.contains(TutorialService.class));

            ServiceSpecification spec = svc.listServiceMethods(TutorialService.class);
            assertSame(TutorialService.class, spec.getServiceClass());
            assertEquals(3, spec.getMethodSpecs().size());

            MethodSpecification method = svc.getMethodSpecification(TutorialService.class, "getPeopleInCity(java.lang.String)");
            assertEquals("getPeopleInCity(java.lang.String)", method.getSignature());
            assertEquals("cityName", method.getArguments().get(0).getNames().get(0));
            try {
                // getPeopleByAge(int) is not a method of the interface, so the lookup throws with
                // the qualified signature in its message.
                svc.getMethodSpecification(TutorialService.class, "getPeopleByAge(int)");
                fail("an unknown signature was answered");
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage().startsWith("Could not find service method: test.ca.pelvirex.service.TutorialService.getPeopleByAge(int)"));
            }
        } finally {
            Services.returnAService(svc);
        }
    }

    @Test
    public void givenLocalServicesBecomeTheInstanceAndAnswerIsService() throws Exception {
        // Kept so that finally can restore the process-wide instance for the tests that follow.
        Services original = Services.getInstance();
        LocalServices given = new LocalServices(Arrays.<Class<? extends Service>>asList(TutorialServiceImpl.class));
        // A LocalServices built from a list answers only from the classes in that list.
        assertEquals(Arrays.asList(TutorialServiceImpl.class), given.listServiceClassesImplementing(TutorialService.class));
        Services.setInstance(given);
        try {
            assertSame(given, Services.getInstance());
            List<Person> people = Services.takeAService(TutorialService.class).getPeople();
            assertEquals(4, people.size());
            // isService takes a class name. A class that is not a service and a name that cannot
            // be loaded both answer false.
            assertTrue(Services.isService("test.ca.pelvirex.service.TutorialServiceImpl"));
            assertFalse(Services.isService("test.ca.pelvirex.service.Person"));
            assertFalse(Services.isService("no.such.ServiceImpl"));
        } finally {
            Services.setInstance(original);
        }
    }

    /** Left out of the registry, as it is not published; its implementation is found by name. */
    public interface Unlisted extends Service {
        String name();
    }

    @Publish
    public static class UnlistedImpl implements Unlisted {
        public String name() {
            return "unlisted";
        }
    }

    @Test
    public void invokesAServiceLeftOutOfTheRegistry() throws Throwable {
        // The input names the exec action and the signature name(), and the call returns the
        // implementation's result.
        assertEquals("unlisted", LocalServices.invoke(Unlisted.class, ServiceExecTest.input("exec", "name()")));
    }

    @Test
    public void handlerKnowsTheInterfacesItsClassImplements() throws Exception {
        ServiceHandler handler = new ServiceHandler(TutorialServiceImpl.class);
        assertTrue(handler.implementsInterface(TutorialService.class));
        assertFalse(handler.implementsInterface(TestService.class));
    }

    @Test
    public void shutdownRunsStaticOnStopOfPublishedImplementations() throws Exception {
        // With test classes on the classpath, the child also finds ProbeService. Its stop message
        // must be the last line of output, after the listing.
        Run run = Run.in(new File("."), true, "ca.pelvirex.service.LocalServices");
        assertEquals(run.toString(), 0, run.exit);
        assertTrue(run.toString(), run.out.contains("ca.pelvirex.service.ProbeService -> ca.pelvirex.service.ProbeServiceImpl"));
        assertTrue(run.toString(), run.out.endsWith("ProbeService stopped\n"));
    }
}

/*
 * Exercises users and permissions in two ways. Child JVM runs of the tutorial secure programs are
 * checked by their printed output and exit codes. In-process checks run code as a freshly created
 * user on a SecureThread. asNewUser runs a job that way, waits for it and hands back whatever it
 * threw, so a test asserts null for success or checks the exception type for a refusal.
 */
package ca.pelvirex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.pelvirex.Run;
import ca.pelvirex.java.spec.ServiceSpecification;
import ca.pelvirex.java.throwable.ValidationException;
import ca.pelvirex.security.user.SecureThread;
import ca.pelvirex.service.Services;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import test.ca.pelvirex.security.TutorialSecureThread;
import test.ca.pelvirex.service.TestService;
import test.ca.pelvirex.service.TutorialSecureService;

public class SecurityTest {

    /**
     * Keeps user names unique within this JVM, since createUser refuses a name that is already
     * taken.
     */
    private static final AtomicInteger users = new AtomicInteger();

    interface Job {
        void run() throws Exception;
    }

    /** Runs the job in a SecureThread bound to a newly created user; gives what it threw. */
    static Throwable asNewUser(Job job) throws Exception {
        // A one-slot array lets the lambda, which cannot assign a local variable, hand the
        // throwable back to this thread.
        Throwable[] thrown = new Throwable[1];
        SecureThread thread = new SecureThread(Security.createUser("user" + users.incrementAndGet(), "user@mail.example"), () -> {
            try {
                job.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.start();
        // join ensures the job has ended and that its write to the slot is visible here before the
        // slot is read.
        thread.join();
        return thrown[0];
    }

    @Test
    public void tutorialSecureListsPeopleAsTheTutorialUser() throws Exception {
        Run run = Run.main("test.ca.pelvirex.service.Tutorial", "secure");
        assertEquals(run.toString(), 0, run.exit);
        assertTrue(run.out, run.out.startsWith("All people:\n"));
        // (?s) lets .* cross lines. The pattern wants exactly four tab-indented lines just before
        // the height heading, then the two names and nothing more.
        assertTrue(run.out, run.out.matches("(?s).*\n(\t[^\n]*\n){4}People in 180cm or over:\n\tAlex Morrow[^\n]*\n\tJohn Smith[^\n]*\n"));
    }

    @Test
    public void secureAppSignsInAKnownUserAndRefusesOthers() throws Exception {
        Run admin = Run.main("test.ca.pelvirex.security.TutorialSecureApp", "--user", "admin");
        assertEquals(admin.toString(), 0, admin.exit);
        assertEquals("The user: admin has permission: test\n", admin.out);

        Run none = Run.main("test.ca.pelvirex.security.TutorialSecureApp");
        assertNotEquals(none.toString(), 0, none.exit);
        assertTrue(none.err, none.err.contains("Missing argument: --user\nUsage:"));

        Run unknown = Run.main("test.ca.pelvirex.security.TutorialSecureApp", "--user", "nobody");
        assertNotEquals(unknown.toString(), 0, unknown.exit);
        assertTrue(unknown.err, unknown.err.contains("Unknown user: nobody"));
    }

    @Test
    public void secureThreadRunsAsTheDefaultUser() throws Exception {
        Run run = Run.main("test.ca.pelvirex.security.TutorialSecureThread");
        assertEquals("The user: admin has permission: test\n", run.out);
    }

    @Test
    public void aCreatedUserHoldsNoPermission() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // This refusal is printed to System.err rather than thrown, so stderr is captured here and
        // restored in finally.
        System.setErr(new PrintStream(captured, true));
        try {
            assertEquals(null, asNewUser(() -> new TutorialSecureThread().run()));
        } finally {
            System.setErr(err);
        }
        assertTrue(captured.toString(), captured.toString().contains("does not have permission: test"));

        // For the new user, taking the service throws PermissionDeniedException.
        assertTrue(asNewUser(() -> Services.takeAService(TestService.class)) instanceof PermissionDeniedException);

        ServiceSpecification spec = new ServiceSpecification(TutorialSecureService.class);
        // Looking up addPerson is refused for this user, while the getPeople() lookup below is
        // allowed, so the check is made per method.
        assertTrue(asNewUser(() -> spec.getMethodSpecBySig(
                "addPerson(java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.String,java.lang.Integer)"))
                instanceof PermissionDeniedException);
        assertEquals(null, asNewUser(() -> assertNotNull(spec.getMethodSpecBySig("getPeople()"))));
    }

    @Test
    public void createUserRefusesEmptyOrTakenNamesAndBadEmails() throws Exception {
        // The rows are an empty name, the name admin, which the secure app already knows, and an
        // email without '@'.
        String[][] refused = { { "", "a@mail.example" }, { "admin", "a@mail.example" }, { "someone", "no-at-sign" } };
        for (String[] user : refused)
            try {
                Security.createUser(user[0], user[1]);
                fail("accepted: " + user[0] + " " + user[1]);
            } catch (ValidationException e) {
                // refused
            }
    }
}

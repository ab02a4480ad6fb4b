/*
 * Starts a program in a child JVM, using this runtime's java executable and this process's
 * classpath, optionally without its test-classes entries. The child's stdout and stderr go to
 * temporary files. start returns a Started handle for a program that keeps running, and its
 * firstLine polls the output file. finish waits for the child and reads both files into a Run
 * holding the exit code and the text. main and in are shortcuts that start and finish in one call.
 */
package ca.pelvirex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs a program in its own JVM on this build's classpath, as a user would start it. */
public final class Run {

    public final int exit;
    public final String out;
    public final String err;

    private Run(int exit, String out, String err) {
        this.exit = exit;
        this.out = out;
        this.err = err;
    }

    /** Runs in the project root, without the test classes. */
    public static Run main(String... args) throws Exception {
        return in(new File("."), false, args);
    }

    public static Run in(File dir, boolean withTests, String... args) throws Exception {
        return start(dir, withTests, args).finish();
    }

    public static Started start(File dir, boolean withTests, String... args) throws IOException {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(classpath(withTests));
        for (String a : args)
            cmd.add(a);
        File out = File.createTempFile("run", ".out");
        File err = File.createTempFile("run", ".err");
        // Output goes to files rather than pipes, so a chatty child never blocks on a full pipe
        // buffer, and firstLine can read whatever has been written so far.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectOutput(out).redirectError(err).start();
        return new Started(p, out, err);
    }

    public static String classpath(boolean withTests) {
        String cp = "";
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            if (!entry.isEmpty() && (withTests || !entry.endsWith("test-classes")))
                cp += (cp.isEmpty() ? "" : File.pathSeparator) + new File(entry).getAbsolutePath();
        return cp;
    }

    /** A program still running, such as a server. */
    public static final class Started {
        public final Process process;
        private final File out;
        private final File err;

        Started(Process process, File out, File err) {
            this.process = process;
            this.out = out;
            this.err = err;
        }

        /** Waits for the first line of output, e.g. a server saying where it listens. */
        public String firstLine() throws Exception {
            // Polls every 100 ms, up to 300 times (about 30 seconds), then gives up and puts the
            // error output in the exception message.
            for (int i = 0; i < 300; i++) {
                String text = new String(Files.readAllBytes(out.toPath()));
                if (text.contains("\n"))
                    return text.substring(0, text.indexOf('\n'));
                Thread.sleep(100);
            }
            throw new IllegalStateException("No output: " + new String(Files.readAllBytes(err.toPath())));
        }

        public Run finish() throws Exception {
            // A child still running after 120 seconds is killed forcibly before its exit code and
            // output are read.
            if (!process.waitFor(120, TimeUnit.SECONDS))
                process.destroyForcibly();
            return new Run(process.exitValue(), new String(Files.readAllBytes(out.toPath())),
                    new String(Files.readAllBytes(err.toPath())));
        }
    }

    @Override
    public String toString() {
        return "exit " + exit + "\n--- out\n" + out + "\n--- err\n" + err;
    }
}

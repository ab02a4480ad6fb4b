/*
 * Runs the SourceParser and ParamNameRemover tools as separate programs and checks their output
 * and, for the remover, the files it edits. SourceParser lists TestServiceImpl's methods unless
 * --class names another class. ParamNameRemover edits Java files in the folder it runs in, and it
 * only writes when given --apply.
 */
package test.ca.pelvirex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.pelvirex.Run;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SourceToolsTest {

    @Test
    public void sourceParserPrintsEachMethodWithItsParameterNames() throws Exception {
        assertEquals("class test.ca.pelvirex.service.TestServiceImpl\n  echo(toEcho)\n  echo(returnedMessage, repeats)\n"
                + "  secureEcho(toEcho)\n  spew()\n  echo(messageFile)\n\n", Run.main("test.ca.pelvirex.service.SourceParser").out);
        Run tutorial = Run.main("test.ca.pelvirex.service.SourceParser", "--class", "test.ca.pelvirex.service.TutorialServiceImpl");
        assertTrue(tutorial.out, tutorial.out.contains("\n  getPeopleInCity(cityName)\n"));
    }

    @Test
    public void sourceParserReportsAMissingSourceAndAnUnknownClass() throws Exception {
        Run missing = Run.main("test.ca.pelvirex.service.SourceParser", "--class", "java.lang.String");
        // A class without a source file gives a FileNotFoundException that lists the paths tried,
        // such as one under src/main/java.
        assertTrue(missing.err, missing.err.startsWith("java.io.FileNotFoundException: No source for: java.lang.String. Tried:"));
        assertTrue(missing.err, missing.err.contains("src/main/java/java/lang/String.java"));
        Run unknown = Run.main("test.ca.pelvirex.service.SourceParser", "--class", "no.such.Thing");
        assertTrue(unknown.err, unknown.err.contains("no.such.Thing"));
        // An unknown class prints nothing on standard output.
        assertEquals("", unknown.out);
    }

    @Test
    public void paramNameRemoverShowsThenAppliesTheRemoval() throws Exception {
        File dir = Files.createTempDirectory("sources").toFile();
        File tagged = new File(dir, "Tagged.java");
        File plain = new File(dir, "Plain.java");
        // The Description, ReturnDescription and ParamName annotations must all be removed,
        // including a value that holds parentheses.
        String taggedSource = "@Description(\"A thing (or two)\") class Tagged {\n  @ReturnDescription(\"a value\") int get(@ParamName(\"x\") int x) { return x; }\n}\n";
        Files.write(tagged.toPath(), taggedSource.getBytes());
        Files.write(plain.toPath(), "class Plain {}\n".getBytes());

        Run dry = Run.in(dir, false, "test.ca.pelvirex.service.ParamNameRemover");
        assertTrue(dry.out, dry.out.startsWith("Specify --apply to apply the changes\nwould change: "));
        // Without --apply, only the report is printed and the file stays unchanged.
        assertEquals(taggedSource, new String(Files.readAllBytes(tagged.toPath())));

        Run applied = Run.in(dir, false, "test.ca.pelvirex.service.ParamNameRemover", "--apply");
        // The reported path is the canonical folder joined with ./Tagged.java.
        assertEquals("Changed: " + tagged.getCanonicalFile().getParent() + "/./Tagged.java\n", applied.out);
        // The removal also drops the file's trailing newline. Plain has no annotations and is left
        // byte for byte.
        assertEquals("class Tagged {\n  int get(int x) { return x; }\n}", new String(Files.readAllBytes(tagged.toPath())));
        assertEquals("class Plain {}\n", new String(Files.readAllBytes(plain.toPath())));
    }
}

package test.ca.pelvirex.service;

import ca.pelvirex.java.source.ClassSource;
import ca.pelvirex.java.spec.argument.ArgumentContext;
import ca.pelvirex.java.spec.argument.ArgumentSpecification;
import ca.pelvirex.java.spec.argument.ClassArgument;

/**
 * Test source parser parses source indicated by specifier and prints to std out. 
 *
 */
public class SourceParser {
	/**
	 * The argument is not used.
	 */
	public SourceParser(Class<?> containedClass) {
		
	}

	/**
	 * Attempts to parse the source of the given class.
	 * @param params Command-line arguments.
	 */
	public static void main(String[] params) {
		try {
			ArgumentSpecification spec = new ArgumentSpecification("parses a source file, with intent on service param identification");
			// The class is looked up by name, so it must be loadable on the classpath.
			ClassArgument toParse = spec.specArg("--class", "Class to spec, expected to be in src/ or src/java", Class.class);
			// TestServiceImpl is given as the argument's value before the parameters are parsed.
			toParse.setInstanceValue(TestServiceImpl.class);
			ArgumentContext ctx = spec.createArgumentContext(params);
			ClassSource src = ClassSource.parseSourceOf(toParse.getClassValue(ctx));
			System.out.println(src.toString());
		} catch(Throwable t) {
			// Throwable is caught so that class-loading errors are printed as well.
			t.printStackTrace(System.err);
		}
	}

}

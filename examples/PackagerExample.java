// Example: plays the jar packager host (not in this code) and runs both service doclet plug-ins on this project's sources.
// Run from the project root: java -cp "target/classes:target/lib/*" examples/PackagerExample.java [OUT_DIR]
import ca.pelvirex.java.spec.argument.ArgumentSpecification;
import ca.pelvirex.java.util.JarBuilder;
import ca.pelvirex.pkg.jar.Packager;
import ca.pelvirex.service.ServiceDocletPackager;
import ca.pelvirex.service.ServiceDocletPackagerPluginTask;

import java.io.File;

public class PackagerExample {

	public static void main(String[] args) throws Throwable {
		File out = new File(args.length > 0 ? args[0] : "target/assembly");

		// The packager's plug-in API: the build task makes the plug-in, which writes into the jar's assembly directory.
		ServiceDocletPackagerPluginTask task = new ServiceDocletPackagerPluginTask();
		task.setSrcDir(new File("src/main/java"));
		task.setClasspath(System.getProperty("java.class.path"));
		task.createPlugin().onBuildPackage(new JarBuilder(new File(out, "plugin")), new Packager());

		// The older handler API: the handler writes into its packager's output directory.
		ServiceDocletPackager handler = new ServiceDocletPackager(
				new ca.pelvirex.java.packager.Packager(new File(out, "handler")));
		ArgumentSpecification spec = new ArgumentSpecification("packager", "Builds a package");
		handler.specifyArguments(spec);
		handler.onBuildPackage(spec.createArgumentContext(new String[] { "--src", "src/main/java" }));
	}
}

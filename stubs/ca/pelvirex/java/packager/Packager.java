// Stand-in for the older packager host's handler API (a host program that is not here): the packager that runs the handlers.
package ca.pelvirex.java.packager;

import java.io.File;

public class Packager {

	private final File outputDirectory;

	public Packager(File outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

	public File getOutputDirectory() {
		return outputDirectory;
	}
}

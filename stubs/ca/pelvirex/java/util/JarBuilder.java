// Stand-in for the jar packager host's plug-in API (a host program that is not here): builds a jar from the files put in its assembly directory.
package ca.pelvirex.java.util;

import java.io.File;

public class JarBuilder {

	private final File assemblyDir;

	public JarBuilder(File assemblyDir) {
		this.assemblyDir = assemblyDir;
	}

	public File getAssemblyDir() {
		return assemblyDir;
	}
}

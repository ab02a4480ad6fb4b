// Stand-in for the jar packager host's plug-in API (a host program that is not here): a plug-in called while a package is built.
package ca.pelvirex.pkg.jar;

import ca.pelvirex.java.util.JarBuilder;

public interface PackagerPlugin {

	void onBuildPackage(JarBuilder buildingTo, Packager packager) throws Exception;
}

// Stand-in for the jar packager host's plug-in API (a host program that is not here): the build-task side of a plug-in, which makes the plug-in.
package ca.pelvirex.pkg.jar;

import java.io.IOException;

public abstract class PackagerTaskPlugin {

	public abstract PackagerPlugin createPlugin() throws IOException;
}

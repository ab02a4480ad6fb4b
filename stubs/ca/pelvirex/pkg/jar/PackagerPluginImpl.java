// Stand-in for the jar packager host's plug-in API (a host program that is not here): base class of plug-ins.
package ca.pelvirex.pkg.jar;

public abstract class PackagerPluginImpl implements PackagerPlugin {
}

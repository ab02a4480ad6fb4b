// Stand-in for the jar packager host's plug-in API (a host program that is not here): the packager that runs the plug-ins.
package ca.pelvirex.pkg.jar;

public class Packager {
}

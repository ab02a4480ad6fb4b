// Stand-in for the jar packager host's plug-in API (a host program that is not here): one resource of a package.
package ca.pelvirex.pkg.jar.resources;

public class ResourceEntry {
}

// Stand-in for the jar packager host's plug-in API (a host program that is not here): an item listed under a resource path.
package ca.pelvirex.pkg.jar.resources;

public class ResourceItem {
}

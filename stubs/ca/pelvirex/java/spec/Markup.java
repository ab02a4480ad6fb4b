// Stand-in for the maker's base library, which no registry serves: marker for types that a specification describes.
package ca.pelvirex.java.spec;

public interface Markup {
}

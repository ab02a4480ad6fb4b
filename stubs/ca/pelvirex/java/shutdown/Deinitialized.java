// Stand-in for the maker's base library, which no registry serves: a part that has work to do when the program shuts down.
package ca.pelvirex.java.shutdown;

public interface Deinitialized {
	void onShutDown() throws Throwable;
}

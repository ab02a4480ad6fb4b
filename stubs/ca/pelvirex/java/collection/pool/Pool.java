// Stand-in for the maker's base library, which no registry serves: a pool of reusable instances.
package ca.pelvirex.java.collection.pool;

public interface Pool {

	Object takeInstance() throws InstantiationException;

	void returnInstance(Object instance);
}

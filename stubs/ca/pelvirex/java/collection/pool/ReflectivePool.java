// Stand-in for the maker's base library, which no registry serves: a pool making its instances through the class's no-arg constructor.
package ca.pelvirex.java.collection.pool;

import ca.pelvirex.java.reflect.ReflectionCache;

import java.util.ArrayDeque;
import java.util.Deque;

public class ReflectivePool implements Pool {

	private final Class<?> instanceClass;
	private final boolean useAccessibility;
	private final Deque<Object> free = new ArrayDeque<Object>();

	public ReflectivePool(Class<?> instanceClass, boolean useAccessibility) {
		this.instanceClass = instanceClass;
		this.useAccessibility = useAccessibility;
	}

	public synchronized Object takeInstance() throws InstantiationException {
		Object instance = free.poll();
		return instance != null ? instance : newInstance();
	}

	public synchronized void returnInstance(Object instance) {
		free.push(instance);
	}

	protected Object newInstance() throws InstantiationException {
		return ReflectionCache.getCache(instanceClass).construct(useAccessibility);
	}
}

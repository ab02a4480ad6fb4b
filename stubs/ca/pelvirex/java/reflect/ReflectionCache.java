// Stand-in for the maker's base library, which no registry serves: reflective lookups on a class, one cache object per class.
package ca.pelvirex.java.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectionCache {

	private static final Map<Class<?>, ReflectionCache> caches = new ConcurrentHashMap<Class<?>, ReflectionCache>();

	private final Class<?> forClass;

	private final Map<String, Method> methodsByName = new ConcurrentHashMap<String, Method>();

	private ReflectionCache(Class<?> forClass) {
		this.forClass = forClass;
	}

	public static ReflectionCache getCache(Class<?> forClass) {
		return caches.computeIfAbsent(forClass, ReflectionCache::new);
	}

	/** True when the class is the given type or extends or implements it. */
	public boolean eventuallyImplements(Class<?> type) {
		return type.isAssignableFrom(forClass);
	}

	public boolean eventuallyExtends(Class<?> type) {
		return eventuallyImplements(type);
	}

	public Object construct(boolean accessible) throws InstantiationException {
		return construct(new Class<?>[0], new Object[0], accessible);
	}

	public Object construct(Class<?>[] types, Object[] args, boolean accessible) throws InstantiationException {
		try {
			Constructor<?> c = forClass.getDeclaredConstructor(types);
			if (accessible)
				c.setAccessible(true);
			return c.newInstance(args);
		} catch (InvocationTargetException e) {
			throw (InstantiationException) new InstantiationException("Error constructing: " + forClass.getName())
					.initCause(e.getCause());
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw (InstantiationException) new InstantiationException("Could not construct: " + forClass.getName())
					.initCause(e);
		}
	}

	public Method getDeclaredMethod(String name, Class<?>[] types) throws NoSuchMethodException {
		return forClass.getDeclaredMethod(name, types);
	}

	/** The first public method of that name. */
	public Method getMethod(String name) throws NoSuchMethodException {
		Method found = methodsByName.get(name);
		if (found == null) {
			for (Method m : forClass.getMethods())
				if (m.getName().equals(name)) {
					found = m;
					break;
				}
			if (found == null)
				throw new NoSuchMethodException(forClass.getName() + "." + name);
			methodsByName.put(name, found);
		}
		return found;
	}
}

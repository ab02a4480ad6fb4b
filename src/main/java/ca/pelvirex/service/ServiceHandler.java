/*
 * Wraps one published service class in a pool of instances and records the interfaces it
 * implements. The constructor checks the publish annotation, collects interfaces along the
 * superclass chain and creates a pool. Each new pooled object gets its optional init method
 * called. Callers take an instance with takeInstance and give it back with returnInstance.
 */
package ca.pelvirex.service;

import ca.pelvirex.java.annotations.GetMethod;
import ca.pelvirex.java.annotations.SetMethod;
import ca.pelvirex.java.collection.pool.Pool;
import ca.pelvirex.java.collection.pool.ReflectivePool;
import ca.pelvirex.java.resource.Publish;
import ca.pelvirex.java.spec.SpecificationException;

import java.io.InvalidClassException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceHandler {

    @GetMethod("getServiceClassByName")
    @SetMethod("setServiceClassByName")
    private Class<?> serviceClass = null;

    /**
     * Inner class, so each pool belongs to a handler instance.
     */
    public class ServicePool extends ReflectivePool implements Pool {

        public ServicePool(Class<?> importerClass, boolean useAccessibility) {
            super(importerClass, useAccessibility);
        }

        @Override
        protected Object newInstance() throws InstantiationException {
            Object obj = super.newInstance();

            // run the optional init method of the new instance
            try {
                // Finds init only among the methods declared on the instance's own class, not on
                // superclasses. The method must take no parameters; it may be private, since it is
                // made accessible.
                Method initM = obj.getClass().getDeclaredMethod("init", (Class<?>[]) null);
                initM.setAccessible(true);
                initM.invoke(obj, (Object[]) null);
            } catch (NoSuchMethodException e) {
            } catch (Exception e) {
                throw new RuntimeException("Error invoking " + obj.getClass().getName() +
                    " init method.", e);
            }

            return obj;
        }

    }

    private transient Pool servicePool = null;
    /**
     * Interfaces named directly by the class and each superclass. Super-interfaces of those
     * interfaces are not added.
     */
    private List<Class<?>> implementedInterfaces = new ArrayList<Class<?>>();

    public ServiceHandler(Class<?> serviceClass) throws InvalidClassException, SpecificationException {
        setServiceClass(serviceClass);
    }

    private void setServiceClassByName(String name) throws ClassNotFoundException,
        InvalidClassException, SpecificationException {
        // Resolves the name with the handler's own class loader.
        setServiceClass(getClass().getClassLoader().loadClass(name));
    }

    public Class<?> getServiceClass() {
        return serviceClass;
    }

    private void setServiceClass(Class<?> serviceClass)
        throws InvalidClassException, SpecificationException {
        // A class without the publish annotation, or with it set to false, is refused before any
        // state changes.
        if (!LocalServices.isPublished(serviceClass)) {
            throw new ServiceClassException("Service class: " +
                serviceClass.getName() + " must have " +
                Publish.class.getName() + " annotation (without value of false)");
        }
        this.serviceClass = serviceClass;
        // For C extends B implements X, where B implements Y, the list becomes [X, Y]. Calling
        // this again appends to the list instead of replacing it.
        for (Class<?> c = serviceClass; c != null; c = c.getSuperclass())
            implementedInterfaces.addAll(Arrays.asList(c.getInterfaces()));
        // Replaces any earlier pool. The pool is built with accessibility on, so non-public
        // constructors can be used.
        servicePool = new ServicePool(serviceClass, true);
    }

    public boolean implementsInterface(Class<?> serviceInterface) {
        return implementedInterfaces.contains(serviceInterface);
    }

    /**
     * Each instance taken here should be passed back to returnInstance so the pool can reuse it.
     */
    public Service takeInstance() throws InstantiationException {
        return (Service) servicePool.takeInstance();
    }

    public void returnInstance(Service serviceInstance) {
        servicePool.returnInstance(serviceInstance);
    }

}

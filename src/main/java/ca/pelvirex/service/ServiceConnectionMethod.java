/*
 * Base class for a connection to remote services. Subclasses decide which URLs they accept, run
 * remote calls, generate source for accessor classes and carry events. getAccessor loads a class
 * named after the service interface plus "Accessor", or generates and compiles it through the
 * subclass's createSource. It then builds that class with this connection so that calls on the
 * accessor go back through this object. Listeners passed to a remote side are swapped for stubs
 * whose keys map back to the local listener in a static table shared by every connection.
 */
package ca.pelvirex.service;

import ca.pelvirex.java.annotations.Register;
import ca.pelvirex.java.notify.Listener;
import ca.pelvirex.java.notify.event.Event;
import ca.pelvirex.java.source.ClassSource;
import ca.pelvirex.java.source.DynamicClassLoader;
import ca.pelvirex.java.spec.SpecificationException;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@Register("svcConn")
public abstract class ServiceConnectionMethod implements Serializable {

    /**
     * Shared by all connection instances and subclasses. Entries are only ever added here, by
     * createListenerStub.
     */
    private static Map<Long, Listener> listenerByStubKey = new HashMap<Long, Listener>();

    public static Listener getListenerForStubKey(long stubKey) {
        return listenerByStubKey.get(stubKey);
    }

    public abstract boolean accepts(URL url);

    /**
     * Each connection has its own class loader, so generated accessor classes are loaded per
     * connection.
     */
    private final DynamicClassLoader loader = DynamicClassLoader.createInstance();

    public ServiceConnectionMethod() {
        super();
        //Ensures all the extra local items are added to the classpath.
        loader.discoverClassPath();
    }

    public abstract Object remoteExec(String url, Class<?> returnType,
                                      Map<String, Object> params
    ) throws ServiceInvocationException, InvocationTargetException;

    @SuppressWarnings("unchecked")
    public <S extends Service>
    S getAccessor(Class<S> serviceInterface) {
        try {
            // For an interface a.b.Foo the accessor class is looked up as a.b.FooAccessor.
            String accessorName =
                serviceInterface.getName() + "Accessor";
            Class<?> accessorClass;
            try {
                accessorClass = loader.loadClass(accessorName);
            } catch (ClassNotFoundException e) {
                // no accessor class available yet, generate its source and load it
                ClassSource src = createSource(accessorName, serviceInterface);
                try {
                    // Loads the generated source. Failure here is a ServiceMarkupError, but the
                    // outer catch then wraps it again in a ServiceClassException.
                    accessorClass = loader.loadClass(src);
                } catch (ClassNotFoundException ee) {
                    throw new ServiceMarkupError("Error creating markup for: " +
                        serviceInterface.getName(), ee);
                }
            }
            // Every accessor class must have a public constructor that takes a
            // ServiceConnectionMethod; this connection is passed to it.
            Constructor<?> constructor = accessorClass.getConstructor(ServiceConnectionMethod.class);
            return (S) constructor.newInstance(this);
        } catch (Exception e) {
            throw new ServiceClassException("error creating accessor for" +
                " interface: " + serviceInterface.getName(), e);
        }
    }


    protected abstract ClassSource createSource(String accessorName,
                                                Class<? extends Service> serviceInterface)
        throws SpecificationException;

    protected ListenerStub createListenerStub(Listener val) {
        // The stub records this connection's remote access URL, so getRemoteAccessURL must
        // resolve, or this throws.
        ListenerStub stub = new ListenerStub(getRemoteAccessURL());
        listenerByStubKey.put(stub.getID(), val); //memory leak here, ensure to unsubscribe!
        return stub;
    }

    private URL remoteAccessURL;

    /**
     * A URL given through setRemoteAccessURL takes priority over the subclass's value.
     */
    public URL getRemoteAccessURL() {
        if (remoteAccessURL != null) {
            return remoteAccessURL;
        }
        URL externalURL = doGetRemoteAccessURL();
        if (externalURL == null) {
            throw new RuntimeException(
                "The remote access url is required.  Specify with " +
                    "setRemoteAccessibleServiceURL(URL)");
        }
        // The subclass's value is returned without being stored, so doGetRemoteAccessURL runs on
        // every call until a URL is set.
        return externalURL;

    }

    protected abstract URL doGetRemoteAccessURL();


    public void setRemoteAccessURL(URL url) {
        remoteAccessURL = url;
    }

    /**
     * The final wrappers are package-private entry points that pass straight to the matching
     * protected hooks.
     */
    final void subscribeToEvents(Listener listener) throws IOException {
        doSubscribeToEvents(listener);
    }

    protected abstract void doSubscribeToEvents(Listener listener) throws IOException;

    final void unsubscribe() throws IOException {
        doUnsubscribe();
    }

    protected abstract void doUnsubscribe() throws IOException;

    final void sendEvent(ListenerStub stub, Object notifier, Event event)
        throws IOException, ServiceInvocationException,
        InvocationTargetException {
        doSendEvent(stub, notifier, event);
    }

    protected abstract void doSendEvent(ListenerStub stub, Object notifier, Event event)
        throws IOException, ServiceInvocationException, InvocationTargetException;

}

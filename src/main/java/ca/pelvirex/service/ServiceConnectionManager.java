/*
 * Keeps a static registry of connection prototypes and picks one for a URL.
 * registerConnectionClass must run before createConnectionFor, which asks each registered
 * prototype in turn whether it accepts the URL. The first prototype that accepts it is used as a
 * template, and a new instance of its class is built through its URL constructor.
 */
package ca.pelvirex.service;

import ca.pelvirex.java.reflect.ReflectionCache;
import ca.pelvirex.repository.NoSuchObjectException;

import java.io.InvalidClassException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "unused"})
public class ServiceConnectionManager {

    // Holds one prototype per registered class, in registration order, so the earliest registered
    // acceptor wins. A class registered twice appears twice.
    private static List<ServiceConnectionMethod> knownConnections = new ArrayList<ServiceConnectionMethod>();

    private static Services local;

    @SuppressWarnings("unchecked")
    public static void registerConnectionClass(Class<?> connClass)
        throws InstantiationException, InvalidClassException {
        // Rejects any class that neither is nor extends ServiceConnectionMethod, so the cast on
        // the add below cannot fail.
        if (!ReflectionCache.getCache(connClass).eventuallyImplements(
            ServiceConnectionMethod.class)) {
            throw new InvalidClassException(
                "Nasty bugger, tried to register a class that wasn't " +
                    "a ServiceConnection: " + connClass.getName());
        }
        knownConnections.add((ServiceConnectionMethod) ReflectionCache
            .getCache(connClass).construct(true));
    }


    public static ServiceConnectionMethod createConnectionFor(URL url)
        throws NoSuchObjectException, InstantiationException {

        // ensure the local services are instantiated
        if (local == null) {
            // Gets the local services singleton on first use. The value is kept only so that it is
            // created before any connection exists.
            local = LocalServices.getInstance();
        }

        if (knownConnections.isEmpty()) {
            throw new NoSuchObjectException(
                "No connection classes have been registered.\n" +
                    "Ensure to call ServiceConnectionManager.registerConnectionClass" +
                    "(Class) to register connections."
            );
        }
        // Stops at the first prototype whose accepts returns true. If two classes both accept a
        // URL, the one registered earlier is chosen.
        for (ServiceConnectionMethod currConn : knownConnections) {
            if (currConn.accepts(url)) {
                return (ServiceConnectionMethod) ReflectionCache.getCache(
                    currConn.getClass()).construct(
                    new Class[]{URL.class}, new Object[]{url}, true);
            }
        }
        // Builds the list of registered class names, one per indented line, so the error shows
        // what was tried.
        String msg = "";
        if (!knownConnections.isEmpty()) {
            for (ServiceConnectionMethod currConn : knownConnections) {
                msg = msg + "\n  " + currConn.getClass().getName();
            }
        }
        throw new NoSuchObjectException("No connection to handle: " + url +
            ".\n" +
            "Ensure all ServiceConnection classes have been registered with the ServiceConnectionManager.\n" +
            "Known connection classes:" + msg);
    }

}

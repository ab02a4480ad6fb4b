/*
 * Answers the Services contract for services running elsewhere, through one
 * ServiceConnectionMethod. Questions about specifications and implementors go to a Services
 * accessor obtained from that connection. takeService returns an accessor for the requested
 * interface from the same connection. Event subscription and unsubscription are passed straight to
 * the connection as well.
 */
package ca.pelvirex.service;

import ca.pelvirex.java.collection.pool.Pool;
import ca.pelvirex.java.notify.Listener;
import ca.pelvirex.java.spec.ServiceSpecification;
import ca.pelvirex.java.spec.SpecificationException;
import ca.pelvirex.repository.NoSuchObjectException;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * At runtime, this service will contain a mapping between a Services interface
 * and a pool of services appropriate to the locations of each service.
 *
 */

public class RemoteServices extends Services {

	private static Logger log = Logger.getLogger(RemoteServices.class);
    private final ServiceConnectionMethod conn;
    private final Services remote;

    /**
     * Pools keyed by a returned service's exact runtime class; returnService gives an instance
     * back only to the pool under that class.
     */
    private final Map<Class<?>, Pool> instancesByDynamicClass = new HashMap<Class<?>, Pool>();

    public RemoteServices(ServiceConnectionMethod conn) throws InvalidClassError {
        // The remote Services comes through the connection, like every remote service.
        this.conn = conn;
        // The remote Services object is itself an accessor from the connection, so every query
        // below travels over it.
        this.remote = conn.getAccessor(Services.class);
    }

    public RemoteServices(URL receptionURL) throws NoSuchObjectException,
            InstantiationException, InvalidClassError {
        // Builds a connection for the URL first; failures creating it propagate out of the
        // constructor.
        this(ServiceConnectionManager.createConnectionFor(receptionURL));
    }

    @Override
    public ServiceSpecification getServiceSpecification(final Class<? extends Service> serviceInterface)
            throws SpecificationException {
        final ServiceSpecification spec = this.remote
                .getServiceSpecification(serviceInterface);
        // A null answer from the remote side becomes a SpecificationException naming the
        // interface.
        if (spec == null)
            throw new SpecificationException("No such service: " + serviceInterface.getName());
        return spec;
    }

    @Override
    public List<Class<? extends Service>> listServiceClassesImplementing(
            final Class<?> serviceInterface) {
        return this.remote.listServiceClassesImplementing(serviceInterface);
    }

    @Override
    public List<ServiceSpecification> listServices() {
        return this.remote.listServices();
    }

    @Override
    public void returnService(Service service) {
        Pool pool = this.instancesByDynamicClass.get(service.getClass());
        // An unknown class is logged and the instance dropped, rather than an exception being
        // thrown.
        if (pool == null)
            log.warn("Returned a service of unknown class: " +
                    service.getClass().getName() +
                    ". Ignoring.");
        else
            pool.returnInstance(service);
    }

    /**
     * Subscribe to events of the remote services.
     *
     * @param listener
     * @throws IOException
     */
    public void subscribeToEvents(Listener listener) throws IOException {
        this.conn.subscribeToEvents(listener);
    }

    /**
     * Unsubscribe all listeners from their remote instances (previously used
     * for subscription)
     *
     * @throws IOException
     */
    public void unsubscribe() throws IOException {
        this.conn.unsubscribe();
    }

    @Override
    public <S extends Service> S  takeService(Class<S> serviceInterface) {
        // Only interfaces are accepted, because the result is an accessor from the connection;
        // passing a concrete class throws InvalidClassError.
        if (!serviceInterface.isInterface())
            throw new InvalidClassError(
                    "The given service class: " +
                            serviceInterface.getName() +
                            " is not an interface,\n and is not able to receive markup for remote communication.  \nCreate the service as an interface, and run an implementation on the remote server.");
        return this.conn.getAccessor(serviceInterface);
    }

    @Override
    public List<ServiceSpecification> getServiceSpecifications() {
        return this.remote.getServiceSpecifications();
    }

}

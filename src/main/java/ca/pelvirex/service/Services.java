/*
 * Holds one process-wide Services implementation behind static helpers that take and return
 * service instances. The holder starts as the LocalServices singleton. setInstance swaps it and
 * runs its one-time initialisation, and getInstance creates and initialises a LocalServices only
 * when the holder is null.
 */
package ca.pelvirex.service;

import ca.pelvirex.java.annotations.Required;
import ca.pelvirex.java.resource.Publish;
import ca.pelvirex.java.spec.ServiceSpecification;
import ca.pelvirex.java.spec.SpecificationException;

import java.util.List;

import org.apache.log4j.Logger;

@Publish
public abstract class Services implements Service {
  private static final Logger log = Logger.getLogger(Services.class);

  private static Services instance = LocalServices.getInstance();
  
  public abstract List<ServiceSpecification> listServices();
  public abstract List<Class<? extends Service>> listServiceClassesImplementing(@Required Class<?> iface);
  public abstract void returnService(Service svc);
  public abstract ServiceSpecification getServiceSpecification(Class<? extends Service> serviceClass) throws SpecificationException;
  public abstract List<ServiceSpecification> getServiceSpecifications();
  public abstract <S extends Service> S takeService(Class<S> ofClass);
  
  private boolean initialized = false;
  
  /**
   * Runs doInit at most once per object; any exception is logged and ends the process with status
   * -42, and the flag is set in finally so a failure is never retried.
   */
  private final void init() {
    if ( ! initialized ) {
      try {
        doInit();
      } catch ( Exception e ) {
        log.error("Critical error initializing services: " + this.getClass().getName(), e);
        System.exit(-42);
      } finally {
        initialized = true;
      }
    }
  }
  protected void doInit() throws Exception {
    
  }
  
  public static <E extends Service> E takeAService(Class<E> ofClass) {
    return instance.takeService(ofClass);
  }
  public static void setInstance(Services services) {
    instance = services;
    instance.init();
  }
  
  public static Services getInstance() {
    if ( instance == null ) {
      instance = new LocalServices();
      instance.init();
    }
    return instance;
  }

  /**
   * A class counts as a service only if it loads, is a Service subclass, and an instance can be
   * taken and returned without throwing; any failure yields false.
   */
  public static boolean isService(String className) {
    try {
      Services.returnAService(Services.takeAService(Class.forName(className).asSubclass(Service.class)));
      return true;
    } catch ( Exception e ) {
      return false;
    }
  }

  public static void returnAService(Service svc) {
    instance.returnService(svc);
  }
}

/*
 * Keeps a registry of service implementation classes keyed by their service interfaces, and hands
 * out and takes back instances of them. At init, classes registered as "Service" resource values
 * are resolved to a published service interface and passed to addServiceImplementator. That method
 * keeps four maps in step: implementors per interface, one specification per interface, interfaces
 * per implementation, and one handler per implementation. takeService picks the first registered
 * implementor and draws an instance from its handler, returnService gives the instance back to
 * that handler, and doInvoke brackets a specification invocation with the two. At JVM shutdown,
 * each implementor's static onStop(LocalServices) is called if it declares one.
 */
package ca.pelvirex.service;

import ca.pelvirex.java.notify.Listener;
import ca.pelvirex.java.notify.MessageBus;
import ca.pelvirex.java.notify.event.Event;
import ca.pelvirex.java.reflect.ReflectionCache;
import ca.pelvirex.java.resource.Publish;
import ca.pelvirex.java.resource.ResourceValue;
import ca.pelvirex.java.scanner.ClassScanner;
import ca.pelvirex.java.shutdown.Deinitialized;
import ca.pelvirex.java.source.ClassSource;
import ca.pelvirex.java.spec.ServiceSpecification;
import ca.pelvirex.java.spec.SpecificationException;
import ca.pelvirex.java.spec.argument.SpecificationError;
import ca.pelvirex.java.util.StackUtil;
import ca.pelvirex.java.util.TextUtil;
import ca.pelvirex.security.Security;
import ca.pelvirex.security.permission.Permission;
import ca.pelvirex.security.user.User;

import java.io.FileNotFoundException;
import java.io.InvalidClassException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * <p>
 * Service manager for local services.
 * Loads the registered service classes and stores references to them.
 * </p>
 * <p>
 * Services are managed through the containing jar
 * by including the service interface and the implemented service class.
 * </p>
 *
 */
@Publish
public class LocalServices extends Services implements Listener, Deinitialized {

    /**
     * Not final, because the constructor reassigns it if it is still null.
     */
    private static Logger log = Logger.getLogger(LocalServices.class);

    /**
     * Both permissions are declared through Security once, when this class is initialised.
     */
    private final static Permission PERMISSION_VIEW = Security
            .declarePermission("view");

    public final static Permission PERM_EDIT = Security
            .declarePermission("edit");

    private static LocalServices instance = null;

    // Mapping between the service interfaces and implementing classes
    private final Map<Class<?>, List<Class<? extends Service>>> implementorsByServiceInterface = new HashMap<Class<?>, List<Class<? extends Service>>>();

    /**
     * Holds one specification per interface, created when that interface's first implementor is
     * added; getServiceSpecification reads it.
     */
    private final Map<Class<?>, ServiceSpecification> specificationByServiceInterface = new HashMap<Class<?>, ServiceSpecification>();

    /**
     * Reverse of implementorsByServiceInterface. doInvoke takes the first entry as the interface
     * of an implementation.
     */
    private final Map<Class<?>, List<Class<?>>> interfacesByServiceImplementation = new HashMap<Class<?>, List<Class<?>>>();

    /**
     * Holds the source of the first implementor only, used in the known-specifications listing.
     */
    private final Map<Class<?>, String> loadLocationByServiceInterface = new HashMap<Class<?>, String>();

    /**
     * Same specifications as specificationByServiceInterface, kept in the order they were added,
     * so getServiceSpecifications lists them in registration order.
     */
    private final List<ServiceSpecification> serviceInterfaceSpecs = new ArrayList<ServiceSpecification>();

    /**
     * Holds one handler per implementation class. returnService finds a handler by an instance's
     * exact runtime class, so only instances of registered classes can be given back.
     */
    private final Map<Class<?>, ServiceHandler> handlerByServiceImplementationClass = new HashMap<Class<?>, ServiceHandler>();

    /**
     * Holds the last error per interface from loadRegisteredServices; a later failure for the same
     * interface replaces an earlier one.
     */
    private final Map<Class<?>, Throwable> errsByIface = new HashMap<Class<?>, Throwable>();

    /**
     * Volatile so the unsynchronized read in getServiceSpecification sees a scan started by
     * another thread; it makes the class scan happen at most once.
     */
    private transient volatile boolean scanned = false;

    /**
     * You should use Services.getInstance() to get access to the local instance.
     */
    LocalServices() {
        // The static logger is restored here if it is null when an instance is built.
        if (LocalServices.log == null)
            LocalServices.log = Logger.getLogger(LocalServices.class);
        LocalServices.log.debug("Creating local service manager...");

    }

    /**
     * Services must be loaded before the hook is added, so the hook only ever sees a populated
     * registry.
     */
    @Override
    protected void doInit() throws Exception {
        this.loadRegisteredServices();
        // Each call of doInit adds another hook. Any Throwable from onShutDown is logged so the
        // hook thread ends quietly.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                this.onShutDown();
            } catch (final Throwable e) {
                LocalServices.log.warn("Error shutting down local services", e);
            }
        }));
    }

    /**
     * Assumes that the runtime has fully included all resources from the jar
     * during startup.
     */
    private void loadRegisteredServices() {
        // A failure in loadRegisteredValues itself lands in the outer catch and is only logged,
        // which leaves the registry empty.
        try {

            // Errors from an earlier load are dropped, so the summary below covers only this run.
            this.errsByIface.clear();
            // find all loaded registered services
            final List<ResourceValue> vals = ResourceValue
                    .loadRegisteredValues("Service");
            // Each value has its own try, so one bad class is logged and skipped while the rest
            // still load.
            for (final ResourceValue val : vals) {
                try {
                    final Class<?> svcClass = val
                            .getValueAsClass();

                    // Registration is driven by implementation classes; their interface is derived
                    // below.
                    if (svcClass.isInterface())
                        continue; // only load implementors

                    final Class<? extends Service> iface = this
                            .getServiceInterfaceFromImplementation(svcClass);
                    // Null means no direct interface extends Service, or the class has no @Publish
                    // annotation.
                    if (iface == null) {
                        LocalServices.log.warn("Could not discover interface for class: "
                                + svcClass.getName());
                        continue;
                    }
                    // Failures while adding are recorded under the interface as well as logged, so
                    // the summary below can list them with full stack traces.
                    try {
                        this.addServiceImplementator(iface, svcClass, val.src);
                    } catch (final Throwable e) {
                        LocalServices.log.warn(
                                "Error loading class: " + val.value
                                + ", skipping.", e);
                        this.errsByIface.put(iface, e);
                    }
                } catch (Throwable e) {
                    LocalServices.log.warn("Untracked error loading service class from resource value: " + val, e);
                }
            }

            // An empty registry logs the classpath to help find where service jars are missing.
            if (this.implementorsByServiceInterface.isEmpty()) {
                LocalServices.log.warn("\n---\n  No services registered on startup, even after scanning.\n  "
                                   + "Ensure jars containing services are in classpath or\n  "
                                   + "make sure services are properly defined and compiled classes are in\n  "
                                   + "build/ or build/java/.\n\n  "
                                   + "classpath:"
                                   + System.getProperty("java.class.path")
                                   + "---\n");
            } else {
                // The listing itself comes from toString and is printed to standard output, and
                // only when info logging is on.
                LocalServices.log.info("known services:");
                if (LocalServices.log.isInfoEnabled())
                    System.out.println(this);

                // Builds one "While loading:" block per failing interface.
                if (!this.errsByIface.isEmpty()) {
                    String msg = "Collected errors:\n";
                    for (final Class<?> c : this.errsByIface.keySet()) {
                        msg += "While loading: " +
                                c.getName() + "\n" +
                                StackUtil.getStackTrace(this.errsByIface
                                        .get(c)) + "\n\n";
                    }
                    LocalServices.log.warn(msg);
                }

            }

        } catch (final Exception e) {
            LocalServices.log.warn("Error scanning", e);
        }
    }

    private void cacheParamNames() {
        /*
         * Preload the names
         */
        for (Class<?> svcClass: this.implementorsByServiceInterface.keySet()) {
            try {
                ClassSource.parseSourceOf(svcClass);
            } catch (FileNotFoundException e) {
                LocalServices.log.warn("No source found for service class: " + svcClass.getName());
            } catch (Exception e) {
                LocalServices.log.warn("Error parsing service class", e);
            }
        }
    }

    /**
     * Builds the registry directly from the given classes, without reading resource values or
     * adding a shutdown hook. Classes with no resolvable published interface are skipped silently,
     * while exceptions from addServiceImplementator propagate to the caller.
     */
    public LocalServices(List<Class<? extends Service>> serviceClasses)
            throws InvalidClassException, SpecificationException {
        Class<? extends Service> currI;
        for (Iterator<Class<? extends Service>> i = serviceClasses
                .iterator(); i.hasNext();) {
            Class<?> curr = i.next();
            currI = this.getServiceInterfaceFromImplementation(curr);
            if (currI != null)
                this.addServiceImplementator(currI, curr);
        }
    }

    @Override
    public void onShutDown() throws Throwable {
        for (List<Class<? extends Service>> svcImpls : this.implementorsByServiceInterface
                .values()) {
            for (Class<? extends Service> serviceClass : svcImpls) {
                Method m = null;
                try {
                    // The lookup is for onStop taking exactly a LocalServices argument; a
                    // NoSuchMethodException only means the class has none.
                    m = ReflectionCache.getCache(serviceClass).getDeclaredMethod("onStop",
                            new Class[] { LocalServices.class });
                } catch (final NoSuchMethodException e) {
                    if (LocalServices.log.isDebugEnabled())
                        LocalServices.log.debug("No method: "
                                + serviceClass.getName()
                                + ".onStop(LocalServices).  Implement to do something on service shutdown");
                }
                if (m != null) {
                    try {
                        // Only static onStop methods are called. For a static method invoke
                        // ignores its first argument, so passing the class is harmless.
                        if (Modifier.isStatic(m.getModifiers())) {
                            LocalServices.log
                            .debug("De-Initializing service via: "
                                    + serviceClass.getName()
                                    + ".onStop(LocalServices)");
                            m.invoke(serviceClass, this);
                        } else
                            LocalServices.log
                            .warn("DEVELOPER: Found "
                                    + serviceClass.getName()
                                    + ".onStop(LocalServices)"
                                    + " but not calling as is not static.\nMake it static if it is to be called on service startup!");
                    } catch (final Throwable e) {
                        Throwable err = e;
                        // Reflection wraps errors thrown by onStop itself; unwrapping logs the
                        // method's own error rather than the wrapper.
                        if (e instanceof InvocationTargetException)
                            err = ((InvocationTargetException) e).getCause();
                        LocalServices.log
                        .warn("Error invoking "
                                + serviceClass.getName()
                                + ".onStop. Ignoring.", err);
                    }

                }
            }

        }
        super.finalize();

    }

    /**
     * Same as the three-argument form, but no load location is recorded for the interface.
     */
    public void addServiceImplementator(Class<? extends Service> serviceInterface, Class<?> serviceClass)
            throws SpecificationException, InvalidClassException {
        this.addServiceImplementator(serviceInterface, serviceClass, null);
    }

    public void addServiceImplementator(Class<? extends Service> serviceInterface,
            Class<?> serviceClass, String src)
            throws SpecificationException, InvalidClassException {
        LocalServices.log.debug("adding service\n  interface:"
                + (serviceInterface == null ? null : serviceInterface.getName()) + "\n  impl:"
                + serviceClass.getName());
        if (serviceInterface == null) {
            LocalServices.log.warn("Null service interface for: "
                    + serviceClass.getName());
            return;
        }

        if (!serviceInterface.isAnnotationPresent(Publish.class)) {
            LocalServices.log.warn("Skipped service: "
                    + serviceInterface.getName()
                    + " as it does not have a @Publish annotation.");
            return;
        }
        if (!serviceInterface.isInterface())
            throw new InvalidClassException(serviceInterface.getName()
                    + " was expected to be an interface");
        if (serviceClass.isInterface())
            throw new InvalidClassException(
                    serviceClass.getName()
                            + " was expected to be a class implementing the Service interface, not the interface itself (MyServiceImpl, not MyService)");

        List<Class<? extends Service>> implementors = this.implementorsByServiceInterface
                .get(serviceInterface);
        // The first implementor of an interface creates its list, its specification and its entry
        // in serviceInterfaceSpecs. The src given then becomes the interface's load location, and
        // src values given for later implementors are not stored.
        if (implementors == null) {
            implementors = new ArrayList<Class<? extends Service>>();
            this.implementorsByServiceInterface.put(serviceInterface,
                    implementors);

            final ServiceSpecification spec = new ServiceSpecification(
                    serviceInterface);
            this.specificationByServiceInterface.put(serviceInterface, spec);
            if (src != null)
                this.loadLocationByServiceInterface.put(serviceInterface, src);
            this.serviceInterfaceSpecs.add(spec);
        }

        // Adding the same class twice changes nothing, so its existing handler is kept.
        if (!implementors.contains(serviceClass)) {
            // Unchecked cast. Nothing here verifies that serviceClass implements serviceInterface.
            implementors.add((Class<? extends Service>) serviceClass);

            // create a handler for the implementor
            this.handlerByServiceImplementationClass.put(serviceClass,
                    new ServiceHandler(serviceClass));

            // map the implementor to the interface
            List<Class<?>> interfaces = this.interfacesByServiceImplementation
                    .get(serviceClass);
            // One implementation class may be registered under several interfaces, so this list
            // can grow.
            if (interfaces == null) {
                interfaces = new ArrayList<Class<?>>();
                this.interfacesByServiceImplementation.put(serviceClass,
                        interfaces);
            }
            if (!interfaces.contains(serviceInterface))
                interfaces.add(serviceInterface);
            LocalServices.log.info("Added service class: "
                    + serviceClass.getName() + " as implementor of service: "
                    + serviceInterface.getName());
        }
    }

    /**
     * For a class, walks it and then its superclasses, testing only each level's directly declared
     * interfaces that eventually extend Service, and stops at the first one with a stored
     * specification. For example, FooImpl extends Base, where Base implements FooService:
     * FooImpl's own interfaces are tried first, then Base's, giving FooService's specification.
     * For an interface, the lookup is direct. A miss triggers the one-time class scan, and a
     * further miss builds a new specification for forClass.
     */
    @Override
    public ServiceSpecification getServiceSpecification(
            final Class<? extends Service> forClass) throws SpecificationException {
        ServiceSpecification spec = null;
        if (!forClass.isInterface()) {
            Class<?> currImpl = forClass;
            // The loop ends at the first match, or once getSuperclass returns null past the root
            // class.
            while (currImpl != null && spec == null) {
                final Class[] interfaces = currImpl.getInterfaces();
                for (int i = 0; i < interfaces.length; i++) {
                    final Class<?> curr = interfaces[i];
                    if (ReflectionCache.getCache((curr)).eventuallyImplements(
                            Service.class)) {
                        spec = this.specificationByServiceInterface
                                .get(curr);
                        if (spec != null)
                            break;
                    }
                }
                currImpl = currImpl.getSuperclass();
            }
        } else
            spec = this.specificationByServiceInterface.get(forClass);
        // Double-checked: the volatile read skips the lock once a scan has happened, and the
        // re-check inside the lock stops two threads that missed at the same time from both
        // scanning.
        if (spec == null && !this.scanned)
            synchronized (this) {
                // scan only once; if another caller already scanned, fall through
                if (!this.scanned) {
                    // Set before scanning, so a failed scan is not retried and the recursive
                    // lookup below cannot scan again.
                    this.scanned = true;
                    try {
                        new ClassScanner().scan();
                    } catch (final Exception e) {
                        LocalServices.log
                        .warn("Error scanning classes.  Hopefully won't affect access to: "
                                + forClass.getName(), e);
                    }
                    // Retries the whole lookup after the scan. Because scanned is now true, this
                    // recursion goes at most one level deep.
                    return this.getServiceSpecification(forClass);
                }
            }
        // The specification built here is not stored in any map, so every such miss builds a fresh
        // one.
        if (spec == null) {
            if (forClass.getName().contains("WebDevelopment"))
                LocalServices.log.debug("break");
            spec = new ServiceSpecification(forClass);
        }
        if (spec == null) {
            final Throwable e = this.errsByIface
                    .get(forClass);
            if (e != null)
                throw new RuntimeException(
                        forClass.getName()
                        + " is not available, as there was an error during its loading.",
                        e);
            else {
                final TreeSet<String> sortedNames = new TreeSet<String>();
                String known = "\n";

                for (final Iterator<Class<?>> i = this.specificationByServiceInterface
                        .keySet().iterator(); i.hasNext();) {
                    final Class<?> svcIface = i.next();
                    final String loc = this.loadLocationByServiceInterface
                            .get(svcIface);
                    if (loc == null)
                        sortedNames.add(svcIface.getName());
                    else
                        sortedNames.add(TextUtil.pad(
                                svcIface.getName(), 30)
                                + " ("
                                + this.loadLocationByServiceInterface.get(svcIface)
                                + ")");
                }
                for (final String name : sortedNames)
                    known += "  " + name + "\n";
                LocalServices.log.warn("Known specifications:" + known);
                throw new SpecificationException("No such service: "
                        + forClass.getName()
                        + ".  If required, add the containing jar to the classpath.");
            }
        }
        // The permission is asserted on every lookup, including hits in the maps, so callers
        // without it are stopped here.
        final Permission perm = spec.getPermission();
        if (perm != null)
            perm.assertPermission();
        return spec;
    }


    /**
     * An interface with registered implementors resolves to the first one added. Anything else,
     * such as an implementation class passed by doInvoke, is used as the class itself. The
     * specification lookup runs first so that its permission is checked before any instance is
     * made.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <S extends Service> S takeService(final Class<S> serviceClassOrInterface) {
        Class<?> serviceClass = serviceClassOrInterface;
        List<Class<? extends Service>> implementors = this.implementorsByServiceInterface
                .get(serviceClassOrInterface);
        // Registration order decides which implementor is used; later implementors of the same
        // interface are never chosen here.
        if (implementors != null && !implementors.isEmpty()) {
            serviceClass = implementors.get(0);
        }
        try {
            final ServiceSpecification spec = this
                    .getServiceSpecification(serviceClassOrInterface);
            if (spec == null)
                throw new SpecificationError(
                        "Could not find specification for service: "
                                + serviceClassOrInterface.getName());
            final Permission perm = spec.getPermission();
            if (perm != null)
                perm.assertPermission();
            ServiceHandler handler = this.handlerByServiceImplementationClass
                    .get(serviceClass);
            // Falls back to a conventionally named class; for example, a.b.FooService with no
            // handler tries a.b.FooServiceImpl. The handler made here is not stored, so
            // returnService cannot find it later.
            if (handler == null) {
                // fall back to a conventionally named implementation class
                final String implName = serviceClass.getName() + "Impl";
                try {
                    final Class<?> implClass = Class.forName(implName);
                    handler = new ServiceHandler(
                            implClass);
                } catch (final ClassNotFoundException e) {
                    throw new ServiceClassException(
                            "Could not find service implementation for: "
                            + serviceClass.getName()
                            + ".  Ensure service is registered in a jar and jar is on classpath.");

                } catch (final InvalidClassException e) {
                    // Here the handler stays null, so the else branch below throws
                    // ServiceClassException.
                    LocalServices.log
                    .warn("Error loading impl class not in jar");
                }
            }
            if (handler != null)
                try {
                    return (S) handler
                            .takeInstance();
                } catch (final InstantiationException e) {
                    throw new RuntimeException("Error instantiating: "
                            + serviceClass, e);
                }
            else
                throw new ServiceClassException(
                        "Could not find service handler for: "
                                + serviceClass.getName());
        } catch (final SpecificationException e) {
            // Rethrown as SpecificationError, with the requested class named in the message.
            throw new SpecificationError("error taking: " +
                    serviceClassOrInterface, e);
        }
    }

    /**
     * The handler is found by the instance's exact runtime class. An instance of an unregistered
     * class, including one from the Impl fallback in takeService, is logged and not returned.
     */
    @Override
    public void returnService(final Service serviceInstance) {
        try {
            this
            .getHandler(serviceInstance.getClass())
            .returnInstance(serviceInstance);
        } catch (final IllegalArgumentException e) {
            LocalServices.log
            .warn("Tried to return a service of unknown type: "
                    + serviceInstance.getClass().getName());
        }
    }

    /**
     * Returns the registry's own list, not a copy, or null when the interface has no implementors.
     */
    @Override
    public List<Class<? extends Service>> listServiceClassesImplementing(
            final Class<?> serviceInterface) {
        return this.implementorsByServiceInterface.get(serviceInterface);
    }

    /**
     * Exits with 0 once Services.getInstance() returns, and with -1 if it throws.
     */
    public static void main(final String[] args) {
        try {
            Services.getInstance();
            System.exit(0);
        } catch (final Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * Sorting by interface name through the TreeMap gives stable output, one "Iface -> Impl" line
     * per implementor, for example "a.FooService -> a.FooServiceImpl".
     */
    @Override
    public String toString() {
        String result = "";
        final Map<String, Class<?>> ordered = new TreeMap<String, Class<?>>();
        for (final Class<?> curr : this.implementorsByServiceInterface.keySet())
            ordered.put(curr.getName(), curr);

        for (final Class<?> serviceInterface : ordered.values())
            for (final Class<? extends Service> implementor : this.implementorsByServiceInterface
                    .get(serviceInterface))
                result += serviceInterface.getName() + " -> "
                        + implementor.getName() + "\n";
        return result;
    }

    /**
     * Uses whichever class called this method as the service class. Through getCallingClass,
     * getStackClass(2) and getStackClass(loader, 3), it reads stack index 5: getStackTrace, the
     * two getStackClass frames, getCallingClass, this method, and then the caller.
     */
    public static Object invokeThisService(Object params)
            throws IllegalArgumentException, IllegalAccessException,
            InstantiationException, Throwable {
        return ((LocalServices) getInstance())
                .doInvoke((Class<? extends Service>) LocalServices.getCallingClass(), params);
    }

    /**
     * The interface comes from interfacesByServiceImplementation, or is the class itself when
     * unmapped. takeService is given the implementation class, so it finds that class's handler
     * directly. The finally block hands the instance back even when invoke throws.
     */
    private Object doInvoke(Class<? extends Service> serviceClass,
            Object params) throws IllegalArgumentException, IllegalAccessException,
            InstantiationException, Throwable {
        Class<?> serviceInterface = serviceClass;
        final List<Class<?>> interfaces = this.interfacesByServiceImplementation
                .get(serviceClass);
        if (interfaces != null) {
            // With several interfaces only the first registered one is used, so invocation may run
            // against a different specification than expected.
            if (interfaces.size() > 1)
                LocalServices.log
                .warn("BUG multiple interfaces implemented by: "
                        + serviceClass.getName()
                        +
                        ".  Might be working with wrong one.");
            serviceInterface = interfaces.get(0);
        }
        final ServiceSpecification spec = this
                .getServiceSpecification((Class<? extends Service>) serviceInterface);
        final Service service = takeService(serviceClass);
        try {
            return spec.invoke(service, params);
        } finally {
            returnService(service);
        }
    }

    /**
     * Only the exact class is a key; superclasses and interfaces are not tried.
     */
    private ServiceHandler getHandler(final Class<?> serviceClass) throws IllegalArgumentException {
        final ServiceHandler handler = this.handlerByServiceImplementationClass
                .get(serviceClass);
        if (handler == null)
            throw new IllegalArgumentException(
                    "Could not find service handler for class: "
                            + serviceClass.getName());
        return handler;
    }

    /**
     * Explicit-class form of invokeThisService, which skips the stack lookup.
     */
    public static Object invoke(Class<? extends Service> serviceClass, Object source)
            throws SpecificationException, IllegalArgumentException,
            IllegalAccessException, InstantiationException, Throwable {
        return ((LocalServices) getInstance())
                .doInvoke(serviceClass, source);
    }

    private static Class<?> getCallingClass() {
        // Position 2 skips this method and invokeThisService, leaving the caller of
        // invokeThisService.
        return getStackClass(2);
    }

    public static Class<?> getStackClass(int position) {
        // Adds one for this method's own frame and resolves the class through the class loader
        // that loaded LocalServices.
        return getStackClass(LocalServices.class.getClassLoader(), position + 1);
    }

    /**
     * Position 0 means the class that called this method; the extra 2 skips getStackTrace and this
     * method. Both stack traces are taken inside this method, so the frame marked "*" in the debug
     * listing is the one chosen below. A class the loader cannot find is rethrown as
     * RuntimeException.
     */
    public static Class<?> getStackClass(ClassLoader loader, int position) {
        if (LocalServices.log.isDebugEnabled()) {
            String msg = "";
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            for (int i = 0; i < trace.length; i++) {
                msg += "  " + ((i == position + 2) ? "*" : "") + trace[i].getClassName();
                if (i + 1 < trace.length) {
                    msg += "\n";
                }
            }
            log.debug("Choosing stack class:\n" + msg);
        }
        final String named = Thread.currentThread().getStackTrace()[position + 2]
                .getClassName();
        try {
            return loader.loadClass(named);
        } catch (final ClassNotFoundException e) {
            throw new RuntimeException("Error getting declaring class: " + named,
                    e);
        }

    }

    public static boolean isPublished(Class<?> serviceClass) {
        return serviceClass.isAnnotationPresent(Publish.class)
                && serviceClass.getAnnotation(Publish.class).value();
    }

    public Class<? extends Service> getServiceInterfaceFromImplementation(
            final Class<?> serviceClass) {
        Class<?> curr = serviceClass;
        while (curr != null && !curr.equals(Object.class)) {
            final Class<?>[] interfaces = curr.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                Class<?> currI = interfaces[i];
                while (currI != null && !currI.equals(Object.class)
                        && !currI.equals(Service.class)) {
                    if (Service.class.isAssignableFrom(currI))
                        // now we know currI is a service interface
                        try {
                            LocalServices.log.debug(serviceClass.getName()
                                    + " extends " + Service.class.getName());

                            // only include if published
                            if (serviceClass.isAnnotationPresent(Publish.class))
                                return (Class<? extends Service>) currI;
                            else
                                LocalServices.log.warn("Skipping service: "
                                        + serviceClass.getName()
                                        +
                                        " as it has no Publish annotation.  Add annotation to publish.");

                        } catch (final Exception e) {
                            throw new RuntimeException("Error adding: "
                                    + serviceClass.getName() + " as a: "
                                    + currI.getName(), e);
                        }
                    currI = currI.getSuperclass();
                }
            }

            curr = curr.getSuperclass();

        }
        return null;
    }

    /**
     * Forwards every event to the MessageBus with its original notifier and never reports it as
     * handled.
     */
    @Override
    public boolean onEvent(Object notifier, final Event event) {
        MessageBus.notify(notifier, event);
        return false;
    }

    /**
     * Keeps a specification when it has no permission or the current user holds its permission,
     * preserving registration order.
     */
    @Override
    public List<ServiceSpecification> getServiceSpecifications() {
        final User u = Security.getCurrentUser();
        final List<ServiceSpecification> specs = new ArrayList<ServiceSpecification>();
        for (final ServiceSpecification curr : this.serviceInterfaceSpecs) {
            final Permission perm = curr.getPermission();
            if (perm == null || u.hasPermission(perm))
                specs.add(curr);
        }
        return specs;
    }

    /**
     * Answers from the instance returned by Services.getInstance(), cast to LocalServices, rather
     * than from this object.
     */
    @Override
    public List<ServiceSpecification> listServices() {
        return ((LocalServices) Services.getInstance())
                .getServiceSpecifications();
    }

}

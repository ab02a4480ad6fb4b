/*
 * Describes a Service class as a set of named arguments and invocable method specifications. The
 * constructor sets the service permission, loads javadoc, turns non-transient fields into
 * arguments, and builds a ServiceMethodSpecification for each non-static method of the class, its
 * superclasses and their interfaces, keyed by signature. invoke builds a ServiceContext from
 * ServiceInput parameters, picks the method from the method or exec argument, checks the current
 * user's permission, and delegates. Javadoc must be loaded before method introspection, because
 * each method spec reads it in its constructor.
 */
package ca.pelvirex.java.spec;

import ca.pelvirex.java.annotations.AddMethod;
import ca.pelvirex.java.annotations.Description;
import ca.pelvirex.java.annotations.GetMethod;
import ca.pelvirex.java.annotations.Required;
import ca.pelvirex.java.annotations.xml.XMLNodeName;
import ca.pelvirex.java.javadoc.ClassInfo;
import ca.pelvirex.java.javadoc.RuntimeDocManager;
import ca.pelvirex.java.mapping.MapTo;
import ca.pelvirex.java.reflect.ReflectionCache;
import ca.pelvirex.java.spec.argument.Argument;
import ca.pelvirex.java.spec.argument.ArgumentSpecification;
import ca.pelvirex.security.PermissionDeniedException;
import ca.pelvirex.security.Security;
import ca.pelvirex.security.permission.Permission;
import ca.pelvirex.security.spec.SecureMethodSpecification;
import ca.pelvirex.security.user.User;
import ca.pelvirex.service.Service;
import ca.pelvirex.service.ServiceInput;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

@MapTo.XMLMapTo("service")
public class ServiceSpecification extends ArgumentSpecification {

	private static final Logger log = Logger.getLogger(ServiceSpecification.class);

	/**
	 * Transient fields are not part of the mapped state; setName restores serviceClass from the
	 * class name.
	 */
	private transient Class<? extends Service> serviceClass;

	private transient Argument methodArgument;

	/**
	 * The annotations name getMethodSpecs and addMethodSpec as the accessor pair for this list,
	 * under element name method.
	 */
	@GetMethod("getMethodSpecs")
	@AddMethod("addMethodSpec")
	@XMLNodeName("method")
	private final List<SecureMethodSpecification> methodSpecs 
	= new ArrayList<SecureMethodSpecification>();

	/**
	 * Maps full signatures, and simple signatures when unambiguous, to specs; being a TreeMap, it
	 * iterates in sorted key order, which getMethodSpec uses to pick the default.
	 */
	private transient Map<String, SecureMethodSpecification> methodSpecificationBySig = new TreeMap<String, SecureMethodSpecification>();

	private MethodSpecification defaultMethodSpec;

	private Permission permission;
	
	/**
	 * After construction this holds a copy without method entries; per-method javadoc lives in
	 * each ServiceMethodSpecification.
	 */
	private ClassInfo javadoc;

	protected ServiceSpecification() {
		super();
	}

	public ServiceSpecification(Class<? extends Service> inClass) throws SpecificationException {
		super(inClass.getName(), inClass.isAnnotationPresent(Description.class) ? inClass.getAnnotation(Description.class).value() : null);
		this.serviceClass = inClass;
		this.methodArgument = specArg( new String[]{"method", "exec"}, 
					"Method to call, if not specified the default method (first declared) will be called", "");
		
		// Security handling
		
		if(inClass.isAnnotationPresent(Permission.RequiresPermission.class)){
			String permName = inClass.getAnnotation(Permission.RequiresPermission.class).value();
			permission = Security.declarePermission(this.serviceClass, permName);
		} else if (!inClass.isAnnotationPresent(Permission.AnonymousAccess.class)){
			boolean invokePerm = true;
			Method[] mtds = inClass.getDeclaredMethods();
			for (Method curr : mtds) {
				if (curr.isAnnotationPresent(Permission.AnonymousAccess.class)) {
					// check if any method has AnonymousAccess
					invokePerm = false;
					break;
				}
			}
				
			if(invokePerm)
				permission = Security.declarePermission(this.serviceClass, "invoke");
		}
		
		// load javadoc
		Class<?>[] interfaces = inClass.getInterfaces();
		// Javadoc is loaded only when a directly implemented interface eventually extends Service,
		// and the loop stops at the first such interface. Since getClassInfo returns an empty
		// ClassInfo rather than null, javadoc is non-null whenever such an interface exists.
		for(int i=0; i< interfaces.length; i++){
			Class<?> inter = interfaces[i];
			if(!ReflectionCache.getCache(inter).eventuallyExtends(Service.class))
				continue;
			// only load javadoc if an implemented interface extends Service
			javadoc  = RuntimeDocManager.getClassInfo(inClass.getName());
			if(javadoc != null)
				log.debug("Read javadoc info for service: "+inClass.getName());
			break;
		}
		
		
		// Method specs read the full javadoc method list through getJavadocInfo here, so the list
		// must be cleared only afterwards.
		introspectServiceFields();
		introspectServiceMethods();
		
		if(javadoc != null){
			// keep a copy without the method entries
			javadoc = javadoc.copy();
			javadoc.methods.clear();
		}
	}

	public ClassInfo getJavadocInfo() {
		return javadoc;
	}

	/**
	 * Returns a new list holding only the specs the current user may see; specs without a
	 * permission are always included.
	 */
	public List<MethodSpecification> getMethodSpecs() {
		User u = Security.getCurrentUser();

		ArrayList<MethodSpecification> mspecs = new ArrayList<MethodSpecification>();

		for (SecureMethodSpecification mspec : methodSpecs) {
			Permission perm = mspec.getPermission();
			if (perm != null && !u.hasPermission(perm))
				continue;

			mspecs.add(mspec);
		}
		return mspecs;
	}

	/**
	 * Resolves serviceClass from the name through this class's loader; an unknown name fails with
	 * RuntimeException.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);

		try {
			this.serviceClass = (Class<? extends Service>) getClass().getClassLoader().loadClass(name);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Could not resolve class by name:" + name);
		}
	}

	public Class<? extends Service> getServiceClass() {
		return serviceClass;
	}

	public String getServiceClassAsString() {
		return serviceClass.getName();
	}

	private void introspectServiceFields() throws SpecificationException {
		Field[] fields = serviceClass.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {

			Field curr = fields[i];
			int mod = curr.getModifiers();

			if (Modifier.isTransient(mod)) {
				log.debug("Skipped transient field: " + curr.getName());
				continue;
			}
			
			String desc = curr.isAnnotationPresent(Description.class) ? curr.getAnnotation(Description.class).value() : null;
			boolean required = curr.isAnnotationPresent(Required.class) ? curr.getAnnotation(Required.class).value() : false;
			
			Argument arg = specArg( curr.getName(), desc, curr.getType());
			if(!required)arg.setIsOptional();
			log.debug("Added field specification: " + curr.getName());
		}
	}

	/**
	 * Climbs from the service class through each superclass and visits each class's direct
	 * interfaces. A method seen twice, such as one declared in an interface and its
	 * implementation, produces a duplicate signature that addMethodSpec ignores.
	 */
	private void introspectServiceMethods() throws SpecificationException {
		Class<?> currClass = serviceClass;
		while (currClass != null) {
			introspectMethodsForClass(currClass);
			// introspect interfaces to catch methods declared in the
			// service_spec
			for (Class<?> i : currClass.getInterfaces()) {
				introspectMethodsForClass(i);
			}
			currClass = currClass.getSuperclass();
		}
	}

	private void introspectMethodsForClass(Class<?> currClass) throws SpecificationException {
		Method[] methods;
		try {
			// getDeclaredMethods fails when a parameter or return type cannot be loaded; the error
			// is logged with hints and rethrown.
			methods = currClass.getDeclaredMethods();
		} catch (NoClassDefFoundError e) {
			log.error("NoClassDefFound loading methods for class: " + currClass.getName() + ".\n"
					+ "Probably a problem in the class heirarchy of a method parameter or returned value\n"
					+ "Possible fixes include:\n" + "\t- add missing ancestor class to the classpath\n"
					+ "\t- fix old class in library jar which refers to non-existing class.");
			throw e;
		}
		for (int i = 0; i < methods.length; i++) {
			Method curr = methods[i];
			int mod = curr.getModifiers();

			if (Modifier.isStatic(mod)) {
				log.info("Skipped static method: " + currClass.getName() + "." + curr.getName());
				continue;
			}

			// ensure permission is resolvable before declaring it.
			if(curr.isAnnotationPresent(Permission.RequiresPermission.class)){
				String permName = curr.getAnnotation(Permission.RequiresPermission.class).value();
				if(!permName.contains("."))
					permName = this.serviceClass.getName()+"."+permName;
				SecureMethodSpecification.resolvePermission(permName);
			}
			
			SecureMethodSpecification mSpec = new ServiceMethodSpecification(this,curr);
			
			addMethodSpec(mSpec);
		}

	}

	/**
	 * Registers a spec once per full signature; a spec without a Method gets one looked up by name
	 * on the service class.
	 */
	public void addMethodSpec(SecureMethodSpecification methodSpecification) {

		if (methodSpecification.method == null) {
			try {
				methodSpecification.method = ReflectionCache.getCache(serviceClass).getMethod(methodSpecification.getName());
			} catch (Exception e) {
				throw new RuntimeException("Error late instantiating method", e);
			}
		}
		String sig = methodSpecification.getSignature();
		if (!methodSpecificationBySig.containsKey(sig)) {
			methodSpecificationBySig.put(sig, methodSpecification);
			methodSpecs.add(methodSpecification);
			
			// also can be called by short name
			String simple = methodSpecification.getSimpleSignature();
			// The simple signature becomes an extra key only while no other spec shares it. When
			// two specs share one, the first adds the alias and the second removes it, leaving
			// both reachable only by full signature.
			if (!sig.equals(simple)) {
				
				// dont overwrite long named signatures with short ones
				if (methodSpecificationBySig.containsKey(simple)) {
					// if same signature found use long form only
					methodSpecificationBySig.remove(simple);
				} else if (methodSpecs.stream().noneMatch(m -> m != methodSpecification && simple.equals(m.getSimpleSignature()))) {
					methodSpecificationBySig.put(simple, methodSpecification);
				}
			}
			log.debug("Added service method: " + methodSpecification.getSignature());
		}
	}

	/**
	 * params must be a ServiceInput; the same context is used for choosing the method and for
	 * invoking it.
	 */
	public Object invoke(Service service, Object params) throws IllegalArgumentException, IllegalAccessException, Throwable {
		ServiceContext ctx = createServiceContext(params);

		return getMethodSpec(ctx).invoke(service, ctx);
	}

	private MethodSpecification getMethodSpec(ServiceContext ctx) throws IllegalArgumentException{
		// Without a method argument, the spec under the first key in sorted order is used; an
		// empty map makes next throw NoSuchElementException.
		if (!methodArgument.isProvided(ctx))
			return methodSpecificationBySig.values().iterator().next();

		return getMethodSpecBySig(methodArgument.getValueAsString(ctx));
	}

	/**
	 * Each ServiceInput parameter is copied as a string, defaulting to null.
	 */
	public ServiceContext createServiceContext(Object params) {
		ServiceContext ctx = new ServiceContext();
		ServiceInput input = (ServiceInput) params;
		for (String name : input.getParamNames())
			ctx.setValue(name, input.getStringParam(name, null));
		return ctx;
	}

	public SecureMethodSpecification getMethodSpecBySig(String methodSig) throws IllegalArgumentException {

		// The map is transient, so it is recreated when absent.
		if (methodSpecificationBySig == null)
			methodSpecificationBySig = new TreeMap<String, SecureMethodSpecification>();

		SecureMethodSpecification spec = methodSpecificationBySig.get(methodSig);

		// In administrator context the spec is returned directly. Otherwise, if the user lacks the
		// spec's permission, the refusal is logged through Security.log and
		// PermissionDeniedException is thrown.
		if (spec != null) {
			// not bothered by security when backend is in administrator context
			if (Security.isAdministratorUser())
				return spec;

			User user = Security.getCurrentUser();

			Permission perm = spec.getPermission();
			
			
			if (perm != null && !user.hasPermission(perm)) {
				Security.log(new StringBuilder(
						"Permission denied getting service method.").append(
						"\nservice: ").append(this.serviceClass.getName())
						.append("\n").append("method: ").append(methodSig)
						.append("\n").append("permission: ").append(perm)
						.append("\n").append("user: ").append(user.getName())
						.toString());

				throw new PermissionDeniedException(perm.toString());
			}

			return spec;

		} else {

			// An unknown signature throws IllegalArgumentException; only administrators see the
			// known keys in the message.
			String msg = "Could not find service method: " + serviceClass.getName() + "." + methodSig;

			if (Security.isAdministratorUser()) {

				String knownSigs = "";
				for (Iterator<String> i = methodSpecificationBySig.keySet().iterator(); i.hasNext();) {
					String sig = i.next();
					knownSigs += sig + "\n";
				}
				msg += "\nknown method sigs: \n" + knownSigs;
			}

			throw new IllegalArgumentException(msg);
		}
	}

	public MethodSpecification getMethodSpecByMethod(Method method) {
		// Builds the full signature from name and parameter types, so the lookup follows the same
		// permission rules as getMethodSpecBySig.
		String sig = MethodSpecification.createSignature(
				method.getName(), method.getParameterTypes());
		return getMethodSpecBySig(sig);
	}

	public MethodSpecification getDefaultMethodSpec() {
		return this.defaultMethodSpec;
	}

	public Permission getPermission() {
		return permission;
	}

	public boolean requiresPermission() {
		return this.permission != null;
	}

	public void assertPermission() {
		// With no service permission there is nothing to check; otherwise the permission's own
		// assertPermission decides.
		if (this.permission == null)
			return;
		permission.assertPermission();
	}

}

// Stand-in for the maker's base library, which no registry serves: the specification of a method: one argument per parameter, named as the parameter.
package ca.pelvirex.java.spec;

import ca.pelvirex.java.spec.argument.Argument;
import ca.pelvirex.java.spec.argument.ArgumentContext;
import ca.pelvirex.java.spec.argument.ArgumentSpecification;
import ca.pelvirex.java.spec.argument.SpecificationError;
import ca.pelvirex.java.annotations.xml.XMLNodeType;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.List;

import org.apache.log4j.Logger;

public class MethodSpecification extends ArgumentSpecification {

	protected static final Logger log = Logger.getLogger(MethodSpecification.class);

	protected transient Method method;

	@XMLNodeType("attribute")
	private String signature;

	public MethodSpecification() {
	}

	public MethodSpecification(Method method) {
		super(method.getName(), null);
		this.method = method;
		for (Parameter p : method.getParameters())
			specArg(p.getName(), null, p.getType());
	}

	public String getSignature() {
		if (signature == null && method != null)
			signature = createSignature(method.getName(), method.getParameterTypes());
		return signature;
	}

	public String getSimpleSignature() {
		return getName();
	}

	/** "name(T1,T2)" with qualified type names, primitives written as their wrapper. */
	public static String createSignature(String name, Class<?>[] types) {
		String sig = name + "(";
		for (int i = 0; i < types.length; i++)
			sig += (i > 0 ? "," : "") + MethodType.methodType(types[i]).wrap().returnType().getTypeName();
		return sig + ")";
	}

	/** Calls the method with each argument's value from the context, rethrowing its own exception. */
	public Object invoke(Object target, ArgumentContext ctx) throws Throwable {
		List<Argument> args = getArguments();
		Class<?>[] types = method.getParameterTypes();
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			values[i] = args.get(i).getValue(ctx);
			if (values[i] == null && types[i].isPrimitive())
				throw new SpecificationError("Missing argument: " + args.get(i).getNames().get(0) + " of: " + getSignature());
		}
		try {
			return method.invoke(target, values);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}

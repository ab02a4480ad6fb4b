/*
 * Specification of one service method. On construction it looks up the method's javadoc in the
 * owning ServiceSpecification by signature and adds each javadoc parameter name to the matching
 * argument's names. The found MethodInfo stays available through getJavadocInfo.
 */
package ca.pelvirex.java.spec;

import ca.pelvirex.java.javadoc.ClassInfo;
import ca.pelvirex.java.javadoc.MethodInfo;
import ca.pelvirex.java.javadoc.ParameterInfo;
import ca.pelvirex.java.mapping.MapTo;
import ca.pelvirex.java.spec.argument.Argument;
import ca.pelvirex.security.spec.SecureMethodSpecification;

import java.lang.reflect.Method;
import java.util.List;

@MapTo.XMLMapTo("method")
public class ServiceMethodSpecification extends SecureMethodSpecification {

	/**
	 * Extracted javadoc information
	 */
	private MethodInfo  methodInfo;
	

	public ServiceMethodSpecification() {
		super();
	}
	
	public ServiceMethodSpecification(ServiceSpecification inService, Method curr) throws SpecificationException {
		super(curr);
		
		if (curr.getName().contains("TaskLog")) // TODO: debug
			log.debug("break");

		

		ClassInfo javadoc = inService.getJavadocInfo();

		// Without javadoc, or without a matching signature, methodInfo stays null and the argument
		// names are left as they are.
		if (javadoc != null) {
			methodInfo = javadoc.getMethodBySignature(getSignature());

			if (methodInfo != null) {
				List<Argument> sParams = this.getArguments();
				List<ParameterInfo> jParams = methodInfo.params;

				// Names are paired by position, so they are applied only when both lists have the
				// same length. A javadoc name not already present goes first; for example, names
				// [x] become [count, x].
				if (sParams.size() != jParams.size()) {
					log.warn("Expected spec and javadoc parameters to be of equal size for: "
							+ inService.getServiceClassAsString()
							+ "."
							+ getName() + ".  Skipping javadoc names.");
				} else {
					for (int j = 0; j < jParams.size(); j++) {
						List<String> names = sParams.get(j).getNames();
						String jName = jParams.get(j).name;

						if (!names.contains(jName))
							names.add(0, jName);
					}
				}

			}
		}

	}
	
	public MethodInfo getJavadocInfo() {
		return methodInfo;
	}
	
	
}

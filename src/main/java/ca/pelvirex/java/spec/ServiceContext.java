/*
 * Argument context for one service call, filled by ServiceSpecification.createServiceContext.
 */
package ca.pelvirex.java.spec;

import ca.pelvirex.java.spec.argument.ArgumentContext;

public class ServiceContext extends ArgumentContext {
	
	
}

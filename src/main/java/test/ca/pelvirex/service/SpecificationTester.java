/*
 * Builds a ServiceSpecification by reflection over ServiceService, prints how many method
 * specifications it found, then writes the whole specification to standard output through
 * ClassTransformer.
 */
package test.ca.pelvirex.service;

import ca.pelvirex.java.log.LogManager;
import ca.pelvirex.java.spec.ServiceSpecification;
import ca.pelvirex.service.ServiceService;
import ca.pelvirex.xml.io.ClassTransformer;

import org.apache.log4j.Logger;

/**
 * Dumps out the specification for ServiceService, based on
 * a reflexive ServiceSpecification.
 *
 */
public class SpecificationTester {

	final static Logger log = LogManager.declareLogger();
	
	public static void main(String[] params) {
		try {
			ServiceSpecification spec = new ServiceSpecification(ServiceService.class);
			// The count comes from the same spec object serialized below, so both outputs agree.
			System.out.println("there are: "+spec.getMethodSpecs().size()+" methods");
			new ClassTransformer(spec).to(System.out);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Builds the specification of TestService from the local registry and writes it to standard output
 * through ClassTransformer, printing any failure's stack trace.
 */
package test.ca.pelvirex.service;

import ca.pelvirex.java.spec.ServiceSpecification;
import ca.pelvirex.service.LocalServices;
import ca.pelvirex.xml.io.ClassTransformer;

/**
 * Tests Methods are ok with services.
 *
 */
public class ServiceTester {
	public static void main(String[] params) {
		try {
			ServiceSpecification spec = LocalServices.getInstance().getServiceSpecification(TestService.class);
			new ClassTransformer(spec).to(System.out);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}

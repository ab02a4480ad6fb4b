package test.ca.pelvirex.service;

import ca.pelvirex.java.log.LogManager;
import ca.pelvirex.java.spec.ServiceSpecification;
import ca.pelvirex.service.Services;
import ca.pelvirex.xml.io.ClassTransformer;

import java.util.Iterator;
import java.util.List;

/**
 * Test class.  Dumps out all service specifications in registry.
 *
 */
public class ServiceDumper {
	
	/**
	 * Creates the ClassTransformer and dumps out the class spec.
	 * @param params
	 */
	public static void main(String[] params) {
		// Logging is loaded before the registry is touched.
		LogManager.loadLogging();
		Services mgr = Services.getInstance();
		List<ServiceSpecification> services = mgr.listServices();
		
		// An empty registry prints a message instead of any XML.
		if(!services.isEmpty()) {
			Iterator<ServiceSpecification> i = services.iterator();
			ServiceSpecification curr;
			while(i.hasNext()) {
				curr = i.next();
				try {
					new ClassTransformer(curr).to(System.out);
				} catch (Exception e) {
					e.printStackTrace();
					// The first failure ends the whole run with -1, and the remaining
					// specifications are not dumped.
					System.exit(-1);
				}
			}
		} else {
			System.out.println("No registered services were found.");
		}
	}
}

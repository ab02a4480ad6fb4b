/*
 * Command-line driver that picks one tutorial part from the first argument: run the plain service,
 * list service names, dump full specifications as XML, or call the secured service as a named
 * user. Each service use takes an instance and returns it in a finally block. main ends with
 * System.exit(0), so every part finishes its work before returning.
 */
package test.ca.pelvirex.service;

import ca.pelvirex.java.spec.ServiceSpecification;
import ca.pelvirex.java.throwable.ValidationException;
import ca.pelvirex.security.Security;
import ca.pelvirex.security.user.SecureThread;
import ca.pelvirex.security.user.User;
import ca.pelvirex.service.LocalServices;
import ca.pelvirex.service.Services;
import ca.pelvirex.xml.io.ClassTransformer;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Tutorial for secure service.  Breaks up tutorials into
 * various parts.
 * @see TutorialService
 * @see TutorialSecureService
 *
 */
public class Tutorial {
	
	/**
	 * Distribute execution based on parameters.
	 * Runs the tutorial part named by the first parameter.
	 */
	public static void main(String[] params) {
		// doHelp exits with -1, so params[0] is never read when no argument is given.
		if(params.length==0) doHelp();
		String param = params[0];
		if(param.equals("run")) doRun();
		else if(param.equals("query")) doQuery();
		else if(param.equals("queryFull")) doQueryFull();
		else if(param.equals("secure")) doSecure();
		else doHelp();
		// Also reached after unknown arguments only via doHelp, which has already exited with -1.
		System.exit(0);
	}
	
	private static void doHelp() {
		System.out.println("Usage: java "+Tutorial.class.getName()+" [run|query|queryFull|secure]");
		System.exit(-1);
	}
	
	/**
	 * Calls the TutorialService.getPeople*** methods.
	 */
	private static void doRun() {
		// The instance is returned in the finally below, even if a query throws.
		TutorialService svc = Services.takeAService(TutorialService.class);
		try {
			System.out.println("All people:");
			List<Person> people = svc.getPeople();
			for(Person p : people) {
				System.out.println("\t"+p);
			}
			System.out.println("People in Heresville:");
			people = svc.getPeopleInCity("Heresville");
			for(Person p : people) {
				System.out.println("\t"+p);
			}
			System.out.println("People in 180cm or over:");
			// The test is inclusive, so a person of exactly 180 cm is listed.
			people = svc.getPeopleOfHeight(180);
			for(Person p : people) {
				System.out.println("\t"+p);
			}
		} finally {
			LocalServices.returnAService(svc);
		}
	}
	
	/**
	 * Queries for services available.
	 */
	private static void doQuery() {
		List<ServiceSpecification> specs = LocalServices.getInstance().listServices();
		// A TreeSet both sorts the class names and drops duplicates.
		Set<String> ordered = new TreeSet<String>();
		for(ServiceSpecification spec : specs) {
			ordered.add(spec.getServiceClassAsString());
		}
		System.out.println("Known services:");
		for(String cname : ordered) {
			System.out.println("\t"+cname);
		}
	}
	
	/**
	 * Queries for services available, information partially contained
	 * in service class and not for command line.
	 * {@link ClassTransformer} is used to serialize to XML.
	 */
	private static void doQueryFull() {
		List<ServiceSpecification> specs = LocalServices.getInstance().listServices();
		String svcStr = "Known services:\n";
		svcStr+="<services>\n";
		for(ServiceSpecification spec : specs) {
			// Each specification is rendered as an XML fragment and appended between the
			// <services> tags.
			svcStr+="\n"+(new ClassTransformer(spec)).toString(true);
		}
		svcStr += "</services>";
		System.out.println(svcStr);
	}
	
	/**
	 * Secures service with security
	 */
	private static void doSecure() {
		try {
			// createUser can throw ValidationException, caught below together with interruption.
			User tutUser = Security.createUser("tutorial", "tutorial@mail.example");
			SecureThread secure = new SecureThread(tutUser, new Runnable() {
				public void run() {
					System.out.println("All people:");
					TutorialSecureService svc = Services.takeAService(TutorialSecureService.class);
					try {
						List<Person> people = svc.getPeople();
						for(Person p : people) {
							System.out.println("\t"+p);
						}
						System.out.println("People in 180cm or over:");
						people = svc.getPeopleOfHeight(180);
						for(Person p : people) {
							System.out.println("\t"+p);
						}
					} finally {
						LocalServices.returnAService(svc);
					}
				} 
			});
			secure.start();
			// join waits for the secure thread so main's System.exit does not cut its output
			// short.
			secure.join();
		} catch (ValidationException | InterruptedException ve) {
			ve.printStackTrace();
		}
	}
	
	
}

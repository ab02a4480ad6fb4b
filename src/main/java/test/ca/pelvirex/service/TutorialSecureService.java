package test.ca.pelvirex.service;

import ca.pelvirex.java.resource.Publish;
import ca.pelvirex.security.permission.Permission;
import ca.pelvirex.service.Service;

import java.util.List;

/**
 * Tutorial service, verifies user has permission to add
 * and delete people at the fine granularity.
 * @see Person
 *
 */
@Publish
@Permission.AnonymousAccess
public interface TutorialSecureService extends Service {
	
	/**
	 * Returns all people.
	 * @return
	 */
	@Permission.AnonymousAccess
	public List<Person> getPeople();
	
	/**
	 * Returns all people of a specific height.
	 */
	public List<Person> getPeopleOfHeight(int heightInCMs);
	
	/**
	 * Adds a person with attributes specified in the parameter list.
	 * @param heightInCMs
	 */
	@Permission.RequiresPermission("edit")
	public void addPerson(String firstName, String lastname, String address, String city, String postal, int heightInCMs);
	
	/**
	 * Removes a person from the data store.
	 * @param firstName First name of person.
	 * @param lastName Last name of person.
	 * @return Whether person was removed.
	 */
	@Permission.RequiresPermission("delete")
	public boolean deletePerson(String firstName, String lastName);
}

package test.ca.pelvirex.service;

import ca.pelvirex.java.resource.Publish;
import ca.pelvirex.service.Service;

import java.util.List;

/**
 * Tutorial service, has 3 methods which list people, or
 * people in a city or people of a given height specifically.
 *
 */
@Publish
public interface TutorialService extends Service {
	
	/**
	 * Returns all people.
	 * @return
	 */
	public List<Person> getPeople();
	
	/**
	 * Returns all people in given city.
	 */
	public List<Person> getPeopleInCity(String cityName);
	
	/**
	 * Returns all people of a specific height.
	 */
	public List<Person> getPeopleOfHeight(int heightInCMs);
}

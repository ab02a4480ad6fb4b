package test.ca.pelvirex.service;

import ca.pelvirex.java.resource.Publish;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for TutorialSecureService.
 * @see TutorialSecureService
 *
 */
@Publish
public class TutorialSecureServiceImpl implements TutorialSecureService {

	/**
	 * The list is static, so every instance shares it, and adds and deletes are visible to all of
	 * them.
	 */
	private static final List<Person> people = new ArrayList<Person>(); 
	static {
		Person alex = new Person("Alex", "Morrow", "36 End of Internet Cl.", "Noosphere", "T4C 4C4");
		alex.setHeightInCMs(185);
		people.add(alex);
		Person sam = new Person("Sam", "Keller", "420 Green Loop", "Sloquet Hotsprings", "T4C 0C0");
		sam.setHeightInCMs(175);
		people.add(sam);
		Person john = new Person("John", "Smith", "123 Here Cres.", "Heresville", "910222");
		john.setHeightInCMs(180);
		people.add(john);
		Person mary = new Person("Mary", "Smith", "123 Here Cres.", "Heresville", "910222");
		mary.setHeightInCMs(155);
		people.add(mary);
	}
	
	/** Returns all people. */
	public List<Person> getPeople() {
		// Returns the shared list itself, not a copy.
		return people;
	}

	/** Returns list of people with height equal to or greater than the given one in cms. */
	public List<Person> getPeopleOfHeight(int heightInCM) {
		List<Person> results = new ArrayList<Person>();
		for(Person curr : people) {
			// The bound is inclusive: 180 gives Alex at 185 cm and John at 180 cm.
			if(curr.getHeightInCMs()>=heightInCM) results.add(curr);
		}
		return results;
	}

	/** Removes a person from the data store. */
	public boolean deletePerson(String firstName, String lastName) {
		// Only the first person with a matching first and last name is removed.
		for(Person curr : people) {
			if(curr.getFirstName().equals(firstName) && curr.getLastName().equals(lastName)) {
				// Returning straight after remove() means the loop never advances past a modified
				// list.
				people.remove(curr);
				return true;
			}
		}
		return false;
	}

	/** Add a person with attributes specified in the parameter list. */
	public void addPerson(String firstName, String lastname,
			String address, String city, String postal, int heightInCMs) {
		// No check for an existing person of the same name, so duplicates can be added.
		Person p = new Person(firstName, lastname, address, city, postal);
		p.setHeightInCMs(heightInCMs);
		people.add(p);
	}
	
}

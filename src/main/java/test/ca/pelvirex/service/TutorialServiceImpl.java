/*
 * Serves a fixed in-memory list of four people, built once in the static initializer and read by
 * all three query methods. getPeople hands out that shared list itself, while the other two build
 * a fresh filtered list per call.
 */
package test.ca.pelvirex.service;

import ca.pelvirex.java.resource.Publish;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for TutorialService.
 *
 */
@Publish
public class TutorialServiceImpl implements TutorialService {

	private static final List<Person> people; 
	static {
		Person alex = new Person("Alex", "Morrow", "36 End of Internet Cl.", "Noosphere", "T4C 4C4");
		alex.setHeightInCMs(185);
		// The final field is assigned inside the static block, before the first add.
		people = new ArrayList<Person>();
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
	
	/**
	 * Returns all people.
	 */
	public List<Person> getPeople() {
		// The same list object is returned each time, so a caller's change to it is seen by every
		// later query.
		return people;
	}

	/**
	 * Returns all people in given city.
	 */
	public List<Person> getPeopleInCity(String cityName) {
		List<Person> results = new ArrayList<Person>();
		for(Person curr : people) {
			// Exact, case-sensitive match; a null or unknown city yields an empty list.
			if(curr.getCity().equals(cityName)) results.add(curr);
		}
		return results;
	}

	/** Returns list of people with height equal to or greater than the given one in cms. */
	public List<Person> getPeopleOfHeight(int heightInCM) {
		List<Person> results = new ArrayList<Person>();
		for(Person curr : people) {
			// Inclusive comparison: 180 keeps Alex (185) and John (180), and drops Sam (175) and
			// Mary (155).
			if(curr.getHeightInCMs()>=heightInCM) results.add(curr);
		}
		return results;
	}
	
}

/*
 * Holds one person's name, address, city and postal code, all fixed at construction, plus a height
 * that is the only field with a setter. toString joins them as "First Last, address, City postal
 * (N cm)".
 */
package test.ca.pelvirex.service;

/**
 * A person listed by the tutorial services.
 * @see TutorialService
 */
public class Person {

	private String firstName;
	private String lastName;
	private String address;
	private String city;
	private String postal;
	/**
	 * This is not a constructor argument, so it reads 0 until setHeightInCMs is called.
	 */
	private int heightInCMs;

	public Person(String firstName, String lastName, String address, String city, String postal) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.address = address;
		this.city = city;
		this.postal = postal;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCity() {
		return city;
	}

	public int getHeightInCMs() {
		return heightInCMs;
	}

	public void setHeightInCMs(int heightInCMs) {
		this.heightInCMs = heightInCMs;
	}

	@Override
	public String toString() {
		return firstName + " " + lastName + ", " + address + ", " + city + " " + postal + " (" + heightInCMs + " cm)";
	}
}

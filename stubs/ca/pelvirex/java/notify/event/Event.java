// Stand-in for the maker's base library, which no registry serves: an event carrying a message.
package ca.pelvirex.java.notify.event;

import java.io.Serializable;

public class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String message;

	public Event(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}

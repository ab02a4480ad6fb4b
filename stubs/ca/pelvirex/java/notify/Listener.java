// Stand-in for the maker's base library, which no registry serves: receives events from a notifier.
package ca.pelvirex.java.notify;

import ca.pelvirex.java.notify.event.Event;

public interface Listener {
	boolean onEvent(Object notifier, Event event);
}

// Stand-in for the maker's base library, which no registry serves: posts events; nothing subscribes here, so each event is logged.
package ca.pelvirex.java.notify;

import ca.pelvirex.java.notify.event.Event;

import org.apache.log4j.Logger;

public class MessageBus {

	private static final Logger log = Logger.getLogger(MessageBus.class);

	public static void notify(Object notifier, Event event) {
		log.info(notifier.getClass().getName() + ": " + event);
	}
}

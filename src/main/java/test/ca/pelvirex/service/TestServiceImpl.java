package test.ca.pelvirex.service;

import ca.pelvirex.java.notify.Listener;
import ca.pelvirex.java.notify.MessageBus;
import ca.pelvirex.java.notify.event.Event;
import ca.pelvirex.java.resource.Publish;
import ca.pelvirex.java.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test service implementation.
 *
 */
@Publish
public class TestServiceImpl implements TestService {
	private Listener listener;
	
	/**
	 * Creates a TestServiceImpl.
	 */
	protected TestServiceImpl() {
	}
	
	/**
	 * Echos 'toEcho' and returns it.  Posts an event to the MessageBus first.
	 */
	public String echo(String toEcho) throws MalformedURLException, IOException {
		// The event is posted before returning, whatever the caller does with the result.
		MessageBus.notify(this, new Event("Echoing: "+toEcho));
		return toEcho;
	}

	/**
	 * Returns a list holding the message the given number of times.
	 */
	public List<String> echo(String returnedMessage, int repeats) throws MalformedURLException, IOException {
		MessageBus.notify(this, new Event("Echoing: "+returnedMessage+" "+repeats+" times"));
		List<String> result = new ArrayList<String>();
		// A repeat count of zero or less gives an empty list.
		for(int i=0;i<repeats;i++) {
			result.add(returnedMessage);
		}
		return result;
	}

	/**
	 * Echos the listed message.
	 */
	public String secureEcho(String toEcho) {
		MessageBus.notify(this, new Event("Secure echoing: "+toEcho));
		return "Passed: "+toEcho;
	}

	/**
	 * Returns something.
	 */
	public String spew() {
		MessageBus.notify(this, new Event("spewing"));
		return "this is something";
	}

	/**
	 * Reads File messageFile, deletes it, and returns its contents.
	 */
	public String echo(File messageFile) throws IOException {
		// The contents are read in full before the delete.
		String msg = IOUtil.readFromFile(messageFile);
		// The result of delete() is ignored, so the contents are returned even if the file
		// remains.
		messageFile.delete();
		return msg;
	}
	

}

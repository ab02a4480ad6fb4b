package ca.pelvirex.service;

import ca.pelvirex.java.notify.Listener;
import ca.pelvirex.java.notify.event.Event;
import ca.pelvirex.repository.NoSuchObjectException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A simple listener implementation for listeners that are located on different machines.<br/>
 * <br/>
 * The class with the listener implementation in its VM should create one of these with
 * the remote URL.<br/>
 * <br/>
 * The remote class will then create a stub for the listener implementation,
 * and when an event occurs, it will run onEvent(event) on the original listener
 * object.
 */
public class ListenerStub implements Listener {

	private static final long serialVersionUID = 1L;
	private long id;
    private URL remoteURL;

    /**
     * For internal use in serialization
     */
    protected ListenerStub() {
    }

    private static final AtomicLong lastID = new AtomicLong();

    /**
     * The id is the creation time in milliseconds, moved past the last id given in this VM so
     * that no two stubs share it. It is the only field equals compares, so the URL plays no part
     * in equality.
     */
    public ListenerStub(URL urlForRemoteAccess) {
        this.id = lastID.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        this.remoteURL = urlForRemoteAccess;
    }

    public long getID() {
        return this.id;
    }

    @Override
    public String toString() {
        return "ListenerStub-" + this.id + " url: " + this.remoteURL;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !obj.getClass().equals(this.getClass()))
            return false;
        final ListenerStub that = (ListenerStub) obj;
        return that.id == this.id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.id);
    }


    /**
     * Opens a new connection for every event and sends this stub with the notifier as a string.
     * Every listed failure is printed and swallowed, and the result is always false.
     */
    public boolean onEvent(Object notifier, final Event event) {
        try {
            ServiceConnectionMethod conn;
            conn = ServiceConnectionManager.createConnectionFor(this.remoteURL);
            conn.sendEvent(this, "" + notifier, event);
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final NoSuchObjectException e) {
            e.printStackTrace();
        } catch (final InstantiationException e) {
            e.printStackTrace();
        } catch (ServiceInvocationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }
}

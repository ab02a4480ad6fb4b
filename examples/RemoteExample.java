// Example: plays the library's caller and the far side of remote services, with a loopback connection to this process's own local services.
// Run from the project root: java -cp "target/classes:target/lib/*" examples/RemoteExample.java
import ca.pelvirex.java.notify.Listener;
import ca.pelvirex.java.notify.event.Event;
import ca.pelvirex.java.source.ClassSource;
import ca.pelvirex.repository.NoSuchObjectException;
import ca.pelvirex.service.InvalidClassError;
import ca.pelvirex.service.ListenerStub;
import ca.pelvirex.service.RemoteServices;
import ca.pelvirex.service.Service;
import ca.pelvirex.service.ServiceConnectionManager;
import ca.pelvirex.service.ServiceConnectionMethod;
import ca.pelvirex.service.ServiceInvocationException;
import ca.pelvirex.service.Services;

import java.io.InvalidClassException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.TypeVariable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import test.ca.pelvirex.service.TutorialService;
import test.ca.pelvirex.service.TutorialServiceImpl;

/**
 * main registers the loopback connection class and then drives a RemoteServices through it. Each
 * call on a taken service becomes a "interface#method(types)" string that remoteExec matches back
 * to a method by reflection and runs on the local Services.
 */
public class RemoteExample {

	/** Stubs of this side's listeners, as the far side holds them. */
	static final List<ListenerStub> farSideSubscribers = new ArrayList<ListenerStub>();

	/** Accepts http://localhost/loopback URLs; the far side is this process's local services. */
	public static class LoopbackConnection extends ServiceConnectionMethod {
		/**
		 * Only the URL constructor sets this, and doGetRemoteAccessURL returns it unchanged, so an
		 * instance made with the no-argument constructor answers null.
		 */
		private URL url;

		public LoopbackConnection() {
		}

		public LoopbackConnection(URL url) {
			this.url = url;
		}

		public boolean accepts(URL url) {
			return url.getPath().equals("/loopback");
		}

		/** The far side: "interface#method(types)" called on the local Services or on a taken service. */
		public Object remoteExec(String url, Class<?> returnType, Map<String, Object> params)
				throws ServiceInvocationException, InvocationTargetException {
			try {
				// The interface name is everything before the first '#'. A URL without '#' gives
				// indexOf -1, and substring then throws StringIndexOutOfBoundsException, which
				// this method does not catch.
				Class<?> type = Class.forName(url.substring(0, url.indexOf('#')));
				for (Method m : type.getMethods())
					if (url.endsWith("#" + m.getName() + signature(m))) {
						// Calls on Services itself go to the singleton, and any other type is
						// taken as a service. asSubclass throws ClassCastException if the named
						// type is not a Service.
						Object target = type == Services.class ? Services.getInstance()
								: Services.takeAService(type.asSubclass(Service.class));
						// Arguments are passed in the map's iteration order. The generated
						// accessor fills a LinkedHashMap with a0, a1, ..., so that order is the
						// parameter order.
						return m.invoke(target, params.values().toArray());
					}
				throw new ServiceInvocationException("No such method: " + url);
			} catch (IllegalAccessException | ClassNotFoundException e) {
				throw new ServiceInvocationException("Could not call: " + url, e);
			}
		}

		/** An accessor class calling remoteExec for each abstract method of the interface or abstract class. */
		protected ClassSource createSource(String accessorName, Class<? extends Service> type) {
			// The accessor name is split at its last dot into package and simple name. A name
			// without a dot gives -1, and substring(0, -1) throws.
			int dot = accessorName.lastIndexOf('.');
			String src = "package " + accessorName.substring(0, dot) + ";\n"
					+ "public class " + accessorName.substring(dot + 1)
					+ (type.isInterface() ? " implements " : " extends ") + type.getName() + " {\n"
					+ "  private final ca.pelvirex.service.ServiceConnectionMethod conn;\n"
					+ "  public " + accessorName.substring(dot + 1) + "(ca.pelvirex.service.ServiceConnectionMethod conn) { this.conn = conn; }\n";
			for (Method m : type.getMethods()) {
				// getMethods also returns default, static and inherited concrete methods. Those
				// already have bodies, so only abstract ones are generated.
				if (!Modifier.isAbstract(m.getModifiers()))
					continue;
				String typeParams = "", params = "", puts = "";
				for (TypeVariable<Method> t : m.getTypeParameters())
					typeParams += (typeParams.isEmpty() ? "<" : ", ") + t.getName() + " extends " + t.getBounds()[0].getTypeName();
				for (int i = 0; i < m.getParameterCount(); i++) {
					// Parameters are named a0, a1, ... and put into the map under the same keys,
					// in the same order.
					params += (i > 0 ? ", " : "") + m.getGenericParameterTypes()[i].getTypeName() + " a" + i;
					puts += "    p.put(\"a" + i + "\", a" + i + ");\n";
				}
				String ret = m.getGenericReturnType().getTypeName();
				// The call string has the same form that remoteExec matches. The return class uses
				// the erased name, so int gives int.class.
				String call = "conn.remoteExec(\"" + type.getName() + "#" + m.getName() + signature(m) + "\", "
						+ m.getReturnType().getName() + ".class, p)";
				// A non-void result is cast from Object to the generic return type, which is why
				// unchecked warnings are suppressed. Any exception is rethrown wrapped in a
				// RuntimeException, so the generated methods need no throws clause.
				src += "  @SuppressWarnings(\"unchecked\")\n  public " + (typeParams.isEmpty() ? "" : typeParams + "> ") + ret + " "
						+ m.getName() + "(" + params + ") {\n"
						+ "    java.util.Map<String, Object> p = new java.util.LinkedHashMap<String, Object>();\n" + puts
						+ "    try {\n      " + (ret.equals("void") ? call : "return (" + ret + ") " + call) + ";\n"
						+ "    } catch (Exception e) {\n      throw new RuntimeException(e);\n    }\n  }\n";
			}
			return new ClassSource(accessorName, src + "}\n");
		}

		protected URL doGetRemoteAccessURL() {
			return url;
		}

		protected void doSubscribeToEvents(Listener listener) {
			// Each subscription adds one stub to the shared static list. main later sends events
			// through these stubs.
			farSideSubscribers.add(createListenerStub(listener));
		}

		protected void doUnsubscribe() {
			// This clears every stub at once, not just the stubs of one listener.
			farSideSubscribers.clear();
		}

		protected void doSendEvent(ListenerStub stub, Object notifier, Event event) {
			// The listener is looked up by the stub's ID and handed the notifier and the event.
			getListenerForStubKey(stub.getID()).onEvent(notifier, event);
		}
	}

	/**
	 * Builds "(" plus the erased parameter class names joined by "," plus ")". For example, two
	 * parameters give "(java.lang.String,java.lang.Integer)" and none gives "()". The length check
	 * is true once a first name follows the "(".
	 */
	static String signature(Method m) {
		String sig = "(";
		for (Class<?> t : m.getParameterTypes())
			sig += (sig.length() > 1 ? "," : "") + t.getName();
		return sig + ")";
	}

	public static void main(String[] args) throws Exception {
		// The manager gets this class before any connection is asked for. Further down, the
		// /elsewhere URL matches no registered class's accepts and is refused.
		ServiceConnectionManager.registerConnectionClass(LoopbackConnection.class);
		RemoteServices remote = new RemoteServices(new URL("http://localhost/loopback"));

		TutorialService svc = remote.takeService(TutorialService.class);
		System.out.println("People in Heresville: " + svc.getPeopleInCity("Heresville"));
		System.out.println("Remote services: " + remote.listServices().size());
		System.out.println("Remote specification: " + remote.getServiceSpecification(TutorialService.class).getName());

		try {
			// An implementation class, given instead of a service interface, is refused with
			// InvalidClassError. Only the first line of the message is printed.
			remote.takeService(TutorialServiceImpl.class);
		} catch (InvalidClassError e) {
			System.out.println("Refused a class: " + e.getMessage().split("\n")[0]);
		}
		try {
			ServiceConnectionManager.createConnectionFor(new URL("http://localhost/elsewhere"));
		} catch (NoSuchObjectException e) {
			System.out.println("Refused a URL: " + e.getMessage().replace("\n", " "));
		}
		try {
			// String is not a connection method class, so registering it is expected to throw
			// InvalidClassException.
			ServiceConnectionManager.registerConnectionClass(String.class);
		} catch (InvalidClassException e) {
			System.out.println("Refused a connection class: " + e.getMessage());
		}

		remote.subscribeToEvents((notifier, event) -> {
			System.out.println("Event: " + event + " from: " + notifier);
			return true;
		});
		// This plays the far side: each stub collected by doSubscribeToEvents is sent one event.
		for (ListenerStub stub : farSideSubscribers)
			stub.onEvent("the far side", new Event("people changed"));
		remote.unsubscribe();
	}
}

// Stand-in for the HTTP server that serves /svc/<class> to ServiceExec (not in this code): hands each call to LocalServices.invoke.
package standin;

import ca.pelvirex.service.LocalServices;
import ca.pelvirex.service.Service;
import ca.pelvirex.service.ServiceInput;
import ca.pelvirex.xml.io.ClassTransformer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * POST /svc/&lt;class&gt; with form fields: the fields, as sent, are the ServiceInput of
 * LocalServices.invoke; the result is answered as XML, a failure as an HTTP 500 with its message.
 * Usage: SvcServer PORT (0 picks a free port).
 */
public class SvcServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/svc/", SvcServer::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Serving /svc/ on " + server.getAddress());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			String className = exchange.getRequestURI().getPath().substring("/svc/".length());
			Map<String, String> form = new LinkedHashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&"))
				if (!pair.isEmpty()) {
					String[] nv = pair.split("=", 2);
					form.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8),
							nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
				}
			ServiceInput input = new ServiceInput() {
				public List<String> getParamNames() {
					return new ArrayList<String>(form.keySet());
				}

				public String getStringParam(String name, String defaultVal) {
					return form.getOrDefault(name, defaultVal);
				}
			};
			Object result = LocalServices.invoke(Class.forName(className).asSubclass(Service.class), input);
			reply = result == null ? "" : new ClassTransformer(result).toString(true);
		} catch (Throwable t) {
			status = 500;
			reply = (t.getMessage() == null ? t.toString() : t.getMessage()) + "\n";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

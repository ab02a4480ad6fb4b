// Stand-in for a SOAP web service (not in this code): serves its WSDL and answers Add and Echo, with a session cookie and optional basic authentication.
package standin;

import ca.pelvirex.xml.XMLUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * GET /calc.asmx or /calc.asmx?WSDL gives the WSDL, any other query is not found; POST
 * /calc.asmx takes a SOAP envelope calling Add (A, B) or Echo (Text). The first reply without a
 * cookie sets one, and every reply says whether the request carried it. Started with a user and
 * password, it asks for basic authentication, with the server's host as the realm. Usage:
 * SOAPServer PORT [USER PASSWORD] (port 0 picks a free port).
 */
public class SOAPServer {

	public static final String NAMESPACE = "urn:standin:calc";

	private static final String WSDL = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:s=\"http://www.w3.org/2001/XMLSchema\""
			+ " targetNamespace=\"" + NAMESPACE + "\">\n"
			+ "  <wsdl:types>\n"
			+ "    <s:schema elementFormDefault=\"qualified\" targetNamespace=\"" + NAMESPACE + "\">\n"
			+ "      <s:element name=\"Add\">\n"
			+ "        <s:complexType><s:sequence>\n"
			+ "          <s:element name=\"A\" type=\"s:int\"/>\n"
			+ "          <s:element name=\"B\" type=\"s:int\"/>\n"
			+ "        </s:sequence></s:complexType>\n"
			+ "      </s:element>\n"
			+ "      <s:element name=\"Echo\">\n"
			+ "        <s:complexType><s:sequence>\n"
			+ "          <s:element name=\"Text\" type=\"s:string\"/>\n"
			+ "        </s:sequence></s:complexType>\n"
			+ "      </s:element>\n"
			+ "    </s:schema>\n"
			+ "  </wsdl:types>\n"
			+ "</wsdl:definitions>\n";

	public static HttpServer start(int port, String user, String password) throws IOException {
		InetAddress host = InetAddress.getLoopbackAddress();
		HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
		String credentials = user == null ? null
				: "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		server.createContext("/calc.asmx", exchange -> {
			if (credentials != null && !credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + host.getHostAddress() + "\"");
				reply(exchange, 401, "text/plain", "Authentication required\n");
			} else if (exchange.getRequestMethod().equals("GET")) {
				String query = exchange.getRequestURI().getQuery();
				if (query == null || query.equalsIgnoreCase("WSDL"))
					reply(exchange, 200, "text/xml", WSDL);
				else
					reply(exchange, 404, "text/plain", "No such page: " + exchange.getRequestURI() + "\n");
			} else
				call(exchange);
		});
		server.createContext("/", exchange -> reply(exchange, 404, "text/plain",
				"No such service: " + exchange.getRequestURI() + "\n"));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
		System.out.println("Serving SOAP on " + server.getAddress() + "/calc.asmx");
	}

	private static void call(HttpExchange exchange) throws IOException {
		try {
			Element body = null;
			for (Node n = XMLUtil.loadDocument(exchange.getRequestBody()).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && n.getNodeName().endsWith("Body"))
					body = (Element) n;
			Element op = null;
			for (Node n = body.getFirstChild(); op == null && n != null; n = n.getNextSibling())
				if (n instanceof Element)
					op = (Element) n;
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					params.put(n.getNodeName(), n.getTextContent());
			String name = op.getNodeName();
			String result;
			// The operation is matched on its whole node name, prefix included, so an Add sent as
			// a prefixed element such as m:Add is answered as an unknown operation, where a SOAP
			// service matches on namespace and local name.
			if (name.equals("Add"))
				result = String.valueOf(Integer.parseInt(params.get("A").trim()) + Integer.parseInt(params.get("B").trim()));
			else if (name.equals("Echo"))
				result = params.get("Text");
			else
				throw new IllegalArgumentException("No such operation: " + name);
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			boolean hadCookie = cookie != null && cookie.contains("session=");
			if (!hadCookie)
				exchange.getResponseHeaders().set("Set-Cookie", "session=" + UUID.randomUUID() + "; Path=/");
			org.w3c.dom.Document doc = XMLUtil.newDocument();
			Element envelope = doc.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "soap:Envelope");
			Element response = doc.createElementNS(NAMESPACE, name + "Response");
			response.appendChild(doc.createElementNS(NAMESPACE, name + "Result")).setTextContent(result);
			response.appendChild(doc.createElementNS(NAMESPACE, "SessionCookie")).setTextContent(String.valueOf(hadCookie));
			envelope.appendChild(doc.createElementNS(envelope.getNamespaceURI(), "soap:Body")).appendChild(response);
			doc.appendChild(envelope);
			reply(exchange, 200, "text/xml; charset=utf-8", XMLUtil.documentToString(doc));
		} catch (Exception e) {
			// Any failure, from malformed XML to an unknown operation or a missing Body, gets a
			// 500 with plain text, not the SOAP Fault envelope that a SOAP 1.1 service sends with
			// its 500.
			reply(exchange, 500, "text/plain", "Bad request: " + e + "\n");
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

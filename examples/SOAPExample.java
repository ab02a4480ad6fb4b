// Example: the client side of a SOAP call: generates the client class from the server's WSDL with ServiceMaker, compiles it and calls Add and Echo.
// Start the stand-in server (java -cp "target/classes:target/lib/*" standin.SOAPServer PORT [USER PASSWORD]), then
// run from the project root: java -cp "target/classes:target/lib/*" examples/SOAPExample.java http://[USER:PASSWORD@]127.0.0.1:PORT
import ca.pelvirex.java.source.ClassSource;
import ca.pelvirex.java.source.DynamicClassLoader;
import ca.pelvirex.java.util.IOUtil;
import ca.pelvirex.service.soap.SOAPConnector;
import ca.pelvirex.service.soap.ServiceMaker;
import ca.pelvirex.xml.XMLUtil;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.w3c.dom.Document;

public class SOAPExample {

	public static void main(String[] args) throws Exception {
		URL base = new URL(args[0]);
		File out = Files.createTempDirectory("soap-client").toFile();
		new ServiceMaker().run(new String[] { "--wsdl", base + "/calc.asmx", "--package", "gen", "--out", out.getPath() });
		File source = new File(out, "gen/Calc.java");
		Class<?> calcClass = DynamicClassLoader.createInstance()
				.loadClass(new ClassSource("gen.Calc", IOUtil.readFromFile(source)));

		SOAPConnector conn = new SOAPConnector(base);
		conn.setActionBase("urn:standin:calc");
		if (base.getUserInfo() != null)
			conn.setBasicAuthRealm(base.getHost());
		Object calc = calcClass.getConstructor(SOAPConnector.class).newInstance(conn);
		Document sum = (Document) calcClass.getMethod("add", int.class, int.class).invoke(calc, 2, 3);
		System.out.println(XMLUtil.documentToString(sum));
		Document echo = (Document) calcClass.getMethod("echo", String.class).invoke(calc, "<hello & goodbye>");
		System.out.println(XMLUtil.documentToString(echo));
	}
}

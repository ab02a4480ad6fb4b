// Stand-in for the maker's base library, which no registry serves: XML loading and writing on the JDK's own parser.
package ca.pelvirex.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtil {

	private static DocumentBuilder builder() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	public static Document newDocument() throws ParserConfigurationException {
		return builder().newDocument();
	}

	public static Document loadDocument(File file) throws ParserConfigurationException, SAXException, IOException {
		return builder().parse(file);
	}

	public static Document loadDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		return builder().parse(in);
	}

	/** Parses the text as XML. */
	public static Document loadDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
		return builder().parse(new InputSource(new StringReader(xml)));
	}

	public static String documentToString(Document doc) {
		return toString(doc, false, true);
	}

	public static String toString(Node node, boolean indent, boolean declaration) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
			if (indent) {
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			}
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException("Could not write XML", e);
		}
	}
}

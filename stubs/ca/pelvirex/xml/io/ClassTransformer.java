// Stand-in for the maker's base library, which no registry serves: writes objects to XML and reads them back, by reflection on their fields.
package ca.pelvirex.xml.io;

import ca.pelvirex.java.annotations.AddMethod;
import ca.pelvirex.java.annotations.GetMethod;
import ca.pelvirex.java.annotations.SetMethod;
import ca.pelvirex.java.annotations.xml.XMLNodeName;
import ca.pelvirex.java.annotations.xml.XMLNodeType;
import ca.pelvirex.java.mapping.MapTo;
import ca.pelvirex.java.reflect.ReflectionCache;
import ca.pelvirex.java.spec.argument.Argument;
import ca.pelvirex.xml.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the non-static, non-transient fields, superclass first. A field is a child element
 * named after it, an attribute or the element's text (XMLNodeType). A list is an element holding
 * one element per item, named by XMLNodeName or by the item's class (XMLMapTo, else its simple
 * name). Values of java.* types and enums are text; a Class is written as its name.
 */
public class ClassTransformer {

	private final Object object;

	private final Class<?> forClass;

	public ClassTransformer(Object object) {
		this.object = object;
		this.forClass = object.getClass();
	}

	public ClassTransformer(Class<?> forClass) {
		this.object = null;
		this.forClass = forClass;
	}

	/** Writes an XML document; the stream stays open. */
	public void to(OutputStream out) throws TransformerError {
		try {
			out.write((toXML(true, true) + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			throw new TransformerError("Could not write: " + forClass.getName(), e);
		}
	}

	public void to(File file) throws TransformerError, IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			to(out);
		}
	}

	/** The element alone, without an XML declaration. */
	public String toString(boolean indent) {
		try {
			return toXML(indent, false);
		} catch (TransformerError e) {
			throw new IllegalStateException(e.getMessage(), e.getCause());
		}
	}

	private String toXML(boolean indent, boolean declaration) throws TransformerError {
		try {
			Document doc = XMLUtil.newDocument();
			doc.appendChild(write(doc, elementName(forClass), object, null));
			return XMLUtil.toString(doc, indent, declaration);
		} catch (Exception e) {
			throw new TransformerError("Could not write: " + forClass.getName(), e);
		}
	}

	public Object from(InputStream in) throws TransformerError {
		try {
			return read(XMLUtil.loadDocument(in).getDocumentElement(), forClass);
		} catch (Exception e) {
			throw new TransformerError("Could not read: " + forClass.getName(), e);
		}
	}

	private static String elementName(Class<?> c) {
		MapTo.XMLMapTo mapTo = c.getAnnotation(MapTo.XMLMapTo.class);
		if (mapTo != null)
			return mapTo.value();
		if (Collection.class.isAssignableFrom(c))
			return "list";
		String name = c.getSimpleName();
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	private static boolean isText(Class<?> c) {
		return !Collection.class.isAssignableFrom(c) && (c.isPrimitive() || c.isEnum() || c.getName().startsWith("java."));
	}

	private static String text(Object value) {
		return value instanceof Class ? ((Class<?>) value).getName() : String.valueOf(value);
	}

	private static String nodeType(Field f) {
		XMLNodeType type = f.getAnnotation(XMLNodeType.class);
		return type == null ? "" : type.value();
	}

	/** Fields written, superclass first, stopping at the JDK's own classes. */
	private static List<Field> fields(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		if (c == null || c.getName().startsWith("java."))
			return fields;
		fields.addAll(fields(c.getSuperclass()));
		for (Field f : c.getDeclaredFields())
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
				f.setAccessible(true);
				fields.add(f);
			}
		return fields;
	}

	private static Method accessor(Object owner, String name, Class<?>... types) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		for (Method m : owner.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == types.length)
				return m;
		return null;
	}

	private static Object get(Object owner, Field f) throws Exception {
		GetMethod getter = f.getAnnotation(GetMethod.class);
		Method m = getter == null ? null : accessor(owner, getter.value());
		return m != null ? m.invoke(owner) : f.get(owner);
	}

	private Element write(Document doc, String name, Object value, Field field) throws Exception {
		Element e = doc.createElement(name);
		if (isText(value.getClass())) {
			e.setTextContent(text(value));
		} else if (value instanceof Collection) {
			XMLNodeName itemName = field == null ? null : field.getAnnotation(XMLNodeName.class);
			for (Object item : (Collection<?>) value)
				if (item != null)
					e.appendChild(write(doc, itemName != null ? itemName.value() : elementName(item.getClass()), item, null));
		} else {
			for (Field f : fields(value.getClass())) {
				Object v = get(value, f);
				if (v == null)
					continue;
				String type = nodeType(f);
				if (type.equals("attribute"))
					e.setAttribute(f.getName(), text(v));
				else if (type.equals("text"))
					e.appendChild(doc.createTextNode(text(v)));
				else
					e.appendChild(write(doc, f.getName(), v, f));
			}
		}
		return e;
	}

	private static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		return null;
	}

	private static String ownText(Element e) {
		String text = "";
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				text += n.getNodeValue();
		return text;
	}

	private static Class<?> itemType(Field f) {
		Type t = f.getGenericType();
		if (t instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
			if (arg instanceof Class)
				return (Class<?>) arg;
			if (arg instanceof ParameterizedType)
				return (Class<?>) ((ParameterizedType) arg).getRawType();
		}
		return String.class;
	}

	@SuppressWarnings("unchecked")
	private Object read(Element e, Class<?> type) throws Exception {
		if (isText(type))
			return Argument.convert(e.getTextContent(), type);
		Object obj = ReflectionCache.getCache(type).construct(true);
		for (Field f : fields(type)) {
			String nodeType = nodeType(f);
			Object v;
			if (nodeType.equals("attribute")) {
				if (!e.hasAttribute(f.getName()))
					continue;
				v = Argument.convert(e.getAttribute(f.getName()), f.getType());
			} else if (nodeType.equals("text")) {
				String text = ownText(e);
				if (text.isEmpty())
					continue;
				v = Argument.convert(text, f.getType());
			} else {
				Element c = child(e, f.getName());
				if (c == null)
					continue;
				if (Collection.class.isAssignableFrom(f.getType())) {
					AddMethod adder = f.getAnnotation(AddMethod.class);
					Collection<Object> items = adder != null ? null : (Collection<Object>) f.get(obj);
					if (adder == null && items == null) {
						items = new ArrayList<Object>();
						f.set(obj, items);
					}
					for (Node n = c.getFirstChild(); n != null; n = n.getNextSibling())
						if (n instanceof Element) {
							Object item = read((Element) n, itemType(f));
							if (adder != null)
								accessor(obj, adder.value(), itemType(f)).invoke(obj, item);
							else
								items.add(item);
						}
					continue;
				}
				v = read(c, f.getType());
			}
			SetMethod setter = f.getAnnotation(SetMethod.class);
			Method m = setter == null ? null : accessor(obj, setter.value(), f.getType());
			if (m != null)
				m.invoke(obj, v);
			else
				f.set(obj, v);
		}
		return obj;
	}
}

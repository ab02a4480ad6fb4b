// Stand-in for the maker's base library, which no registry serves: one named argument of a specification, converting its string value to its type.
package ca.pelvirex.java.spec.argument;

import ca.pelvirex.java.annotations.xml.XMLNodeName;
import ca.pelvirex.java.mapping.MapTo;

import java.io.File;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@MapTo.XMLMapTo("argument")
public class Argument {

	/** The first is the main name. */
	@XMLNodeName("name")
	private final List<String> names = new ArrayList<String>();

	private String description;

	private Class<?> type;

	private boolean optional;

	private Object instanceValue;

	public Argument(String[] names, String description, Class<?> type) {
		this.names.addAll(Arrays.asList(names));
		this.description = description;
		this.type = type;
	}

	public List<String> getNames() {
		return names;
	}

	public void setIsOptional() {
		optional = true;
	}

	public boolean isOptional() {
		return optional;
	}

	/** The value used when the context gives none. */
	public void setInstanceValue(Object instanceValue) {
		this.instanceValue = instanceValue;
	}

	/** Given in the context under any of its names, or a non-empty instance value. */
	public boolean isProvided(ArgumentContext ctx) {
		return getRawValue(ctx) != null;
	}

	private Object getRawValue(ArgumentContext ctx) {
		for (String name : names) {
			Object value = ctx.getValue(name);
			if (value != null)
				return value;
		}
		return instanceValue == null || "".equals(instanceValue) ? null : instanceValue;
	}

	/** The value converted to the argument's type; null when not provided. */
	public Object getValue(ArgumentContext ctx) {
		Object value = getRawValue(ctx);
		return value instanceof String ? convert((String) value, type) : value;
	}

	/** The value as text; a Class gives its name. */
	public String getStringValue(ArgumentContext ctx) {
		Object value = getRawValue(ctx);
		if (value == null)
			return null;
		return value instanceof Class ? ((Class<?>) value).getName() : String.valueOf(value);
	}

	public String getValueAsString(ArgumentContext ctx) {
		return getStringValue(ctx);
	}

	/** Converts text to String, a primitive or its wrapper, File, Class or an enum. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object convert(String value, Class<?> type) {
		if (type == null || type.isAssignableFrom(String.class))
			return value;
		try {
			if (type.equals(File.class))
				return new File(value);
			if (type.equals(Class.class))
				return Class.forName(value);
			if (type.isEnum())
				return Enum.valueOf((Class<Enum>) type, value);
			Class<?> wrapper = MethodType.methodType(type).wrap().returnType();
			if (wrapper.equals(Character.class))
				return value.charAt(0);
			return wrapper.getMethod("valueOf", String.class).invoke(null, value.trim());
		} catch (Exception e) {
			throw new SpecificationError("Could not convert: " + value + " to a " + type.getName(), e);
		}
	}

	@Override
	public String toString() {
		return String.join("|", names) + (description == null ? "" : "  " + description) + (optional ? " (optional)" : "");
	}
}

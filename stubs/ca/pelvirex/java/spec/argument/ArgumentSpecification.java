// Stand-in for the maker's base library, which no registry serves: a named set of arguments, parsed from a command line.
package ca.pelvirex.java.spec.argument;

import ca.pelvirex.java.annotations.xml.XMLNodeName;
import ca.pelvirex.java.annotations.xml.XMLNodeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArgumentSpecification {

	@XMLNodeType("attribute")
	private String name;

	private String description;

	@XMLNodeName("argument")
	private final List<Argument> arguments = new ArrayList<Argument>();

	public ArgumentSpecification() {
	}

	public ArgumentSpecification(String description) {
		this(null, description);
	}

	public ArgumentSpecification(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Argument> getArguments() {
		return arguments;
	}

	public <A extends Argument> A specArg(String name, String description) {
		return specArg(name, description, String.class);
	}

	/** A File type gives a FileArgument, a Class type a ClassArgument. */
	@SuppressWarnings("unchecked")
	public <A extends Argument> A specArg(String name, String description, Class<?> type) {
		String[] names = new String[] { name };
		Argument arg = File.class.equals(type) ? new FileArgument(names, description)
				: Class.class.equals(type) ? new ClassArgument(names, description) : new Argument(names, description, type);
		arguments.add(arg);
		return (A) arg;
	}

	public <A extends Argument> A specArg(String name, String description, String defaultValue) {
		return specArg(new String[] { name }, description, defaultValue);
	}

	/** An argument with a default is optional. */
	@SuppressWarnings("unchecked")
	public <A extends Argument> A specArg(String[] names, String description, String defaultValue) {
		Argument arg = new Argument(names, description, String.class);
		arg.setInstanceValue(defaultValue);
		arg.setIsOptional();
		arguments.add(arg);
		return (A) arg;
	}

	/**
	 * Parses "--name value" pairs; a name followed by another "--name" or by nothing is a flag.
	 * An unknown name and a missing required argument are refused.
	 */
	public ArgumentContext createArgumentContext(String[] args) {
		ArgumentContext ctx = new ArgumentContext();
		for (int i = 0; i < args.length; i++) {
			Argument arg = null;
			for (Argument curr : arguments)
				if (curr.getNames().contains(args[i]))
					arg = curr;
			if (arg == null)
				throw new SpecificationError("Unknown argument: " + args[i] + "\n" + getUsage());
			boolean flag = i + 1 == args.length || args[i + 1].startsWith("--");
			ctx.setValue(args[i], flag ? "true" : args[++i]);
		}
		for (Argument curr : arguments)
			if (!curr.isOptional() && !curr.isProvided(ctx))
				throw new SpecificationError("Missing argument: " + curr.getNames().get(0) + "\n" + getUsage());
		return ctx;
	}

	private String getUsage() {
		String usage = "Usage: " + (name == null ? "" : name + " ") + "[arguments]"
				+ (description == null ? "" : "\n  " + description);
		for (Argument arg : arguments)
			usage += "\n    " + arg;
		return usage;
	}
}

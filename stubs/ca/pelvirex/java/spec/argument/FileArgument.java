// Stand-in for the maker's base library, which no registry serves: an argument whose value is a file.
package ca.pelvirex.java.spec.argument;

import java.io.File;

public class FileArgument extends Argument {

	private boolean mustBeDirectory;

	private boolean create;

	public FileArgument(String[] names, String description) {
		super(names, description, File.class);
	}

	public void setMustBeDirectory() {
		mustBeDirectory = true;
	}

	public void createIfDoesntExist() {
		create = true;
	}

	public File getFileValue(ArgumentContext ctx) {
		File f = (File) getValue(ctx);
		if (f == null)
			return null;
		if (create && !f.exists() && mustBeDirectory)
			f.mkdirs();
		if (mustBeDirectory && !f.isDirectory())
			throw new SpecificationError(getNames().get(0) + " must be a directory: " + f);
		return f;
	}
}

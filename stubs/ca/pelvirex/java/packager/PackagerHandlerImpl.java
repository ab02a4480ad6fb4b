// Stand-in for the older packager host's handler API (a host program that is not here): base class of handlers called while a package is built.
package ca.pelvirex.java.packager;

import ca.pelvirex.java.spec.argument.ArgumentContext;
import ca.pelvirex.java.spec.argument.ArgumentSpecification;

public abstract class PackagerHandlerImpl {

	protected final Packager pkgr;

	public PackagerHandlerImpl(Packager pkgr) {
		this.pkgr = pkgr;
	}

	public abstract void specifyArguments(ArgumentSpecification spec);

	public abstract void onBuildPackage(ArgumentContext ctx) throws Throwable;
}

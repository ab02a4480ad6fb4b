/*
 * Declares the published test service: an interface-level permission annotation, three echo
 * overloads told apart by parameter types, and a no-argument spew.
 */
package test.ca.pelvirex.service;

import ca.pelvirex.java.resource.Publish;
import ca.pelvirex.security.permission.Permission;
import ca.pelvirex.service.Service;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Test service requires permission on top level.
 *
 */
@Permission.RequiresPermission("test.ca.pelvirex.service.TestService.invoke")
@Publish
public interface TestService extends Service {
	public String spew();
	public String echo(String toEcho) throws IOException;
	public String echo(File fileToRead) throws IOException;
	public List<String> echo(String msgToEcho, int nReturned) throws IOException;
	/**
	 * secureEcho is the only method with its own permission annotation, "admin"; the others carry
	 * only the interface-level one.
	 */
	@Permission.RequiresPermission("admin")
	public String secureEcho(String toEcho);
}

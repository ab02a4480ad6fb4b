// Stand-in for the maker's base library, which no registry serves: a method specification carrying the permission its method requires.
package ca.pelvirex.security.spec;

import ca.pelvirex.java.spec.MethodSpecification;
import ca.pelvirex.security.Security;
import ca.pelvirex.security.permission.Permission;

import java.lang.reflect.Method;

public class SecureMethodSpecification extends MethodSpecification {

	private Permission permission;

	public SecureMethodSpecification() {
	}

	/** A permission name without a dot is qualified by the declaring class. */
	public SecureMethodSpecification(Method method) {
		super(method);
		Permission.RequiresPermission req = method.getAnnotation(Permission.RequiresPermission.class);
		if (req != null)
			permission = resolvePermission(req.value().contains(".") ? req.value()
					: method.getDeclaringClass().getName() + "." + req.value());
	}

	public Permission getPermission() {
		return permission;
	}

	public static Permission resolvePermission(String fullName) {
		return Security.declarePermission(fullName);
	}
}

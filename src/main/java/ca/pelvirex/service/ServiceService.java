/*
 * Published service, which requires the invoke permission, for inspecting and changing other
 * services. It lists the service classes, describes one service's methods or a single method as
 * specifications, and adds a method to a service class from source text.
 */
package ca.pelvirex.service;

import ca.pelvirex.java.resource.Publish;
import ca.pelvirex.java.spec.MethodSpecification;
import ca.pelvirex.java.spec.ServiceSpecification;
import ca.pelvirex.java.spec.SpecificationException;
import ca.pelvirex.security.permission.Permission;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

@Publish
@Permission.RequiresPermission("invoke")
public interface ServiceService extends Service {

    ServiceSpecification listServiceMethods(
        Class<? extends Service> serviceClass)
        throws SpecificationException;

    List<Class<? extends Service>> listServices()
        throws SpecificationException;

    /**
     * Takes the new method's name and its source as text. Its signature allows I/O, argument and
     * instantiation failures.
     */
    void createMethod(Class<? extends Service> serviceClass,
                      String methodName, String methodSource)
        throws FileNotFoundException, IOException, IllegalArgumentException,
        InstantiationException;

    MethodSpecification getMethodSpecification(Class<? extends Service> serviceClass,
                                               String methodName)
        throws SpecificationException;

}

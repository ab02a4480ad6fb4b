package ca.pelvirex.service;

import ca.pelvirex.java.annotations.Register;
import ca.pelvirex.java.spec.Markup;

/**
 * A service is a set of commands that can be implemented multiple
 * times, where implementations are invoked dynamically through a 
 * ServiceManager.<br/>
 * <br/>
 * Service implementations are not autoloaded, ie. unless an application 
 * truly wants the service, it does not need to be loaded.
 */
@Register
public interface Service extends Markup {

}

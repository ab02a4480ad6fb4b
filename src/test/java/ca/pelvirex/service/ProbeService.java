package ca.pelvirex.service;

import ca.pelvirex.java.resource.Publish;

/**
 * A service of the tests' own.
 */
@Publish
public interface ProbeService extends Service {

    /**
     * Greets someone.
     * @param name who to greet
     * @param missing names no parameter
     * @param times how often
     * @return an earlier return text
     * @return the greeting
     * @throws IllegalStateException when shut
     * @throws java.io.IOException not declared
     */
    String greet(String name, int times) throws IllegalStateException;

    /**
     * Calls greet through LocalServices.invokeThisService.
     */
    Object relay(String name) throws Throwable;
}

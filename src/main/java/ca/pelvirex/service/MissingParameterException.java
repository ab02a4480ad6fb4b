/*
 * Checked exception whose message names the missing parameter, such as "Expected a parameter
 * named: user".
 */
package ca.pelvirex.service;

public class MissingParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    public MissingParameterException(final String name) {
        super("Expected a parameter named: " + name);
    }

}

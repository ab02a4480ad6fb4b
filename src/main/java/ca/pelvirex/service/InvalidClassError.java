/*
 * Unchecked exception carrying only a message; RemoteServices.takeService throws it when given a
 * class instead of an interface.
 */
package ca.pelvirex.service;

public class InvalidClassError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidClassError(String msg) {
        super(msg);
    }

}

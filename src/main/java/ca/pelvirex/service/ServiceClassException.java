/*
 * Unchecked exception that wraps failures in setting up service classes or accessors, with an
 * optional cause.
 */
package ca.pelvirex.service;

public class ServiceClassException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceClassException(String msg, Exception nested) {
        super(msg, nested);
    }

    public ServiceClassException(String msg) {
        super(msg);
    }
}

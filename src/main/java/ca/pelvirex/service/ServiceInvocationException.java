/*
 * Checked exception for failed remote service calls, with an optional cause kept through
 * NestableException.
 */
package ca.pelvirex.service;

import ca.pelvirex.util.NestableException;

public class ServiceInvocationException extends NestableException {

    private static final long serialVersionUID = 1L;

    public ServiceInvocationException(String message, Throwable nested) {
        super(message, nested);
    }

    public ServiceInvocationException(String msg) {
        super(msg);
    }

}

/*
 * Unchecked error raised when generated accessor source cannot be loaded.
 */
package ca.pelvirex.service;

public class ServiceMarkupError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceMarkupError(String msg, Exception nested) {
        super(msg, nested);
    }

}

/*
 * Empty marker interface set as the default for what generated SOAP clients implement.
 */
package ca.pelvirex.service.soap;

import ca.pelvirex.java.annotations.Register;

@Register
public interface SOAPService {

}

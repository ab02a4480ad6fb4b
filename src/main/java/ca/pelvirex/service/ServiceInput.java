/*
 * Read access to a request's named parameters, with a default returned for a missing string value.
 */
package ca.pelvirex.service;

import java.util.List;

public interface ServiceInput {

    public List<String> getParamNames();

    public String getStringParam(String name, String defaultVal);

}

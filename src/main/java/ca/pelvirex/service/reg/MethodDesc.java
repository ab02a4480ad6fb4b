/*
 * Records a method's name and its parameter names copied from a MethodSource, in the order the
 * source lists them.
 */
package ca.pelvirex.service.reg;

import ca.pelvirex.java.source.MethodSource;

import java.util.ArrayList;
import java.util.List;

public class MethodDesc {
  private String name;
  private List<String> params = new ArrayList<String>();

  public MethodDesc(MethodSource methodSrc) {
    this.name = methodSrc.getName();
    for (String paramName : methodSrc.names) {
      params.add(paramName);
    }
  }

}

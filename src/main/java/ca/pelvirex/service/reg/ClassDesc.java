/*
 * Data holder pairing a class, marked as an XML attribute, with the method descriptions added to
 * it.
 */
package ca.pelvirex.service.reg;

import ca.pelvirex.java.annotations.xml.XMLNodeType;

import java.util.ArrayList;
import java.util.List;

public class ClassDesc {
  @XMLNodeType("attribute")
  private Class<?> forClass;
  private List<MethodDesc> methods = new ArrayList<MethodDesc>();
  public ClassDesc(Class<?> found) {
    this.forClass = found;
  }
  public void addMethod(MethodDesc methodDesc) {
    methods.add(methodDesc);
  }
}

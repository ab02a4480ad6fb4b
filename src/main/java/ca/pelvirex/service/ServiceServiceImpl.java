/*
 * Adds a method to a service at source level and gives read-only views of the registered service
 * specifications. createMethod borrows a service instance to find its implementation class. It
 * appends the indented method body, minus any line containing @ParamName, to that class's source
 * file. It then appends just the signature, ending in a semicolon, to the source file of the
 * requested service class. getSourceFileForServiceClass maps a class to its .java file by probing
 * fixed paths relative to the working directory, and the listing and lookup methods read from the
 * LocalServices singleton.
 */
package ca.pelvirex.service;

import ca.pelvirex.java.config.entry.IntegerConfigurationEntry;
import ca.pelvirex.java.resource.Publish;
import ca.pelvirex.java.source.ClassSource;
import ca.pelvirex.java.spec.MethodSpecification;
import ca.pelvirex.java.spec.ServiceSpecification;
import ca.pelvirex.java.spec.SpecificationException;
import ca.pelvirex.java.util.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Manages java services.
 */
@Publish
public class ServiceServiceImpl implements ServiceService {
  private static final Logger log = Logger.getLogger(ServiceServiceImpl.class);
  
  private static final IntegerConfigurationEntry CFG_INDENT = new IntegerConfigurationEntry("indentSize", 2, "Number of spaces to indent per tab.");
  
  @Override
  public void createMethod(Class<? extends Service> serviceClass, String sig, String body) throws IOException, IllegalArgumentException, InstantiationException {
    // The borrowed instance is used only to learn the concrete implementation class; the finally
    // block hands it back even when locating or appending fails.
    Service svc = Services.takeAService(serviceClass);
    try {
      File sourceFile = getSourceFileForServiceClass(svc.getClass());
      
      body = TextUtil.indent(body, CFG_INDENT.getIntValue());
      
      String withoutAnnot = "";
      // Lines mentioning @ParamName are dropped from the implementation copy only; the interface
      // declaration below is cut from the same indented body and keeps them.
      String[] split = body.split("\n");
      for ( int i = 0; i < split.length; i++ ) {
        String line = split[i];
        if ( ! line.contains("@ParamName") ) {
          withoutAnnot += line + "\n";
        }
      }
      ClassSource.append(sourceFile, withoutAnnot);
      
    } finally {
      LocalServices.returnAService(svc);
    }

    // create Service interface
    File sourceFile = getSourceFileForServiceClass(serviceClass);
    // The declaration is everything before the first brace, so an indented body "public int
    // add(int a, int b) {\n  return a+b;\n}" becomes "public int add(int a, int b);" after
    // trimming and adding the semicolon.
    int pos = body.indexOf("{");
    if ( pos > -1 ) {
      body = body.substring(0, pos);
    }
    body = body.trim();
    
    if ( ! body.endsWith(";") ) { 
      body += ";";
    }
    
    ClassSource.append(sourceFile, "  "+body);
  }

  public static File getSourceFileForServiceClass(Class<?> serviceClass) throws FileNotFoundException {
    // For a.b.c.Foo the candidates are src/java/a/b/c/Foo.java and src/a/b/c/Foo.java, then,
    // because the name has more than three segments, ../c/src/java/a/b/c/Foo.java and
    // ../c/src/a/b/c/Foo.java; the first that exists is returned.
    String base = serviceClass.getName().replace(".", "/") + ".java";
    String tried = "";
    File curr = new File("src/java/"+base);
    if ( curr.exists() ) {
      return curr;
    }
    tried += "\n  " + curr.getAbsolutePath();
    curr = new File("src/"+base);
    if ( curr.exists() ) {
      return curr;
    }
    tried += "\n  " + curr.getAbsolutePath();
    
    // Try guessing that we've got multiple projects (assume projName.serviceName.Class)
    String[] split = serviceClass.getName().split("\\.");
    if ( split.length > 3 ) {
      curr = new File("../" + split[2] + "/src/java/"+base);
      if ( curr.exists() ) {
        return curr;
      }
      tried += "\n  " + curr.getAbsolutePath();
      curr = new File("../" + split[2] + "/src/"+base);
      if ( curr.exists() ) {
        return curr;
      }
      tried += "\n  " + curr.getAbsolutePath();
    }
    
    log.warn("Can't edit service as cannot find source.  Tried: "+tried+"\nRun within project dev environment to edit.");
    throw new FileNotFoundException("Could not find file for class: "+serviceClass.getName());
  }

  @Override
  public ServiceSpecification listServiceMethods(Class<? extends Service> serviceClass) throws SpecificationException {
    return LocalServices.getInstance().getServiceSpecification(serviceClass);
  }

  @Override
  public List<Class<? extends Service>> listServices() throws SpecificationException {
    // Keying by fully qualified name sorts the result alphabetically and keeps one class per name.
    Map<String, Class<? extends Service>> specClassByName = new TreeMap<String, Class<? extends Service>>();
    
    List<ServiceSpecification> specs = LocalServices.getInstance().listServices();
    for ( ServiceSpecification spec : specs ) {
      specClassByName.put(spec.getServiceClass().getName(), spec.getServiceClass());
    }
    
    return new ArrayList<Class<? extends Service>>(specClassByName.values());
  }

  @Override
  public MethodSpecification getMethodSpecification(Class<? extends Service> serviceClass, String methodSig) throws SpecificationException {
    ServiceSpecification svcSpec = LocalServices.getInstance().getServiceSpecification(serviceClass);
    return svcSpec.getMethodSpecBySig(methodSig);
  }

}

/*
 * Command-line tool that turns a WSDL into Java client source. run loads the WSDL from a file path
 * or URL. createDef builds a ClassDef named after the WSDL file, holding a SOAPConnector field,
 * and parseMethod adds a Document-returning method for each s:element directly under the first
 * s:schema, each calling SOAPConnector.exec. Each class in ClassDef.knownClasses then gets the
 * extends and implements options and is written to the output directory, optionally with an
 * interface. Options live in fields because createDef and parseMethod read them after run sets
 * them.
 */
package ca.pelvirex.service.soap;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;

import ca.pelvirex.java.def.ClassDef;
import ca.pelvirex.java.def.MethodDef;
import ca.pelvirex.java.def.SourceDef;
import ca.pelvirex.java.run.Application;
import ca.pelvirex.java.spec.argument.Argument;
import ca.pelvirex.java.spec.argument.ArgumentContext;
import ca.pelvirex.java.spec.argument.ArgumentSpecification;
import ca.pelvirex.java.spec.argument.FileArgument;
import ca.pelvirex.xml.XMLUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceMaker extends Application {
  private Argument wsdlArg;
  private Argument pkgArg;
  private FileArgument outArg;
  private File outDir;
  String pkg;
  private Argument ifArg;
  private boolean interfaces;
  private Argument extendsArg;
  private Argument implementsArg;
  private String toExtend;
  private String toImplement;
  private String wsdlSrc;
  private String wsdlPath;

  public static void main(String[] args) {
    new ServiceMaker().run(args);
  }

  public ServiceMaker() {
    super("Generates services templates from WSDLs");
  }

  @Override
  protected void specifyArguments(ArgumentSpecification spec) {
    wsdlArg = spec.specArg("--wsdl", "WSDL create from (file or url)");
    pkgArg  = spec.specArg("--package", "Package to hold generated service (default: not in package)");
    pkgArg.setIsOptional();
    // --out defaults to "." and is created if it does not exist.
    outArg = spec.specArg("--out", "Directory into which to generate source file", File.class);
    outArg.setMustBeDirectory();
    outArg.createIfDoesntExist();
    outArg.setInstanceValue(".");
    ifArg = spec.specArg("--interfaces", "Generate interfaces and implementations (default: only implementations)");
    ifArg.setIsOptional();

    extendsArg = spec.specArg("--extends", "Have the generated class extend this class");
    extendsArg.setIsOptional();

    implementsArg = spec.specArg("--implements", "Have the generated class extend these classes (comma separated)");
    implementsArg.setInstanceValue(SOAPService.class);
  }

  @Override
  protected void run(ArgumentContext ctx) throws Throwable {
    this.wsdlSrc = wsdlArg.getStringValue(ctx);
    Document doc;
    File asFile = new File(wsdlSrc);
    // A path that exists on disk is read as a file; anything else must parse as a URL, or the run
    // logs an error and returns without generating anything.
    if ( asFile.exists() ) {
      doc = XMLUtil.loadDocument(asFile);
      wsdlPath = asFile.getAbsolutePath();
    } else {
      try {
        URL asURL = new URL(wsdlSrc);


        String uinfo = asURL.getUserInfo();
        // With user info the WSDL is fetched through HTTPClient with basic authorization, using
        // the host as realm; otherwise the URL stream is opened directly.
        if ( uinfo != null ) {
          String[] up = uinfo.split("\\:");
          String user = up[0];
          String pass = up[1];

          CookieModule.setCookiePolicyHandler(null);
          HTTPConnection conn = new HTTPConnection(asURL);
          if ( user != null ) {
            conn.addBasicAuthorization(asURL.getHost(), user, pass);
          }
          HTTPResponse resp = conn.Get(asURL.getPath(), asURL.getQuery());
          doc = XMLUtil.loadDocument(resp.getInputStream());
        } else {
          doc = XMLUtil.loadDocument(asURL.openStream());
        }
        // For a URL only its path is kept, and that path feeds both the class name and the
        // SERVICE_PATH constant.
        wsdlPath = asURL.getPath();
      } catch ( MalformedURLException e ) {
        log.error("Could not load WSDL as file or url: "+wsdlSrc);
        return;
      }

    }
    outDir = outArg.getFileValue(ctx);

    pkg = null;
    if ( pkgArg.isProvided(ctx) ) {
      pkg  = pkgArg.getStringValue(ctx);
    }
    interfaces = ifArg.isProvided(ctx);
    if ( extendsArg.isProvided(ctx) ) {
      this.toExtend = extendsArg.getStringValue(ctx);
    }
    if ( implementsArg.isProvided(ctx) ) {
      this.toImplement = implementsArg.getStringValue(ctx);
    }
    if ( interfaces ) {
      log.warn("Empty interfaces will be created as --getters or --setters are not specified.  Specify for more useful interfaces.");
    }
    Element e = doc.getDocumentElement();
    createDef(e);

    for ( ClassDef curr : ClassDef.knownClasses ) {
      curr.setExtends(toExtend);
      // --implements is comma separated with spaces trimmed, so "A, B" adds A and B.
      for ( String i : toImplement.split(",") ) curr.addImplement(i.trim());
      // The interface is written under the original name before the rename, so Calc.java holds the
      // interface and CalcImpl.java the class implementing it.
      if ( interfaces ) {
        curr.generateInterfaceSourceFile(outDir);
        curr.addImplement(curr.name);
        curr.name += "Impl";
      }
      curr.generateClassSourceFile(outDir);
    }
  }

  private ClassDef createDef(Element e) {
    // The class name is the WSDL file name up to its first dot with the first letter upper-cased:
    // "/svc/calculator.asmx" gives "Calculator".
    String cname = new File(wsdlPath).getName();
    int pos = cname.indexOf(".");
    if ( pos > -1 ) {
      cname = cname.substring(0, pos);
    }
    cname = (""+cname.charAt(0)).toUpperCase()+cname.substring(1);

    ClassDef def = new ClassDef(pkg, cname);
    // SERVICE_PATH is emitted quoted and becomes the file argument of exec, which resolves it
    // against the connector's base URL.
    def.addConstant("SERVICE_PATH", String.class, "\""+wsdlPath+"\"");

    def.addField("conn", SOAPConnector.class)
       .setVisibility(SourceDef.VISIBILITY.PRIVATE);

    MethodDef m = def.addConstructor(new Class<?>[] {SOAPConnector.class}, new String[] {"conn"});
    m.body = "this.conn=conn;";

    // Tag names are matched literally with the s: prefix and only the first schema is read;
    // without one no methods are added and null is returned.
    NodeList sElems = e.getElementsByTagName("s:schema");
    if ( sElems.getLength() == 0 ) {
      log.warn("No s:schema found in: "+this.wsdlSrc);
      return null;
    }
    Element sElem = (Element) sElems.item(0);
    NodeList childNodes = sElem.getChildNodes();
    for ( int i=0; i < childNodes.getLength(); i++ ) {
      Node curr = childNodes.item(i);
      if ( curr instanceof Element ) {
        if ( curr.getNodeName().equals("s:element") ) {
          parseMethod(def, (Element) curr);
        }
      }
    }

    return def;
  }

  private MethodDef parseMethod(ClassDef def, Element elem) {
    String origName = elem.getAttribute("name");
    // Java method names lower-case the first letter, so "GetQuote" becomes "getQuote", while
    // origName stays the SOAP operation name.
    String mName = (""+origName.charAt(0)).toLowerCase() + origName.substring(1);

    List<String> paramNames = new ArrayList<String>();
    List<Class<?>> paramTypes = new ArrayList<Class<?>>();
    List<String> origParamNames = new ArrayList<String>();

    // Every descendant s:element at any depth, in document order, becomes a parameter.
    NodeList elems = elem.getElementsByTagName("s:element");
    for ( int i=0; i < elems.getLength(); i++ ) {
      Element pe = (Element) elems.item(i);
      String paramName = pe.getAttribute("name");
      String typeName = pe.getAttribute("type");
      if ( typeName == null ) {
        typeName = "s:string";
      }
      Class<?> type;
      // Types map by substring in this order: "s:string" to String, "s:int" to int, "s:boolean" to
      // boolean and "s:base64Binary" to byte[]; anything else, such as "s:dateTime", becomes
      // String with a warning.
      if ( typeName.contains("string") ) {
        type = String.class;
      } else if ( typeName.contains("int") ) {
        type = int.class;
      } else if ( typeName.contains("boolean") ) {
        type = boolean.class;
      } else if ( typeName.contains("base64Binary") ) {
        type = byte[].class;
      } else {
        log.warn("Unhandled wsdl type: "+typeName+" for element: "+paramName+" within: "+mName+".  Assuming String");
        type = String.class;
      }
      // The original name is kept for the SOAP element while the Java parameter gets a lower-cased
      // first letter, e.g. "Symbol" and "symbol".
      origParamNames.add(paramName);
      paramName = (""+paramName.charAt(0)).toLowerCase() + paramName.substring(1);
      paramNames.add(paramName);
      paramTypes.add(type);
    }

    String[] pNames = new String[] {};
    Class<?>[] pTypes = new Class[] {};

    if ( ! paramNames.isEmpty() ) {
      pNames = new String[paramNames.size()];
      for ( int i=0; i < paramNames.size(); i++ ) {
        pNames[i] = paramNames.get(i);
      }
    }
    if ( ! paramTypes.isEmpty() ) {
      pTypes = new Class[paramTypes.size()];
      for ( int i=0; i < paramTypes.size(); i++ ) {
        pTypes[i] = paramTypes.get(i);
      }
    }

    MethodDef m = def.addMethod(mName, pNames, pTypes, Document.class);
    // For GetQuote with one parameter Symbol the body is return conn.exec(SERVICE_PATH,
    // "GetQuote", new String[] {"Symbol"}, new Object[] {symbol}); with no parameters it is return
    // conn.exec(SERVICE_PATH, "GetQuote"); and both overloads need actionBase set on the
    // connector.
    String body =
    "return conn.exec(SERVICE_PATH, \""+origName+"\"";
    if ( ! origParamNames.isEmpty() ) {
      body+=",\n"+
      "          new String[] {";
      for ( int i=0; i < origParamNames.size(); i++ ) {
        String n = origParamNames.get(i);
        body+="\n"+
        "            \""+n+"\"";
        if ( i+1 < origParamNames.size() ) {
          body+=",";
        }
      }
      body+="\n"+
      "          },\n"+
      "          new Object[] {";
      for ( int i=0; i < pNames.length; i++ ) {
        body+="\n"+
        "            "+pNames[i];
        if ( i+1 < pNames.length ) {
          body+=",";
        }
      }
      body+="\n"+
      "          }";
    }

    body+=");";
    m.body = body;

    return m;
  }
}

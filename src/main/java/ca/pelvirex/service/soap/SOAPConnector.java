/*
 * Posts SOAP requests over HTTP and returns the parsed XML reply. exec builds an envelope from
 * parallel name and value arrays, posts it to a path resolved against the base URL, and parses the
 * response into a DOM Document. Credentials from the URL's user info go out as basic
 * authorization. Any Set-Cookie in a reply is stored and sent as Cookie on later calls, so one
 * connector carries one session. I/O, HTTP module and parse failures surface as an unchecked
 * SOAPError.
 */
package ca.pelvirex.service.soap;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;

import ca.pelvirex.xml.XMLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class SOAPConnector {
  private static final Logger log = Logger.getLogger(SOAPConnector.class);
  private String authRealm;
  private String cookie;
  private final URL baseURL;
  private String user;
  private String pass;

  private String actionBase;

  public SOAPConnector(URL baseURL) {
    this.baseURL = baseURL;
    // User info "u:p" splits into user "u" and password "p"; without user info no authorization is
    // added.
    String uinfo = baseURL.getUserInfo();
    if ( uinfo != null ) {
      String[] up = uinfo.split("\\:");
      user = up[0];
      pass = up[1];
    }
  }

  public void setActionBase(String actionBase) {
    this.actionBase = actionBase;
    // The trailing slash lets method names be appended directly, so "urn:calc" becomes
    // "urn:calc/".
    if ( ! actionBase.endsWith("/") ) {
      this.actionBase += "/";
    }
  }

  public Document exec(String file, String method) {
    return exec(file, method, new String[] {}, new Object[] {});
  }

  public Document exec(String file, String method, String[] names, Object[] values) {
    // Both shorter overloads end here, so they throw SOAPError until setActionBase has been
    // called.
    if ( actionBase == null ) {
      throw new SOAPError("actionBase must be set to call without an action");
    }
    // The SOAP action is actionBase plus the method: "urn:calc/" and "Add" give "urn:calc/Add".
    return exec(file, actionBase+method, method, names, values);
  }

  public Document exec(String file, String action, String method, String[] names, Object[] values) {
    try {
      URL url = new URL(baseURL, file);
      HTTPConnection conn = new HTTPConnection(url);
      if ( user != null ) {
        conn.addBasicAuthorization(authRealm, user, pass);
      }
      CookieModule.setCookiePolicyHandler(null);
      int len = 3;
      if ( cookie != null ) {
        len += 1;
      }
      NVPair[] headers = new NVPair[len];
      int i=0;
      headers[i++] = new NVPair("User-Agent", SOAPConnector.class.getName());
      headers[i++] = new NVPair("Content-Type", "text/xml; charset=utf-8");
      headers[i++] = new NVPair("SOAPAction", action);
      if ( cookie != null ) {
        headers[i++] = new NVPair("Cookie", cookie);
      }

      // The body namespace is the action minus its last segment, so "urn:calc/Add" yields
      // "urn:calc"; an action with no slash is used whole.
      String ns = action;
      int pos = action.lastIndexOf("/");
      if ( pos > -1 ) {
        ns = action.substring(0, pos);
      }

      String data = createMethodXML(ns, method, names, values);

      try {
        String urlStr = url.getFile();
        if ( url.getQuery() != null ) {
          urlStr += "?"+url.getQuery();
        }
        String hdrs = "";
        for ( i=0; i < headers.length; i++ ) {
          // session cookie values are not written to the log
          hdrs += "\t"+headers[i].getName()+": " + ("Cookie".equals(headers[i].getName()) ? "***" : headers[i].getValue())+"\n";
        }
        log.debug("Posting to: "+urlStr + " headers:\n" + hdrs + " data:\n" + data+"");
        HTTPResponse response = conn.Post(urlStr, data, headers);

        BufferedReader in = new BufferedReader(new InputStreamReader(response.getInputStream()));
        String readStr = "";
        String read = in.readLine();
        while ( read != null ) {
          readStr += read + "\n";
          read = in.readLine();
        }
        in.close();
        try {
          Document doc = XMLUtil.loadDocument(readStr);

          readStr = XMLUtil.documentToString(doc);

          // The logged endpoint is rebuilt from protocol, host, port and path only, leaving out
          // user info and query string.
          String safeURL = url.getProtocol() +
                  "://" + url.getHost() +
                  ((url.getPort()!=-1)?(":"+url.getPort()):"") +
                  url.getFile();

          hdrs = "";
          Enumeration<String> hdrE = response.listHeaders();
          while ( hdrE.hasMoreElements() ) {
            String name = hdrE.nextElement();
            String val = response.getHeader(name);
            hdrs += "\t"+name+": " + ("Set-Cookie".equalsIgnoreCase(name) ? "***" : val)+"\n";
          }
  
          log.debug("Received response from: "+safeURL + " headers:\n" + hdrs + "data:\n" + readStr);
  
          // A new Set-Cookie replaces the stored cookie; a reply without one leaves the old value
          // in place.
          String respCookie = response.getHeader("Set-Cookie");
          if ( respCookie != null ) {
            log.debug("Received cookie");
            cookie = respCookie;
          }
  
          return doc;
        } catch ( ParserConfigurationException e ) {
          throw new IOException("Unexpected error", e);
        } catch ( SAXException e ) {
          // A reply that is not well-formed XML is reported with its full text.
          throw new IOException("Expected xml, got:\n"+readStr);
        }

      } catch ( ModuleException e ) {
        throw new IOException("Error posting to: "+url + " content: " + data, e);
      }
    } catch ( IOException e ) {
      throw new SOAPError(e);
    }
  }

  private String createMethodXML(String ns, String method, String[] names, Object[] values) {
    String paramsStr = "";

    // Names and values are read pairwise by index, so values needs at least as many entries as
    // names; a null value produces an empty element such as <Amount></Amount>.
    for ( int i=0; i < names.length; i++ ) {
      String name = names[i];
      Object value = values[i];

      paramsStr += "<"+name+">";
      if ( value != null ) {
        paramsStr += escapeText(String.valueOf(value));
      }
      paramsStr += "</"+name+">\n";
    }

    String xml = ""+
    "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"+
    "  <soapenv:Body> \n"+
    "    <"+method+" xmlns=\""+ns+"\">\n"+
    paramsStr+
    "    </"+method+">\n"+
    "  </soapenv:Body> \n"+
    "</soapenv:Envelope>\n";
    return xml;
  }

  private static String escapeText(String text) {
    // Replaces the five characters XML reserves with their predefined entities, e.g. a<b&c becomes
    // a&lt;b&amp;c; every other character is copied unchanged.
    StringBuilder sb = new StringBuilder(text.length());
    for ( int i=0; i < text.length(); i++ ) {
      char c = text.charAt(i);
      switch ( c ) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * The realm is passed to basic authorization on each exec, which only happens when the URL
   * carried user info; it stays null until set.
   */
  public void setBasicAuthRealm(String authRealm) {
    this.authRealm = authRealm;
  }
}

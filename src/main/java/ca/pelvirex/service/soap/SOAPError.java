/*
 * Unchecked error raised by SOAPConnector, either with a message or wrapping an IOException and
 * reusing its message.
 */
package ca.pelvirex.service.soap;

import java.io.IOException;

public class SOAPError extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public SOAPError(String msg) {
    super(msg);
  }

  public SOAPError(IOException e) {
    super(e.getMessage(), e);
  }

}

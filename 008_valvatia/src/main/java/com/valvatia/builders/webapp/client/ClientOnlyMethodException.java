/*
 * Runtime exception for a client-only method invoked on the server, carrying the method name into
 * a localized message.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.util.StringUtil;

/**
 * Indicates a client only method has been called on the server
 */
public class ClientOnlyMethodException extends RuntimeException
{
  private static final long serialVersionUID = 8274618504934495741L;
  private final String _methodName;

  /**
   * No message goes to the superclass, but Throwable.toString uses getLocalizedMessage, so printed
   * traces still show the formatted text.
   */
  public ClientOnlyMethodException(String methodName) {
    super();
    _methodName = methodName;
  }
  
  public String getLocalizedMessage() {
  	String localizedMessage = Messages.getString("ClientOnlyMethodException.LocalizedMessage");
    return StringUtil.printf(localizedMessage, _methodName);
  }

}

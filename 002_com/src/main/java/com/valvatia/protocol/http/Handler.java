/*
 * URL stream handler for http that holds a timeout and opens TimedHttpURLConnection objects, which
 * read that timeout and the inherited proxy settings from it.
 */
package com.valvatia.protocol.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class Handler extends sun.net.www.protocol.http.Handler
{
  protected int timeout = 0; // 0 means infinite

  /**
   * Private, so every Handler is built through Handler(int) with an explicit timeout.
   */
  private Handler() 
  {
  }

  public Handler(int timeout) 
  {
    this();
    this.timeout = timeout;
  }

  String getProxy() 
  {
    return super.proxy;
  }

  int getProxyPort() 
  {
    return super.proxyPort;
  }

  protected URLConnection openConnection(URL url) throws IOException 
  {
    return new TimedHttpURLConnection(url, this);
  }

}

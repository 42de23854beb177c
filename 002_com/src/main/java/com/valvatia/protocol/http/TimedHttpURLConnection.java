/*
 * HTTP connection that gets every HttpClient from TimedHttpClient, passing its Handler's timeout,
 * so plain connects, new clients and proxied clients all use it.
 */
package com.valvatia.protocol.http;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import sun.net.www.http.HttpClient;
import sun.net.www.protocol.http.HttpURLConnection;

public class TimedHttpURLConnection extends HttpURLConnection 
{

  protected Handler handler;

  protected TimedHttpURLConnection(URL url, Handler handler) throws IOException 
  {
    super(url, handler);
    this.handler = handler;
  }

  public void connect() throws IOException 
  {

    if (!connected) 
    {

      // Plain http takes the proxy from system properties and may reuse a cached client; any other
      // protocol uses the handler's proxy host and port.
      if ("http".equals(url.getProtocol())) 
      {
        super.http = TimedHttpClient.New(url, handler.timeout);
      } 
      else 
      {
        super.http = TimedHttpClient.New(url, handler.getProxy(), handler.getProxyPort(), handler.timeout);
      }
      // ps is stored before connected is set, so a failure here leaves the connection unconnected.
      super.ps = (PrintStream) super.http.getOutputStream();
      connected = true;
    }
  }


  protected HttpClient getNewClient(URL url) throws IOException 
  {
    // Passes no proxy: null host and port -1.
    return TimedHttpClient.New(url, null, -1, handler.timeout);
  }


  protected HttpClient getProxiedClient(URL url, String proxyHost, int proxyPort) throws IOException 
  {
    return TimedHttpClient.New(url, proxyHost, proxyPort, handler.timeout);
  }

}

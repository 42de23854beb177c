/*
 * HTTP client whose sockets come from SocketTimer with a per-thread timeout. The New factories put
 * the timeout in a ThreadLocal before construction, because doConnect is reached while the
 * superclass constructor is still running, before any field of this class could hold it. The
 * one-argument New may instead reuse a cached client from kac; it then rechecks connect
 * permission, points the client at the new URL and applies the timeout to its open socket.
 */
package com.valvatia.protocol.http;

import com.valvatia.util.SocketTimer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import sun.net.www.http.HttpClient;

public final class TimedHttpClient extends HttpClient {

  /**
   * Carries the timeout from New into doConnect on the same thread.
   */
  private static ThreadLocal _timeout = new ThreadLocal();

  private TimedHttpClient(URL url) throws IOException {
    // The JDK's client no longer falls back to the proxy properties by itself.
    super(url, System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80).intValue());
  }

  private TimedHttpClient(URL url, String proxy, int proxyPort) throws IOException {
    super(url, proxy, proxyPort);
  }

  public static HttpClient New(URL url, String proxy, int proxyPort, int timeout) throws IOException {
    _timeout.set(new Integer(timeout));
    return new TimedHttpClient(url, proxy, proxyPort);
  }

  public static HttpClient New(URL url, int timeout) throws IOException {
    Object o = kac.get(url);
    TimedHttpClient ret = null;
    // An entry in kac that is not a TimedHttpClient, or no entry at all, leads to a fresh client.
    if (o == null || !(o instanceof TimedHttpClient)) {
      _timeout.set(new Integer(timeout));
      ret = new TimedHttpClient(url);
    } else {
      ret = (TimedHttpClient) o;
      SecurityManager security = System.getSecurityManager();
      if (security != null) {
        security.checkConnect(url.getHost(), url.getPort());
      }
      ret.url = url;
      ret.setTimeout(timeout);
    }
    return ret;
  }

  // Instead of creating a new Socket, go through the SocketTimer.
  protected Socket doConnect(String host, int port) throws IOException, ConnectException, UnknownHostException {
    Object obj = _timeout.get();
    // No value set on this thread gives 0.
    int timeout = (obj != null) ? ((Integer) obj).intValue() : 0;
    return SocketTimer.getInstance().newSocket(host, port, timeout);
  }

  private void setTimeout(int timeout) throws SocketException {
    // setSoTimeout takes milliseconds, and 0 disables the read timeout.
    serverSocket.setSoTimeout(timeout);
  }

}

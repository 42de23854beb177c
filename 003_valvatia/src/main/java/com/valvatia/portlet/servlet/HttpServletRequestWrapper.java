/*
 * Presents a PortletRequest as an HttpServletRequest so servlet-style code can read it.
 * Attributes, parameters, locale, user and server data pass straight through to the wrapped
 * request. Parts with no portlet counterpart return fixed values such as null, 0, "" or false.
 * Body data is read only when the request is an ActionRequest, and request dispatchers are
 * available only once a PortletContext has been supplied through the two-argument constructor or
 * setContext. Sessions come back wrapped in HttpSessionWrapper, and cookies are parsed once from
 * the "cookie" properties and then cached.
 */
package com.valvatia.portlet.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.portlet.ActionRequest;
import javax.portlet.PortletContext;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpServletRequestWrapper implements HttpServletRequest
{
  
  PortletRequest preq;
  /**
   * Stays null unless given through the constructor or setContext, and getRequestDispatcher
   * returns null while it is null.
   */
  PortletContext pcontext = null;
  /**
   * Cache for getCookies. Null means not yet parsed; after parsing it is an array, possibly empty,
   * so parsing runs at most once.
   */
  private Cookie[] cookies = null;

  public HttpServletRequestWrapper(PortletRequest preq)
  {
    this.preq = preq;
  }

  public PortletRequest getPortletRequest()
  {
    return preq;
  }

  public HttpServletRequestWrapper(PortletRequest preq, PortletContext context)
  {
    this.preq = preq;
    pcontext = context;
  }

  public void setContext(PortletContext context)
  {
    pcontext = context;
  }

  public String getAuthType()
  {
    return preq.getAuthType();
  }

  public Cookie[] getCookies()
  {
    if (cookies == null)
      parseCookies();
    return cookies;
  }
  
  /**
   * Splits each "cookie" property value on ';' and each piece at its first '='. The name is
   * trimmed and the value kept as is, so "a=1; b=x=y" yields a="1" and b="x=y". Pieces without '='
   * are skipped.
   */
  private void parseCookies()
  {
    Vector vCookies = new Vector();
    
    try
    {
      Enumeration e = preq.getProperties("cookie");
      while (e != null && e.hasMoreElements())
      {
        String c = (String) e.nextElement();
        if (c != null)
        {
          StringTokenizer st = new StringTokenizer(c, ";");
          while (st.hasMoreElements())
          {
            String c2 = st.nextToken();
            int idx = c2.indexOf("=");
            if (idx != -1)
            {
              String name = c2.substring(0, idx);
              String value = c2.substring(idx + 1);
              Cookie cookie = new Cookie(name.trim(), value);
              vCookies.add(cookie);
            }
          }
        }
      }
    } catch (Exception e)
    {
      System.err.println("Error parsing cookies: " + e.toString());
    }
    // Even with no cookies this is a zero-length array rather than null, so getCookies does not
    // parse again.
    cookies = new Cookie[vCookies.size()];
    if (vCookies.size() > 0)
      vCookies.copyInto(cookies);
  }

  /**
   * Date and integer headers are not parsed from the properties; 0 is returned for any name.
   */
  public long getDateHeader(String name)
  {
    return 0L;
  }

  public String getHeader(String name)
  {
    return preq.getProperty(name);
  }

  public Enumeration getHeaders(String name)
  {
    return preq.getProperties(name);
  }

  public Enumeration getHeaderNames()
  {
    return preq.getPropertyNames();
  }

  public int getIntHeader(String name)
  {
    return 0;
  }

  /**
   * The HTTP method, path info, translated path and query string are not taken from the portlet
   * request, so each is null.
   */
  public String getMethod()
  {
    return null;
  }

  public String getPathInfo()
  {
    return null;
  }

  public String getPathTranslated()
  {
    return null;
  }

  public String getContextPath()
  {
    return preq.getContextPath();
  }

  public String getQueryString()
  {
    return null;
  }

  public String getRemoteUser()
  {
    return preq.getRemoteUser();
  }

  public boolean isUserInRole(String role)
  {
    return preq.isUserInRole(role);
  }

  public Principal getUserPrincipal()
  {
    return preq.getUserPrincipal();
  }

  public String getRequestedSessionId()
  {
    return preq.getRequestedSessionId();
  }

  /**
   * The URI and servlet path are empty strings and the URL is an empty buffer, not null, so
   * callers that concatenate them do not fail.
   */
  public String getRequestURI()
  {
    return "";
  }

  public StringBuffer getRequestURL()
  {
    return new StringBuffer();
  }

  public String getServletPath()
  {
    return "";
  }

  /**
   * Every call returns a new wrapper. With create false and no portlet session, null is
   * returned.
   */
  public HttpSession getSession(boolean create)
  {
    PortletSession psession = preq.getPortletSession(create);
    if (psession == null)
      return null;
    return new HttpSessionWrapper(psession);
  }

  /**
   * No null check is needed here, because the no-argument portlet call creates a session when none
   * exists.
   */
  public HttpSession getSession()
  {
    PortletSession psession = preq.getPortletSession();
    return new HttpSessionWrapper(psession);
  }

  public boolean isRequestedSessionIdValid()
  {
    return preq.isRequestedSessionIdValid();
  }

  /**
   * Where the session id came from is not known, so both the cookie and the URL checks report
   * false.
   */
  public boolean isRequestedSessionIdFromCookie()
  {
    return false;
  }

  public boolean isRequestedSessionIdFromURL()
  {
    return false;
  }

  public boolean isRequestedSessionIdFromUrl()
  {
    return false;
  }

  public Object getAttribute(String name)
  {
    return preq.getAttribute(name);
  }

  public Enumeration getAttributeNames()
  {
    return preq.getAttributeNames();
  }

  /**
   * Encoding, length, type and reader come from the body of an ActionRequest; any other request
   * gets null or 0.
   */
  public String getCharacterEncoding()
  {
    if (preq instanceof ActionRequest)
    {
      return ((ActionRequest) preq).getCharacterEncoding();
    }
    return null;
  }

  /**
   * Ignored, so getCharacterEncoding keeps reporting the portlet request's own value.
   */
  public void setCharacterEncoding(String enc)
  {

  }

  public int getContentLength()
  {
    if (preq instanceof ActionRequest)
    {
      return ((ActionRequest) preq).getContentLength();
    }
    return 0;
  }

  public String getContentType()
  {
    if (preq instanceof ActionRequest)
    {
      return ((ActionRequest) preq).getContentType();
    }
    return null;
  }

  /**
   * Null for every request type; body data can only be read through getReader on an action
   * request.
   */
  public ServletInputStream getInputStream() throws IOException
  {
    return null;
  }

  public String getParameter(String name)
  {
    return preq.getParameter(name);
  }

  public Map getParameterMap()
  {
    return preq.getParameterMap();
  }

  public Enumeration getParameterNames()
  {
    return preq.getParameterNames();
  }

  public String[] getParameterValues(String name)
  {
    return preq.getParameterValues(name);
  }

  public String getProtocol()
  {
    return null;
  }

  public String getScheme()
  {
    return preq.getScheme();
  }

  public String getServerName()
  {
    return preq.getServerName();
  }

  public int getServerPort()
  {
    return preq.getServerPort();
  }

  public BufferedReader getReader() throws IOException
  {
    if (preq instanceof ActionRequest)
    {
      return ((ActionRequest) preq).getReader();
    }
    return null;
  }

  /**
   * Client address and host are unknown and reported as null.
   */
  public String getRemoteAddr()
  {
    return null;
  }

  public String getRemoteHost()
  {
    return null;
  }

  public void setAttribute(String name, Object value)
  {
    preq.setAttribute(name, value);
  }

  public void removeAttribute(String name)
  {
    preq.removeAttribute(name);
  }

  public Locale getLocale()
  {
    return preq.getLocale();
  }

  public Enumeration getLocales()
  {
    return preq.getLocales();
  }

  public boolean isSecure()
  {
    return preq.isSecure();
  }

  public RequestDispatcher getRequestDispatcher(String path)
  {
    if (pcontext != null)
    {
      PortletRequestDispatcher prd = pcontext.getRequestDispatcher(path);
      // Each call wraps the portlet dispatcher in a new RequestDispatcherWrapper.
      return new RequestDispatcherWrapper(prd);
    }
    return null;
  }

  public String getRealPath(String path)
  {
    return null;
  }

  /**
   * The portlet request tells the server's name and port but not the addresses of the connection:
   * the local name and port are the server's, the addresses are unknown (null, -1).
   */
  public String getLocalName()
  {
    return preq.getServerName();
  }

  public int getLocalPort()
  {
    return preq.getServerPort();
  }

  public String getLocalAddr()
  {
    return getRemoteAddr();
  }

  public int getRemotePort()
  {
    return -1;
  }

}

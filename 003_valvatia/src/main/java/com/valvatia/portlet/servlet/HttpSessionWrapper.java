/*
 * Presents a PortletSession as an HttpSession. Attribute calls, including the older getValue,
 * putValue and removeValue, go to the portlet session's attribute methods that take only a name,
 * which use portlet scope. getValueNames returns null rather than the names, and getSessionContext
 * is always null.
 */
package com.valvatia.portlet.servlet;

import java.util.Enumeration;

import javax.portlet.PortletSession;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class HttpSessionWrapper implements HttpSession
{
  
  PortletSession ps;

  public HttpSessionWrapper(PortletSession ps)
  {
    this.ps = ps;
  }

  public long getCreationTime()
  {
    return ps.getCreationTime();
  }

  public String getId()
  {
    return ps.getId();
  }

  public long getLastAccessedTime()
  {
    return ps.getLastAccessedTime();
  }

  public void setMaxInactiveInterval(int interval)
  {
    ps.setMaxInactiveInterval(interval);
  }

  public int getMaxInactiveInterval()
  {
    return ps.getMaxInactiveInterval();
  }

  public ServletContext getServletContext()
  {
    // Only this method checks ps for null; the others dereference it directly. Each call creates a
    // new ServletContextWrapper.
    return ps != null ? new ServletContextWrapper( ps.getPortletContext() ) : null;
  }

  public HttpSessionContext getSessionContext()
  {
    return null;
  }

  public Object getAttribute(String name)
  {
    return ps.getAttribute(name);
  }

  public Object getValue(String name)
  {
    return ps.getAttribute(name);
  }

  public Enumeration getAttributeNames()
  {
    return ps.getAttributeNames();
  }

  public String[] getValueNames()
  {
    return null;
  }

  public void setAttribute(String name, Object value)
  {
    ps.setAttribute(name, value);
  }

  public void putValue(String name, Object value)
  {
    ps.setAttribute(name, value);
  }

  public void removeAttribute(String name)
  {
    ps.removeAttribute(name);
  }

  public void removeValue(String name)
  {
    ps.removeAttribute(name);
  }

  public void invalidate()
  {
    ps.invalidate();
  }

  public boolean isNew()
  {
    return ps.isNew();
  }

}

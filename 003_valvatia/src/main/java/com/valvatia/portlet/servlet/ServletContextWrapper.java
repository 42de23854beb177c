/*
 * Lets servlet code run against a portlet context by presenting it as a servlet context. Most
 * methods pass straight through to the wrapped portlet context. Dispatcher lookups return
 * RequestDispatcherWrapper objects, so only include can be used on them. getContext, getServlet,
 * getServlets and getServletNames have no portlet counterpart here and always return null.
 */
package com.valvatia.portlet.servlet;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequestDispatcher;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
*
* This class wraps a PortletContext allowing for its use in a regular
* Servlet. It does this by ignoring Servlet specific parameters
* and simply working with name value parameters.
*
* @see javax.servlet.ServletContext
* @see javax.portlet.PortletContext
*/
public class ServletContextWrapper implements ServletContext {

    /**
     * Context that every delegating method forwards to; it is assigned only in the constructor.
     */
    PortletContext portletContext;

    public ServletContextWrapper(PortletContext portletContext) {
        this.portletContext = portletContext;
    }

    public String getServerInfo() {

        return portletContext.getServerInfo();
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        // Whatever the portlet lookup returns is wrapped. A null result therefore yields a wrapper
        // holding null, not a null return.
        PortletRequestDispatcher prd = portletContext.getRequestDispatcher(path);
        return new RequestDispatcherWrapper(prd);
    }

    /**
     * Named lookups are wrapped the same way as path lookups and carry the same include-only
     * limit.
     */
    public RequestDispatcher getNamedDispatcher(String name) {
        PortletRequestDispatcher prd =
            portletContext.getNamedDispatcher(name);
        return new RequestDispatcherWrapper(prd);
    }

    public InputStream getResourceAsStream(String path) {
        return portletContext.getResourceAsStream(path);

    }
    /**
     * These numbers come from the portlet context, so they describe the portlet API version, not a
     * servlet API version.
     */
    public int getMajorVersion() {
        return portletContext.getMajorVersion();
    }

    public int getMinorVersion() {
        return portletContext.getMinorVersion();
    }

    public String getMimeType(String file) {
        return portletContext.getMimeType(file);
    }

    public String getRealPath(String path) {
        return portletContext.getRealPath(path);
    }

    public Set getResourcePaths(String path) {
        return portletContext.getResourcePaths(path);
    }

    public URL getResource(String path) throws MalformedURLException {
        return portletContext.getResource(path);
    }

    /**
     * Attributes are read and written on the wrapped portlet context, so a value set here is
     * visible to portlet code using the same context.
     */
    public Object getAttribute(String name) {
        return portletContext.getAttribute(name);
    }

    public Enumeration getAttributeNames() {
        return portletContext.getAttributeNames();
    }

    public String getInitParameter(String name) {
        return portletContext.getInitParameter(name);
    }

    public Enumeration getInitParameterNames() {
        return portletContext.getInitParameterNames();
    }

    public void log(String msg) {
        portletContext.log(msg);
    }

    public void log(String msg, Throwable throwable) {
        portletContext.log(msg, throwable);

    }

    public void removeAttribute(String name) {
        portletContext.removeAttribute(name);
    }

    public void setAttribute(String name, Object object) {
        portletContext.setAttribute(name, object);
    }

    /**
     * Returns null for any path, so servlet code asking for another context must handle null.
     */
    public ServletContext getContext(String uripath) {
        return null;
    }

    public Servlet getServlet(String name) throws ServletException {
        return null;
    }

    public Enumeration getServlets() {
        return null;
    }

    /**
     * The servlet context name is the portlet context's name.
     */
    public String getServletContextName() {
        return portletContext.getPortletContextName();
    }

    public Enumeration getServletNames() {
        return null;
    }

    /**
     * This older servlet form takes its arguments in the opposite order and passes them on to
     * log(msg, throwable).
     */
    public void log(Exception exception, String msg) {
        log(msg, exception);
    }
}

/*
 * Stands in for an HTTP request when a model runs locally inside the server. Attributes live in a
 * Hashtable, and a session is made on first demand. Everything else returns fixed values:
 * localhost on port 80, GET, an empty body, and no parameters, headers or cookies. MockSession
 * keeps its own attributes the same way, and its putValue, getValue and removeValue pass through
 * to its attribute methods.
 */
package com.valvatia.servlet;

import java.io.BufferedReader;
import java.io.StringReader;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * The request of a local run of a model (WebAppRunner.doLocalRequest), made inside the server
 * with no HTTP request behind it: it holds attributes and a session of its own, and has no
 * parameters, headers, cookies, body or user.
 */
public class MockServletRequest implements javax.servlet.http.HttpServletRequest
{
	/**
	 * A Hashtable, so getAttributeNames can cast to it for keys(). It takes no null key or value,
	 * which is why setAttribute removes a name instead of storing null.
	 */
	private final Map attributes = new Hashtable();
	private String characterEncoding = "UTF-8";
	private MockSession session = null;

	public Object getAttribute(String name) { return attributes.get(name); }
	public Enumeration getAttributeNames() { return ((Hashtable) attributes).keys(); }
	public void setAttribute(String name, Object value)
	{
		// Storing null would throw from Hashtable.put, so a null value removes the name, as the
		// servlet API has setAttribute(name, null) do.
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}
	public void removeAttribute(String name) { attributes.remove(name); }

	public String getCharacterEncoding() { return characterEncoding; }
	public void setCharacterEncoding(String env) { characterEncoding = env; }
	public int getContentLength() { return -1; }
	public String getContentType() { return null; }
	/**
	 * Each call gives a new stream whose read returns -1 at once, so a reader sees an empty body.
	 */
	public ServletInputStream getInputStream()
	{
		return new ServletInputStream() {
			public int read() { return -1; }
		};
	}
	public BufferedReader getReader() { return new BufferedReader(new StringReader("")); }

	public String getParameter(String name) { return null; }
	public Enumeration getParameterNames() { return Collections.enumeration(Collections.emptyList()); }
	public String[] getParameterValues(String name) { return null; }
	/**
	 * Each call gives a new empty map, so what a caller puts into it is not kept.
	 */
	public Map getParameterMap() { return new HashMap(); }

	public String getProtocol() { return "HTTP/1.1"; }
	public String getScheme() { return "http"; }
	public String getServerName() { return "localhost"; }
	public int getServerPort() { return 80; }
	public String getRemoteAddr() { return "127.0.0.1"; }
	public String getRemoteHost() { return "localhost"; }
	public int getRemotePort() { return 0; }
	public String getLocalName() { return "localhost"; }
	public String getLocalAddr() { return "127.0.0.1"; }
	public int getLocalPort() { return 80; }
	public Locale getLocale() { return Locale.getDefault(); }
	/**
	 * A one-element list holding the JVM default locale, the same one getLocale returns.
	 */
	public Enumeration getLocales() { return Collections.enumeration(Collections.singletonList(Locale.getDefault())); }
	public boolean isSecure() { return false; }
	public RequestDispatcher getRequestDispatcher(String path) { return null; }
	public String getRealPath(String path) { return null; }

	public String getAuthType() { return null; }
	public Cookie[] getCookies() { return null; }
	public long getDateHeader(String name) { return -1; }
	public String getHeader(String name) { return null; }
	public Enumeration getHeaders(String name) { return Collections.enumeration(Collections.emptyList()); }
	public Enumeration getHeaderNames() { return Collections.enumeration(Collections.emptyList()); }
	public int getIntHeader(String name) { return -1; }
	public String getMethod() { return "GET"; }
	public String getPathInfo() { return null; }
	public String getPathTranslated() { return null; }
	public String getContextPath() { return ""; }
	public String getQueryString() { return null; }
	public String getRemoteUser() { return null; }
	public boolean isUserInRole(String role) { return false; }
	public Principal getUserPrincipal() { return null; }
	public String getRequestedSessionId() { return null; }
	public String getRequestURI() { return ""; }
	public StringBuffer getRequestURL() { return new StringBuffer("http://localhost"); }
	public String getServletPath() { return ""; }

	/**
	 * The session is made at most once, on the first call that allows creation. getSession(false)
	 * returns null before that, and later calls return the same session, even after it is
	 * invalidated.
	 */
	public HttpSession getSession(boolean create)
	{
		if (session == null && create)
			session = new MockSession();
		return session;
	}
	public HttpSession getSession() { return getSession(true); }
	public boolean isRequestedSessionIdValid() { return false; }
	public boolean isRequestedSessionIdFromCookie() { return false; }
	public boolean isRequestedSessionIdFromURL() { return false; }
	public boolean isRequestedSessionIdFromUrl() { return false; }

	/**
	 * The session of a local request: attributes in memory for the request's life.
	 */
	static class MockSession implements HttpSession
	{
		private final Hashtable attributes = new Hashtable();
		private final long created = System.currentTimeMillis();
		/**
		 * Built from the creation time and the identity hash of this session; for example, a
		 * creation time of 1000 gives "local-1000-" followed by that hash.
		 */
		private final String id = "local-" + created + "-" + System.identityHashCode(this);
		/**
		 * Only stored and read back; nothing here expires the session.
		 */
		private int maxInactiveInterval = -1;
		private boolean valid = true;

		public long getCreationTime() { return created; }
		public String getId() { return id; }
		public long getLastAccessedTime() { return created; }
		public ServletContext getServletContext() { return null; }
		public void setMaxInactiveInterval(int interval) { maxInactiveInterval = interval; }
		public int getMaxInactiveInterval() { return maxInactiveInterval; }
		public HttpSessionContext getSessionContext() { return null; }
		public Object getAttribute(String name) { return attributes.get(name); }
		public Object getValue(String name) { return getAttribute(name); }
		public Enumeration getAttributeNames() { return attributes.keys(); }
		/**
		 * Copies the keys into a new array, so changing the array does not change the session.
		 */
		public String[] getValueNames() { return (String[]) attributes.keySet().toArray(new String[0]); }
		public void setAttribute(String name, Object value)
		{
			if (value == null)
				attributes.remove(name);
			else
				attributes.put(name, value);
		}
		public void putValue(String name, Object value) { setAttribute(name, value); }
		public void removeAttribute(String name) { attributes.remove(name); }
		public void removeValue(String name) { removeAttribute(name); }
		/**
		 * Clears the attributes and marks the session as no longer valid, but the request keeps
		 * handing out this same object.
		 */
		public void invalidate()
		{
			attributes.clear();
			valid = false;
		}
		public boolean isNew() { return valid; }
	}
}

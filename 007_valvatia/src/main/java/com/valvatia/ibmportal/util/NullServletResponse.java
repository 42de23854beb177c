/*
 * Implements HttpServletResponse as a sink: bytes written through getOutputStream or getWriter go
 * nowhere, and every setter, header, cookie, error and redirect call does nothing. The getters
 * report fixed values that no earlier call can change.
 */
package com.valvatia.ibmportal.util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet response that discards everything. The portlet runs a model in silent mode (an action
 * or event with no rendering) through a portal response built on this one; one instance serves all
 * requests, so it keeps no state: status, headers and cookies set on it are dropped.
 */
public class NullServletResponse implements HttpServletResponse
{
    /**
     * Overriding only write(int) is enough: the inherited bulk write methods of OutputStream call
     * it for each byte, and it drops every one.
     */
    private final ServletOutputStream out = new ServletOutputStream() {
        public void write(int b) {
        }
    };
    /**
     * The writer wraps a stream that discards all bytes, so prints and flushes have no effect.
     */
    private final PrintWriter writer = new PrintWriter(OutputStream.nullOutputStream());

    public void addCookie(Cookie cookie) {}
    public boolean containsHeader(String name) { return false; }
    public String encodeURL(String url) { return url; }
    public String encodeRedirectURL(String url) { return url; }
    public String encodeUrl(String url) { return url; }
    public String encodeRedirectUrl(String url) { return url; }
    public void sendError(int sc, String msg) {}
    public void sendError(int sc) {}
    public void sendRedirect(String location) {}
    public void setDateHeader(String name, long date) {}
    public void addDateHeader(String name, long date) {}
    public void setIntHeader(String name, int value) {}
    public void addIntHeader(String name, int value) {}
    public void setHeader(String name, String value) {}
    public void addHeader(String name, String value) {}
    public void setStatus(int sc) {}
    public void setStatus(int sc, String sm) {}
    /**
     * Always SC_OK (200), whatever setStatus received, because no status is stored.
     */
    public int getStatus() { return SC_OK; }
    public String getHeader(String name) { return null; }
    public Collection<String> getHeaders(String name) { return Collections.emptyList(); }
    public Collection<String> getHeaderNames() { return Collections.emptyList(); }
    /**
     * Fixed at UTF-8; setCharacterEncoding below does not change it.
     */
    public String getCharacterEncoding() { return "UTF-8"; }
    public void setCharacterEncoding(String charset) {}
    public String getContentType() { return null; }
    public void setContentType(String type) {}
    public void setContentLength(int len) {}
    public ServletOutputStream getOutputStream() { return out; }
    public PrintWriter getWriter() { return writer; }
    public void setBufferSize(int size) {}
    /**
     * Reports no buffer, matching flushBuffer and resetBuffer, which do nothing.
     */
    public int getBufferSize() { return 0; }
    public void flushBuffer() {}
    public void resetBuffer() {}
    /**
     * Stays false even after output is written, since nothing is buffered or sent.
     */
    public boolean isCommitted() { return false; }
    public void reset() {}
    public void setLocale(Locale loc) {}
    /**
     * The JVM default locale, because setLocale is ignored.
     */
    public Locale getLocale() { return Locale.getDefault(); }
}

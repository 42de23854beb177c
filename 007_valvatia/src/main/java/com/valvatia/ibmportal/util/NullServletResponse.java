package com.valvatia.ibmportal.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet response whose output is discarded. The portlet runs a model in silent mode (an action
 * or event with no rendering) through a portal response built on this one. Status, headers and
 * cookies are kept, so the response can still be asked about them.
 */
public class NullServletResponse implements HttpServletResponse
{
    private final Map headers = new HashMap();
    private final List cookies = new ArrayList();
    private int status = SC_OK;
    private String characterEncoding = "UTF-8";
    private String contentType = null;
    private int contentLength = -1;
    private int bufferSize = 0;
    private Locale locale = Locale.getDefault();
    private boolean committed = false;

    private final ServletOutputStream out = new ServletOutputStream() {
        public void write(int b) {
            committed = true;
        }
    };
    private final PrintWriter writer = new PrintWriter(OutputStream.nullOutputStream());

    public void addCookie(Cookie cookie) { cookies.add(cookie); }
    public boolean containsHeader(String name) { return headers.containsKey(name); }
    public String encodeURL(String url) { return url; }
    public String encodeRedirectURL(String url) { return url; }
    public String encodeUrl(String url) { return url; }
    public String encodeRedirectUrl(String url) { return url; }
    public void sendError(int sc, String msg) throws IOException { status = sc; committed = true; }
    public void sendError(int sc) throws IOException { status = sc; committed = true; }
    public void sendRedirect(String location) throws IOException { status = SC_MOVED_TEMPORARILY; setHeader("Location", location); committed = true; }
    public void setDateHeader(String name, long date) { setHeader(name, String.valueOf(date)); }
    public void addDateHeader(String name, long date) { addHeader(name, String.valueOf(date)); }
    public void setIntHeader(String name, int value) { setHeader(name, String.valueOf(value)); }
    public void addIntHeader(String name, int value) { addHeader(name, String.valueOf(value)); }

    public void setHeader(String name, String value)
    {
        List values = new ArrayList();
        values.add(value);
        headers.put(name, values);
    }

    public void addHeader(String name, String value)
    {
        if (!headers.containsKey(name))
            headers.put(name, new ArrayList());
        ((List) headers.get(name)).add(value);
    }

    public void setStatus(int sc) { status = sc; }
    public void setStatus(int sc, String sm) { status = sc; }
    public int getStatus() { return status; }
    public String getCharacterEncoding() { return characterEncoding; }
    public void setCharacterEncoding(String charset) { characterEncoding = charset; }
    public String getContentType() { return contentType; }
    public void setContentType(String type) { contentType = type; }
    public void setContentLength(int len) { contentLength = len; }
    public ServletOutputStream getOutputStream() { return out; }
    public PrintWriter getWriter() { return writer; }
    public void setBufferSize(int size) { bufferSize = size; }
    public int getBufferSize() { return bufferSize; }
    public void flushBuffer() { committed = true; }
    public void resetBuffer() { writer.flush(); }
    public boolean isCommitted() { return committed; }
    public void reset() { headers.clear(); cookies.clear(); status = SC_OK; }
    public void setLocale(Locale loc) { locale = loc; }
    public Locale getLocale() { return locale; }
}

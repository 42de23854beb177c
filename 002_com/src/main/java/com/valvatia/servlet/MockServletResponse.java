/*
 * Collects what a locally run model writes instead of sending it to a client. Bytes from
 * getOutputStream and characters from the lazily made writer both go into one in-memory buffer,
 * which getContent decodes. The status, redirect target, headers and cookies are recorded for
 * reading afterwards, and none of them are sent anywhere.
 */
package com.valvatia.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;

/**
 * The response of a local run of a model (WebAppRunner.doLocalRequest): there is no client, so
 * what the model writes is kept in memory (getContent), with the status, headers and cookies
 * it sets.
 */
public class MockServletResponse implements javax.servlet.http.HttpServletResponse
{
	private final ByteArrayOutputStream content = new ByteArrayOutputStream();
	private final Map headers = new HashMap();
	private final List cookies = new ArrayList();
	private String characterEncoding = "UTF-8";
	private String contentType = null;
	private Locale locale = Locale.getDefault();
	private int status = SC_OK;
	private String redirect = null;
	private PrintWriter writer = null;
	private boolean committed = false;

	/**
	 * @return what was written to the response
	 */
	public String getContent() throws IOException
	{
		// The PrintWriter and the OutputStreamWriter under it buffer characters, so without this
		// flush the latest text would be missing from the bytes decoded below.
		if (writer != null)
			writer.flush();
		// Decodes with the current encoding; for example, while it stays UTF-8, an "é" written
		// through the writer is two bytes in the buffer and comes back as one character.
		return content.toString(characterEncoding);
	}

	public int getStatus() { return status; }
	public String getRedirect() { return redirect; }

	public void addCookie(Cookie cookie) { cookies.add(cookie); }
	public boolean containsHeader(String name) { return headers.containsKey(name); }
	public String encodeURL(String url) { return url; }
	public String encodeRedirectURL(String url) { return url; }
	public String encodeUrl(String url) { return url; }
	public String encodeRedirectUrl(String url) { return url; }
	public void sendError(int sc, String msg) { status = sc; committed = true; }
	public void sendError(int sc) { sendError(sc, null); }
	public void sendRedirect(String location) { status = SC_MOVED_TEMPORARILY; redirect = location; committed = true; }
	public void setDateHeader(String name, long date) { headers.put(name, String.valueOf(date)); }
	public void addDateHeader(String name, long date) { setDateHeader(name, date); }
	public void setHeader(String name, String value) { headers.put(name, value); }
	/**
	 * Uses the same map as setHeader, so a second value under the same name replaces the first.
	 */
	public void addHeader(String name, String value) { headers.put(name, value); }
	public void setIntHeader(String name, int value) { headers.put(name, String.valueOf(value)); }
	public void addIntHeader(String name, int value) { setIntHeader(name, value); }
	public void setStatus(int sc) { status = sc; }
	public void setStatus(int sc, String sm) { status = sc; }

	public String getCharacterEncoding() { return characterEncoding; }
	public String getContentType() { return contentType; }
	public ServletOutputStream getOutputStream()
	{
		return new ServletOutputStream() {
			public void write(int b) { content.write(b); }
		};
	}
	public PrintWriter getWriter() throws IOException
	{
		// Made once, with the encoding current at that moment; a later setCharacterEncoding does
		// not change how this writer encodes.
		if (writer == null)
			writer = new PrintWriter(new OutputStreamWriter(content, characterEncoding));
		return writer;
	}
	public void setCharacterEncoding(String charset) { characterEncoding = charset; }
	public void setContentLength(int len) { headers.put("Content-Length", String.valueOf(len)); }
	public void setContentType(String type) { contentType = type; }
	public void setBufferSize(int size) { content.reset(); }
	public int getBufferSize() { return content.size(); }
	public void flushBuffer() { committed = true; }
	/**
	 * Flushing first moves pending characters into the buffer, so they are discarded with it
	 * rather than turning up after the reset.
	 */
	public void resetBuffer() { if (writer != null) writer.flush(); content.reset(); }
	public boolean isCommitted() { return committed; }
	/**
	 * Also puts the status back to 200; cookies, content type, redirect target and the committed
	 * flag are left as they are.
	 */
	public void reset()
	{
		resetBuffer();
		headers.clear();
		status = SC_OK;
	}
	public void setLocale(Locale loc) { locale = loc; }
	public Locale getLocale() { return locale; }
}

package com.valvatia.syndication.servlet;

import com.valvatia.BSConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class JavaScriptRewritingResponseWrapper
	extends HttpServletResponseWrapper 
{

	public static final String SID_PROPERTY = "bstsid";
	protected HttpServletResponse origResponse;
	protected HttpServletRequest origRequest;
	protected PrintWriter writer;
	protected PrintWriter realWriter;
	protected ServletOutputStream stream;
	protected ServletOutputStream realStream;
	protected String encoding = "UTF-8";
	
	public static final String PRE_CODE = "document.write('";
	public static final String MID_CODE = "'); window['" + SID_PROPERTY + "']='";
	public static final String POST_CODE = "';";

	public JavaScriptRewritingResponseWrapper(HttpServletResponse response, HttpServletRequest request) {
		super(response);
		origResponse = response;
		origRequest = request;
		origRequest.getSession(true);
	}
	
	public PrintWriter getWriter() throws IOException {
		if (stream != null) {
			throw new IllegalStateException("getOutputStream() has already been" +
					"called for this response");
		}
		
		if (writer != null) return writer;

		realWriter = super.getWriter();
		realWriter.write(PRE_CODE);
		
		writer = new PrintWriter(getEscapingWriter(realWriter));

		return writer;
	}
/**
 * @see javax.servlet.ServletResponse#getOutputStream()
 */
	public ServletOutputStream getOutputStream()
		throws IOException {

		if (writer != null) {
			throw new IllegalStateException(
				"getWriter() has already been called for this response");
		}

		if (stream != null) {
			return stream;
		}
		
		realStream = super.getOutputStream();
		realStream.write(PRE_CODE.getBytes());
		
		realStream = super.getOutputStream();
		stream = new CharacterEscapingStream(this, realStream, origResponse);

		return stream;
	}
	
	public void flushBuffer() throws IOException {
		if (writer != null)
			writer.flush();
	}

	/**
	 * The wrapped content length does not include the added script code,
	 * so it is not passed on.
	 */
	public void setContentLength(int len) {
	}


	public void finishResponse() {
		try {
			if (writer != null)
				writer.close();
			else if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
	}

    /**
     * Builds the code that closes the document.write() call and stores the
     * session id in the "bstsid" property of the window object, as the links
     * carry it: not when it comes from a cookie or valvatia.syndication.omitSessionID
     * is set (the property is then empty).
     */
	String getPostCode() {
		String sid = BSConfig.getPropertyBoolean("valvatia.syndication.omitSessionID") || origRequest.isRequestedSessionIdFromCookie()
				? "" : origRequest.getSession(true).getId();
		StringBuffer code = new StringBuffer(
				MID_CODE.length() + sid.length() + POST_CODE.length());
		code.append(MID_CODE);
		code.append(sid);
		code.append(POST_CODE);
		return code.toString();
	}

	/**
	 * Wraps the given writer so that characters which would break the
	 * JavaScript string literal are escaped.
	 */
	Writer getEscapingWriter(Writer realOut) throws IOException {
		return new CharacterEscapingWriter(this, realOut,
			new char[] { '\'', '"', '\n', '\r', '\\' }
			);
	}
	
}

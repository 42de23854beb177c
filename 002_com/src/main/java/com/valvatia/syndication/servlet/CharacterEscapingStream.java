/*
 * Buffers the bytes a servlet writes and, on each flush, decodes them with the response's
 * character encoding, escapes them through the wrapper's escaping writer, and re-encodes the
 * result onto the real stream. Closing flushes what is left, then appends the wrapper's closing
 * script code and closes the real stream, so close must be the last call.
 */
package com.valvatia.syndication.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Buffers the written bytes and streams them out escaped, so that the whole
 * output ends up inside one document.write().
 */

public class CharacterEscapingStream extends ServletOutputStream {

	/**
	 * Holds only the bytes written since the last flush.
	 */
	protected ByteArrayOutputStream buf = new ByteArrayOutputStream();
	protected HttpServletResponse response;
	protected OutputStream realOut;
	protected JavaScriptRewritingResponseWrapper wrapper;
	
	public CharacterEscapingStream(JavaScriptRewritingResponseWrapper wrapper, 
									OutputStream realOut, 
									HttpServletResponse response) 
				
	{
		this.realOut = realOut;
		this.response = response;
		this.wrapper = wrapper;
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException 
	{
		buf.write(b);
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#close()
	 */
	public void close() throws IOException 
	{
		// Flushing first keeps the page text inside the string literal; the closing code must come
		// after it.
		flush();
		realOut.write(wrapper.getPostCode().getBytes());
		realOut.close();
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException 
	{
		StringWriter stringWriter = new StringWriter();
		Writer escaper = wrapper.getEscapingWriter(stringWriter);
		String encoding = ((ServletResponse)response).getCharacterEncoding();
		// Decoding restores characters, so escaping works per character rather than per raw byte.
		String text = buf.toString(encoding);
		escaper.write(text);
		realOut.write(stringWriter.toString().getBytes(
				((ServletResponse)response).getCharacterEncoding()
		));
		realOut.flush();
		// A fresh buffer keeps the next flush from writing the same text twice.
		buf = new ByteArrayOutputStream();
	}
}

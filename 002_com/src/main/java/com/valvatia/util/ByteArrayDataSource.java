package com.valvatia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Data held in memory, with its MIME type, as the content of a mail message. Writing through
 * getOutputStream replaces the data when the stream is closed.
 */
public class ByteArrayDataSource implements DataSource
{
	private byte[] data;
	private final String mimeType;

	public ByteArrayDataSource(byte[] data, String mimeType)
	{
		this.data = data;
		this.mimeType = mimeType;
	}

	public InputStream getInputStream()
	{
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream()
	{
		return new ByteArrayOutputStream() {
			public void close()
			{
				data = toByteArray();
			}
		};
	}

	public String getContentType()
	{
		return mimeType;
	}

	public String getName()
	{
		return "ByteArrayDataSource";
	}
}

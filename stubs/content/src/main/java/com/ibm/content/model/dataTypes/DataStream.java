// Stand-in for the content repository API: the content of an item, kept in memory.
package com.ibm.content.model.dataTypes;

import com.ibm.content.exception.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataStream {
	private final byte[] bytes;

	DataStream(byte[] bytes) {
		this.bytes = bytes;
	}

	public InputStream getInputStream(LoginContext loginContext) throws ServiceException {
		LoginContext.check(loginContext);
		return new ByteArrayInputStream(bytes);
	}

	public long getLength() {
		return bytes.length;
	}
}

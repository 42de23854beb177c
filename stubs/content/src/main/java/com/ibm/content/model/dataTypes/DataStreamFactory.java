// Stand-in for the content repository API: makes a DataStream from what a stream holds.
package com.ibm.content.model.dataTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class DataStreamFactory {
	private static final DataStreamFactory INSTANCE = new DataStreamFactory();

	public static DataStreamFactory getInstance() {
		return INSTANCE;
	}

	/** Reads the stream to its end and closes it. */
	public DataStream createDataStream(LoginContext loginContext, InputStream in) {
		try (in) {
			return new DataStream(in.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

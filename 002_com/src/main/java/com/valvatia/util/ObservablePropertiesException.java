package com.valvatia.util;

import java.io.IOException;

/**
 * Thrown when the file of an ObservableProperties (or log policy) cannot be used, such as when
 * it is a directory.
 */
public class ObservablePropertiesException extends IOException
{
	public ObservablePropertiesException(String message)
	{
		super(message);
	}
}

package com.valvatia.methods;

import com.valvatia.webapp.engine.WebAppRuntimeException;

// Exception class which should be thrown from an implementation of
// IInputFieldFormatter's translate() method when the translation cannot
// be performed successfully
public class FieldFormatterTranslationError extends WebAppRuntimeException
{
	/**
	 * Each constructor passes its arguments unchanged to WebAppRuntimeException. The two-argument
	 * form takes the cause first.
	 */
	public FieldFormatterTranslationError(String msg)
	{
		super(msg);
	}

	public FieldFormatterTranslationError(Throwable target)
	{
		super(target);
	}

	public FieldFormatterTranslationError(Throwable target, String msg)
	{
		super(target, msg);
	}
}

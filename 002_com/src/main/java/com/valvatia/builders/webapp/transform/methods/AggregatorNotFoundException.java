/*
 * Runtime exception raised when an aggregator class cannot be loaded for a requested operation.
 */
package com.valvatia.builders.webapp.transform.methods;

import com.valvatia.util.StringUtil;

@SuppressWarnings("serial")
public class AggregatorNotFoundException extends RuntimeException {

	/**
	 * The message is a localized template filled in with the class name that could not be loaded.
	 */
	public AggregatorNotFoundException(String message) {
		super(StringUtil.printf(Messages.getString("AggregatorNotFoundException.0"), message)); //$NON-NLS-1$
	}
}

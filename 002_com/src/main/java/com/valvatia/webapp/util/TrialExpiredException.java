/*
 * Runtime exception carrying only a message, built on WebAppRuntimeException.
 */
package com.valvatia.webapp.util;

import com.valvatia.webapp.engine.WebAppRuntimeException;

public class TrialExpiredException extends WebAppRuntimeException {

	public TrialExpiredException(String msg) {
		super(msg);
	}

}

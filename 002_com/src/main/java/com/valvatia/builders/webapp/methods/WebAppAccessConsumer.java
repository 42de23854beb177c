package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

/**
 * An object that is handed the WebAppAccess of the request that uses it.
 */
public interface WebAppAccessConsumer {
	public void setWebAppAccess(WebAppAccess webAppAccess);
}

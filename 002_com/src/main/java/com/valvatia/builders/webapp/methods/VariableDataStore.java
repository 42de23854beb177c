package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

/**
 * Where a shared variable keeps its value (request, session, application or a custom store).
 */
public interface VariableDataStore {
	public Object getValue(WebAppAccess webAppAccess, String id);

	public void setValue(WebAppAccess webAppAccess, String id, Object value);

	/**
	 * Hands the store its context, such as the session, before use.
	 */
	public void setContext(WebAppAccess webAppAccess, Object contextData);
}

/*
 * Hands each VariableProcessor callback its web app access, variable and HTTP servlet request.
 */
package com.valvatia.webapp;

import javax.servlet.http.HttpServletRequest;

/**
 * A processor context.
 */
public interface VariableProcessorContext
{
	public WebAppAccess getWebAppAccess();
	public Variable getVariable();
	public HttpServletRequest getHttpServletRequest();
}

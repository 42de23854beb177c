package com.valvatia.webapp.structures;

import com.valvatia.webapp.Variable;
import com.valvatia.webapp.VariableProcessorContext;
import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpServletRequest;

/**
 * Context information provided to a VariableProcessor
 */
public class VariableProcessorContextImpl implements VariableProcessorContext {
	/**
	 * Only the fields given to the constructor that was used are set. The getters return null for
	 * the rest.
	 */
	protected WebAppAccess webAppAccess;
	protected Variable variable;
	protected HttpServletRequest request;

	/**
	 * Create with a WebAppAccess for a HTTP request.
	 */
	public VariableProcessorContextImpl(WebAppAccess webAppAccess) {
		this.webAppAccess = webAppAccess;
	}

	/**
	 * Create with a Variable access request.
	 */
	public VariableProcessorContextImpl(Variable variable) {
		this.variable = variable;
	}

	/**
	* Create with a WebAppAccess for a HTTP response
	*/
	public VariableProcessorContextImpl(WebAppAccess webAppAccess, HttpServletRequest request) {
		this.webAppAccess = webAppAccess;
		this.request = request;
	}

	/**
	 * Get the variable used for this context. A variable may not be present depending on the
	 * interface method used to create the VariableProcessorContext.
	 */
	public Variable getVariable() {
		return variable;
	}


	/**
	 * Get the service provider used for this context.
	 */
	public WebAppAccess getWebAppAccess() {
		return webAppAccess;
	}

  /* (non-Javadoc)
   * @see com.valvatia.webapp.VariableProcessorContext#getHttpServletRequest()
   */
  public HttpServletRequest getHttpServletRequest() {
    return request;
  }

}

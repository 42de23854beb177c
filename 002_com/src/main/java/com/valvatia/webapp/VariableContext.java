package com.valvatia.webapp;

/**
 * a WebApp framework interface for handling variable initialization events
 */
public interface VariableContext {
	/**
	 * call a method local to the VariableContext
	 * @param methodName 
	 */
	public Object callMethod(String methodName);
	
	/**
	 * call a method local to the VariableContext
	 * @param methodName
	 * @param args argument values
	 */
	public Object callMethod(String methodName, Object[] args);
	
	/**
	 * set a request attribute in the WebApp
	 * @param key WebApp name for attribute
	 * @param value WebApp attribute value
	 */
	public void setRequestAttribute(String key, Object value);
	
	/**
	 * Get a request attribute value
	 * @param key attribute key
	 * @return attribute value
	 */
	public Object getRequestAttribute(String key);

	/**
	 * Get the instance id associated with this instantiation.
	 * @return instance id
	 */
	public String getInstanceID();
}

package com.valvatia.builders.webapp.service;

import com.valvatia.util.NameValuePair;

import java.util.List;

/**
 * Holds a return type, an optional schema path and the argument list, all stored as given. The
 * two-argument constructor leaves schemaPath null.
 */
public class MethodParameterInfo {
	private String returnType;
	private String schemaPath;
	private List<NameValuePair> arguments;

	public MethodParameterInfo(String returnType, List<NameValuePair> arguments) {		
		this(returnType, null, arguments);
	}

	public MethodParameterInfo(String returnType, String	schemaPath, List<NameValuePair> arguments) {
		this.returnType = returnType;
		this.schemaPath = schemaPath;
		this.arguments = arguments;
	}

	/**
	 * @return Returns the arguments.
	 */
	public List<NameValuePair> getArguments() {
		return arguments;
	}
	/**
	 * @param arguments The arguments to set.
	 */
	public void setArguments(List<NameValuePair> arguments) {
		this.arguments = arguments;
	}
	/**
	 * @return Returns the returnType.
	 */
	public String getReturnType() {
		return returnType;
	}
	/**
	 * @param returnType The returnType to set.
	 */
	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}
	/**
	 * @return Returns the schemaPath.
	 */
	public String getSchemaPath() {
		return schemaPath;
	}
	/**
	 * @param schemaPath The schemaPath to set.
	 */
	public void setSchemaPath(String schemaPath) {
		this.schemaPath = schemaPath;
	}
}

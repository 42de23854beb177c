/*
 * Describes a subroutine model object that holds a script and named input arguments.
 */
package com.valvatia.model;

/**
 * Method
 */
public interface IMethod extends IMethodBase {
	public void addInputArgument(String name, String variableName);
	public String getScript();
	public void setScript(String script);
}

package com.valvatia.model;

import com.valvatia.common.Variable;

import java.util.List;

/**
 * Internal interface that provides access to the variables
 * of a method.
 *
 */
public interface IVariablesAccess {

	/**
	 * Internal store behind Variables, which adds variables here on first set.
	 */
	public void addVariable(Variable variable);
	public Variable getVariable(String strName);
	public String variablesToString();
	public List getVariables();


}

package com.valvatia.model;

import com.valvatia.util.IDataAccess;

/**
 * Provides access to the variables within a method or within available global
 * variables.
 *
 */
public interface IVariables extends IDataAccess {
	/**
	 * Looks up a variable by name, adding typed access on top of IDataAccess.
	 */
	public IVariable getVariable(String name);
}

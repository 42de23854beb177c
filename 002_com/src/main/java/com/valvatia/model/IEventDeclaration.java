/*
 * Declares an event model object that collects named input arguments, each tied to a variable
 * name.
 */
package com.valvatia.model;

/**
 * Event declaration.
 */
public interface IEventDeclaration extends IModelObject {
	public void addInputArgument(String name, String variableName);
}

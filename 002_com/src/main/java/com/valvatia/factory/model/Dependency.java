package com.valvatia.factory.model;

/**
 * Something a model depends on: a type (such as a file or another model) and its ID.
 */
public interface Dependency
{
	public String getType();

	public String getID();
}

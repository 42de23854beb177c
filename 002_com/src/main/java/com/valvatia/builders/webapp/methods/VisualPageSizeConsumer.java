package com.valvatia.builders.webapp.methods;

/**
 * Objects that implement this method can be supplied
 * with a visual page size.
 */
public interface VisualPageSizeConsumer
{
	void setVisualPageSize(int value);
}

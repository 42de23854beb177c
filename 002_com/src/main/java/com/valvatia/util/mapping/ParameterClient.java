package com.valvatia.util.mapping;

import java.util.Map;

/**
 * A selector that takes parameters (name to value) before it is asked.
 */
public interface ParameterClient
{
	public void setParameters(Map parameters);
}

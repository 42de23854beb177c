package com.valvatia.util.mapping;

/**
 * Maps an object ID to the ID to use in its place.
 */
public interface Mapping
{
	public String performMapping(String objectID);
}

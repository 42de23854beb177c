package com.valvatia.util;

/**
 * A data set kept in memory only: its map is its storage, so store only marks the values as
 * saved.
 */
public class MapDataSet extends AbstractDataSet
{
	public void store()
	{
		modified = false;
	}
}

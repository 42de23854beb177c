package com.valvatia.util;

/**
 * A class whose first instance is kept by ExemplarManager as an exemplar; further instances
 * are made by asking the exemplar, not by reflection.
 */
public interface IExemplar
{
	/**
	 * @return a new instance of exactly this object's class
	 */
	public Object newInstance();
}

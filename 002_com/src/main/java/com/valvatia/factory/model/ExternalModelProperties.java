package com.valvatia.factory.model;

import java.util.Collection;

/**
 * Public methods for unified data from both the Index Database and Model XML
 * 
 */
public interface ExternalModelProperties
{
	// retrieve quadruples...

	public Collection<Quadruple> findByModelID(String modelID);

	public Collection<Quadruple> findByModelIDAndProcessor(String modelID, String processorName);
	
	public Collection<Quadruple> findByProcessor(String processorName);
	
	public Collection<Quadruple> findByProcessorAndProperty(String processorName, String propertyName);
	
	/**
	 * Most specific lookup, keyed on processor, property name and property value together; no
	 * model ID is taken.
	 */
	public Collection<Quadruple> findByProcessorPropertyAndValue(String processorName, String propertyName, String propertyValue);
}

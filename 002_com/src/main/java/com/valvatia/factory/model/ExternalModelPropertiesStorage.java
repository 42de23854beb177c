package com.valvatia.factory.model;

import java.util.Collection;
import java.util.Map;

/**
 * Public methods for creating, modifying and deleting external model property
 * entries. Note that this interfaces extends the methods in ExternalModelProperties.
 * 
 */
public interface ExternalModelPropertiesStorage extends ExternalModelProperties
{
	// delete quadruples...

	public void clear();

	public void deleteByModelID(String modelID);
	
	public void deleteByProcessor(String processorName);
	
	// add, get, and save quadruples...

	public void add(Quadruple quadruple);

	public void addAll(Collection<Quadruple> quadruples);

	/**
	 * Version keys are set and read as one whole map of String to Long, apart from the quadruples
	 * added above.
	 */
	public void setModelVersionKeys(Map<String,Long> keys);

	public Map<String,Long> getModelVersionKeys();

	public void saveData();
}

/*
 * Holds one model ID, processor name, property name and property value as four strings set only by
 * the constructor, with value-based equals and hashCode so that equal entries match in hash-based
 * collections.
 */
package com.valvatia.factory.model;

import com.valvatia.util.StringUtil;

/**
 * contains a quadruple (i.e., 4-tuple) storing a processor-specific property
 * relating to a builder call within a source model.
 * 
 */
public class Quadruple
{
	public String getModelID()
	{
		return modelID;
	}

	public String getProcessorName()
	{
		return processorName;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public String getPropertyValue()
	{
		return propertyValue;
	}

	private String modelID;
	private String processorName;
	private String propertyName;
	private String propertyValue;
	
	public Quadruple(String modelID, String processorName, String propertyName, String propertyValue)
	{
		this.modelID = modelID;
		this.processorName = processorName;
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}
	
	public String toString()
	{
		return StringUtil.strcat(this.modelID, "  ", this.processorName, "   ", this.propertyName, " [", this.propertyValue, "]");
	}
	
	/**
	 * Adds the hash of each non-null field, so a null field adds 0 and the int sum may wrap. The
	 * sum ignores which field holds a string: fields "a", "b", null, null hash to 97 + 98 = 195,
	 * the same as "b", "a", null, null, while equals still tells those two apart.
	 */
	public int hashCode()
	{
		int hashCode = 0;

		if (this.modelID != null) hashCode += this.modelID.hashCode();
		if (this.processorName != null) hashCode += this.processorName.hashCode();
		if (this.propertyName != null) hashCode += this.propertyName.hashCode();
		if (this.propertyValue != null) hashCode += this.propertyValue.hashCode();
		
		return hashCode;
	}

	public boolean equals(Object o)
	{
		boolean equal = (this == o);

		if (!equal)
		{
			if (o instanceof Quadruple)
			{
				Quadruple other = (Quadruple)o;
				
				// Each field matches when both are the same reference, including both null, or
				// when equals holds.
				if ((this.modelID == other.modelID || (this.modelID != null && this.modelID.equals(other.modelID)))
				&& (this.processorName == other.processorName || (this.processorName != null && this.processorName.equals(other.processorName)))
				&& (this.propertyName == other.propertyName || (this.propertyName != null && this.propertyName.equals(other.propertyName)))
				&& (this.propertyValue == other.propertyValue || (this.propertyValue != null && this.propertyValue.equals(other.propertyValue))))
				{
					equal = true;
				}
			}
		}
		
		return equal;
	}
}

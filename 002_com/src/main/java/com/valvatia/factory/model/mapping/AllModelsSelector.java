package com.valvatia.factory.model.mapping;

import com.valvatia.util.IXml;

/**
 * AllModelsSelector
 * 
 * There are times when you might want to redirect all models to another model,
 * notably while debugging something.
 */
public class AllModelsSelector extends BaseSelector
{
	/**
	 * Constructor for the AllModelsSelector object
	 * 
	 * @param definitionNode
	 *            the XML element defining this selector
	 */
	public AllModelsSelector( IXml definitionNode )
	{
		super( definitionNode );
	}

	/**
	 * Returns true if the model is included
	 * 
	 * @param modelID
	 *            the model being mapped
	 * @return true if the base conditions are met
	 */
	public boolean appliesTo( String modelID )
	{
		if ( !baseConditionsOK() )
		{
			return false;
		}
		// Only the "when" and "where" conditions decide; the model ID is never examined.
		return true;
	}

	/**
	 * Returns the priority of the mapping rules.
	 * 
	 * @return The priority
	 */
	public int getPriority()
	{
		// Integer.MAX_VALUE, well above the 10 and 1 returned by the other selectors here.
		return Integer.MAX_VALUE;
	}
}

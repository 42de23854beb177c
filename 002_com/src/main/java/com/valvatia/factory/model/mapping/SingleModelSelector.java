package com.valvatia.factory.model.mapping;

import com.valvatia.util.IXml;

/**
 * SingleModelSelector
 * 
 * Mapping for a single model.
 */
public class SingleModelSelector extends BaseSelector
{
	/** The "name" attribute values must have */
	public static final String NAME_ATTRIBUTE = "name";

	/** The model name being mapped */
	protected String name;

	/**
	 * Constructor for the SingleModelSelector object
	 * 
	 * @param definitionNode
	 *            the XML element defining this selector
	 */
	public SingleModelSelector( IXml definitionNode )
	{
		super( definitionNode );
		name = definitionNode.getAttribute( NAME_ATTRIBUTE );
	}

	/**
	 * Returns true if the model is included
	 * 
	 * @param modelID
	 *            the model being mapped
	 * @return true if the model ID equals the configured name
	 */
	public boolean appliesTo( String modelID )
	{
		if ( !baseConditionsOK() )
		{
			return false;
		}
		if ( name == null )
		{
			return false;
		}
		// Exact, case-sensitive comparison; a null modelID throws NullPointerException.
		return modelID.equals( name );
	}

	/**
	 * Returns the priority of the mapping rules.
	 * 
	 * @return The priority
	 */
	public int getPriority()
	{
		// The lowest priority returned by the selectors here.
		return 1;
	}
}

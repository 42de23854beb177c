package com.valvatia.factory.model.mapping;

import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.Iterator;

/**
 * PropertyBasedModelSelector
 * 
 * This selector picks a mapping using the model's external properties.
 */
public class PropertyBasedModelSelector extends BaseSelector
{
	/** The "name" attribute values must have */
	public static final String NAME_ATTRIBUTE = "name";

	/** The property name to match */
	protected String name;

	/** The "value" attribute values must have */
	public static final String VALUE_ATTRIBUTE = "value";

	/** The property value to match, if any */
	protected String value;

	/**
	 * Constructor for the PropertyBasedModelSelector object
	 * 
	 * @param definitionNode
	 *            the XML element defining this selector
	 */
	public PropertyBasedModelSelector( IXml definitionNode )
	{
		super( definitionNode );
		name = definitionNode.getAttribute( NAME_ATTRIBUTE );
		value = definitionNode.getAttribute( VALUE_ATTRIBUTE );
	}

	/**
	 * Returns true if the model has the named property, with the desired value
	 * if one was given.
	 * 
	 * @param modelID
	 *            the model being mapped
	 * @return true if the property matches
	 */
	public boolean appliesTo( String modelID )
	{
		if ( !baseConditionsOK() )
		{
			return false;
		}

		// Without a property name this selector never applies.
		if ( ( name == null ) || ( name.length() == 0 ) )
		{
			return false;
		}
		Collection quads = SourceModelManager.getExternalModelProperties().findByModelID( modelID );
		Iterator i = quads.iterator();
		while ( i.hasNext() )
		{
			Quadruple quad = ( Quadruple )i.next();
			// Returns on the first quad with this name, so with duplicates only the first value is
			// checked.
			if ( quad.getPropertyName().equals( name ) )
			{
				// An empty or missing value attribute means the property's existence alone is
				// enough.
				if ( ( value == null ) || ( value.length() == 0 ) )
				{ // no value
					return true; // matched
				}
				else
				{ // need to check value
					// Exact, case-sensitive comparison with the stored property value.
					return value.equals( quad.getPropertyValue() );
				}
			}
		}
		return false;
	}

	/**
	 * Returns the priority of the mapping rules.
	 * 
	 * @return The priority
	 */
	public int getPriority()
	{
		return 10;
	}
}

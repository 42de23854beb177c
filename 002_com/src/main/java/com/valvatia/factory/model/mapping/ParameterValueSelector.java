package com.valvatia.factory.model.mapping;

import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;

/**
 * ParameterValueSelector
 * 
 * This selector picks a mapping if one of the parameters being used matches the
 * desired value.
 */
public class ParameterValueSelector extends BaseSelector
{
	/** The "name" attribute values must have */
	public static final String NAME_ATTRIBUTE = "name";

	/** The parameter name to match */
	protected String name;

	/** The "value" attribute values must have */
	public static final String VALUE_ATTRIBUTE = "value";

	/** The parameter value to match */
	protected String value;

	/**
	 * Constructor for the ParameterValueSelector object
	 * 
	 * @param definitionNode
	 *            the XML element defining this selector
	 */
	public ParameterValueSelector( IXml definitionNode )
	{
		super( definitionNode );
		name = definitionNode.getAttribute( NAME_ATTRIBUTE );
		value = definitionNode.getAttribute( VALUE_ATTRIBUTE );
	}

	/**
	 * Returns true if the parameter value matches
	 * 
	 * @param objectID
	 *            the object being mapped
	 * @return true if the named parameter has the desired value
	 */
	public boolean appliesTo( String objectID )
	{
		if ( !baseConditionsOK() )
		{
			return false;
		}
		try
		{
			// Parameters arrive through setParameters(); without them this selector never applies.
			if ( parameters == null )
			{
				return false;
			}
			Object parameterValue = parameters.get( name );
			// Matches only a parameter equal to value as a String; an absent parameter never
			// matches. A missing value attribute throws NullPointerException, rethrown below as
			// WrappedException.
			return value.equals( parameterValue );
		}
		catch ( Exception e )
		{
			throw new WrappedException( e );
		}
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

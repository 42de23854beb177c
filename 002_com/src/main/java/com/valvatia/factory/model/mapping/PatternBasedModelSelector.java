package com.valvatia.factory.model.mapping;

import com.valvatia.util.IXml;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * PatternBasedModelSelector
 * 
 * This selector picks a mapping using pattern matching.
 */
public class PatternBasedModelSelector extends BaseSelector
{
	/** The "pattern" attribute values must have */
	public static final String PATTERN_ATTRIBUTE = "pattern";

	/** The pattern to match */
	protected Pattern expr;

	/**
	 * Constructor for the PatternBasedModelSelector object
	 * 
	 * @param definitionNode
	 *            the XML element defining this selector
	 * @exception PatternSyntaxException
	 *                if the pattern is not a valid regular expression
	 */
	public PatternBasedModelSelector( IXml definitionNode )
	    throws PatternSyntaxException
	{
		super( definitionNode );
		String pattern = definitionNode.getAttribute( PATTERN_ATTRIBUTE );
		// An invalid pattern throws PatternSyntaxException while the mapping file is loaded.
		expr = Pattern.compile( pattern );
	}

	/**
	 * Returns true if the model matches the pattern
	 * 
	 * @param modelID
	 *            the model being mapped
	 * @return true if the whole model ID matches the pattern
	 */
	public boolean appliesTo( String modelID )
	{
		if ( !baseConditionsOK() )
		{
			return false;
		}
		if ( expr == null )
		{
			return false;
		}
		// matches() needs the whole ID to match: "Emp.*" matches "Employees", but "Emp" does not.
		return expr.matcher( modelID ).matches();
	}

	/**
	 * Returns the priority of the mapping rules.
	 * 
	 * @return The priority
	 */
	public int getPriority()
	{
		// Same priority as the parameter and property selectors.
		return 10;
	}
}

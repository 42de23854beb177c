package com.valvatia.factory.model.mapping;

import com.valvatia.BSConfig;
import com.valvatia.generation.GenerationManager;
import com.valvatia.util.IXml;
import com.valvatia.util.mapping.ParameterClient;
import com.valvatia.util.mapping.Selector;

import java.util.Map;

/**
 * BaseSelector
 * 
 * BaseSelector provides common functionality for selection criteria.
 */
public abstract class BaseSelector implements Selector, ParameterClient
{

	/** The "when" attribute XML selector elements can have */
	public static final String WHEN_ATTRIBUTE = "when";

	/**
	 * The "when" attribute value to match if model should be chosen only at
	 * generation/resignaturing time
	 */
	public static final String WHEN_REGEN = "regen-time";

	/** The "when" attribute value to match only at runtime */
	public static final String WHEN_RUNTIME = "run-time";

	/** The "where" attribute XML selector elements can have */
	public static final String WHERE_ATTRIBUTE = "where";

	/** The "where" attribute value to match if on application server */
	public static final String WHERE_SERVER = "server";

	/** The "where" attribute value to match if in Designer */
	public static final String WHERE_DESIGNER = "designer";

	/** When should this rule get used? */
	protected String when;

	/** Where should this rule get used? */
	protected String where;

	/** Parameters used in service lookups if parameter mapping is being used. */
	protected Map parameters;

	/**
	 * Constructor for the BaseSelector object
	 * 
	 * @param definitionNode
	 *            the XML element defining this selector
	 */
	public BaseSelector( IXml definitionNode )
	{
		// A null or empty "when" or "where" value places no restriction in baseConditionsOK().
		when = definitionNode.getAttribute( WHEN_ATTRIBUTE );
		where = definitionNode.getAttribute( WHERE_ATTRIBUTE );
	}

	/**
	 * Makes sure that the document being mapped passes the conditions specified
	 * by the "when" and "where" attributes, if any were specified.
	 * 
	 * @return true if base conditions are met
	 */
	protected boolean baseConditionsOK()
	{
		if ( ( where != null ) && ( where.length() > 0 ) )
		{
			// Any non-empty value other than "server" (case ignored), including "designer" or a
			// misspelling, requires not running on the server.
			boolean wantsServer = where.equalsIgnoreCase( WHERE_SERVER );
			if ( wantsServer != BSConfig.isRunningOnServer() )
			{
				return false;
			}
		}
		if ( ( when != null ) && ( when.length() > 0 ) )
		{
			// Likewise, any non-empty value other than "regen-time", including "run-time",
			// requires generation to be inactive.
			boolean wantsRegen = when.equalsIgnoreCase( WHEN_REGEN );
			if ( wantsRegen != GenerationManager.isGenerationActive() )
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets the parameters current to this rule (if it needs them)
	 * 
	 * @param parameters
	 *            The parameters to set
	 */
	public void setParameters( Map parameters )
	{
		// The map is kept by reference, so later changes by the caller are seen by appliesTo().
		this.parameters = parameters;
	}
}

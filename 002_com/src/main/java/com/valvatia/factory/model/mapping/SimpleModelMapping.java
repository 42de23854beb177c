package com.valvatia.factory.model.mapping;

import com.valvatia.util.IXml;
import com.valvatia.util.mapping.Mapping;

/**
 * SimpleModelMapping
 * 
 * Maps a model to the model named in the "name" attribute.
 */
public class SimpleModelMapping implements Mapping
{
	/** The attribute holding the replacement model name */
	public static final String NAME_ATTRIBUTE = "name";

	/** The replacement model name */
	protected String name;

	/**
	 * Constructor for the SimpleModelMapping object
	 * 
	 * @param definitionNode
	 *            the XML element defining this mapping
	 */
	public SimpleModelMapping( IXml definitionNode )
	{
		name = definitionNode.getAttribute( NAME_ATTRIBUTE );
	}

	/**
	 * Returns the replacement model name.
	 * 
	 * @param existingServiceName
	 *            the service being mapped
	 * @return the replacement name, or the existing name if none is set
	 */
	public String performMapping( String existingServiceName )
	{
		// A null name maps every service to itself; an empty name is returned as the empty string.
		if ( name == null )
		{
			return existingServiceName;
		}
		// The name may contain ${param} references, which BaseServiceMapper.getService() expands.
		return name;
	}
}

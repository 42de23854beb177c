package com.valvatia.factory.model.mapping;

import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.mapping.Mapping;

import java.util.Collection;
import java.util.Iterator;

/**
 * PropertyBasedModelMapping
 * 
 * Maps a model to the model named by one of its external properties.
 */
public class PropertyBasedModelMapping implements Mapping
{
	/** The name of the property holding the replacement model */
	protected String propertyName;

	/**
	 * Constructor for the PropertyBasedModelMapping object
	 * 
	 * @param propertyName
	 *            the name of the property holding the replacement model
	 */
	public PropertyBasedModelMapping( String propertyName )
	{
		this.propertyName = propertyName;
	}

	/**
	 * Returns the replacement model named by the property.
	 * 
	 * @param existingServiceName
	 *            the service being mapped
	 * @return the replacement model, or the existing name if none is set
	 */
	public String performMapping( String existingServiceName )
	{
		return getModelFromProperty( existingServiceName, propertyName );
	}

	/**
	 * Returns the value of the given property defined for a service. If the
	 * property doesn't exist, this method returns modelID. Otherwise it
	 * returns the replacement model specified as the value of the property.
	 * 
	 * @param modelID
	 *            the requested service
	 * @param propertyName
	 *            the property holding the replacement model
	 * @return the fully qualified model name that can be used as a
	 *         replacement
	 */
	protected String getModelFromProperty( String modelID, String propertyName )
	{
		String replacementModel = null;
		// Every external property quad recorded for this model ID is scanned.
		Collection quads = SourceModelManager.getExternalModelProperties().findByModelID( modelID );
		Iterator i = quads.iterator();
		while ( i.hasNext() )
		{
			Quadruple quad = ( Quadruple )i.next();
			// The loop does not stop at a match, so with several quads naming the property, the
			// last one in iteration order wins.
			if ( quad.getPropertyName().equals( propertyName ) )
			{
				replacementModel = quad.getPropertyValue();
			}
		}
		// Also reached when the matching quad's value is null; the mapping then leaves the name
		// unchanged.
		if ( replacementModel == null )
		{
			return modelID;
		}
		return replacementModel;
	}
}

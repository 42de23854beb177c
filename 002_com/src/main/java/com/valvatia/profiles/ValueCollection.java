package com.valvatia.profiles;

import com.valvatia.util.IXml;

import java.io.Serializable;

/**
 * This ValueCollection class manages a collection of ProfileValue items.  
 * <br><br>The collection is a basic ItemCollection, with overidden methods implemented 
 * which provide the managed collection with ProfileValue specific information.
 * Since item collection supports being nested, the "Values" XML sections is
 * the parent element type, while the "Value" XML section is the child.
 *
 * @see com.valvatia.profiles.NamedObject
 * @see com.valvatia.profiles.BaseItemCollection
 * @see com.valvatia.profiles.ProfileValue
 * @see com.valvatia.profiles.Profile
 */
public class ValueCollection extends BaseItemCollection implements Serializable {
	
	/**
	 * Factory method for creating new IXmlDataAccess objects. 
	 * From a IXml, we create ProfileValue objects.
	 */
	protected IXmlDataAccess createNewObject(IXml section) throws ProfileException
	{
		// Each "Value" child element becomes a ProfileValue. Any ProfileException from reading the
		// element propagates to the caller.
		return new ProfileValue(section);
	}

	
	/** Returns the string "Values", which is the name of the outer element for the XML section */
	protected String getCollectionName() { return "Values"; }

}

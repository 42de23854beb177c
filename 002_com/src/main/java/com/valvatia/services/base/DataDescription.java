package com.valvatia.services.base;

import com.valvatia.util.schema.Element;
import com.valvatia.util.schema.Type;

/**  Describes the inputs / outputs to Services...
 */

public interface DataDescription extends Element, Type {

 	/**
 	 * get the display name
 	 */
	public String getDisplayName();

	/**
	 * set the display name
	 */
	public void setDisplayName(String displayName);

	/**
	 * Get the type for this Element
	 */
	public String getDataType ();	

	/**
	 * Add a data description to the children of this data description.
	 */
	public DataDescription addDataDescriptionChild (DataDescription childDesc);
		
	/**
	 * Adds a string DataDescription with the given tag name and
	 * display name as a child of this DataDescription.  This is equivalent to creating a DataDescription,
	 * setting the display name, the element name, and then setting the type.
	 */
	public void addStringDataDescriptionChild (String tagname, String displayName);
	

	/** 
	 * Sets datadescriptions for the children of this data description.
	 */
	public void setChildDataDescriptions (DataDescriptions dataDescriptions);
	
	/** 
	 * Gets all the child data descriptions.
	 */
	public DataDescription[] getChildDataDescriptions () ;

	/**
	 * Return the tagged data describing this data description
	 */
	public TaggedData getTaggedData();

	/**
	 * get the number of occurences - from schema source, as defined in schema
	 * normally "1..." or "1".. "N"
	 */
    public String getOccurs();
     
	/**
	 * Sets the occurences - from schema source, normally "1..." or "1".. "N"
	 * @param occurs
	 */
    public void setOccurs(String occurs);
    
    
    /**
     * return true if data in xmlData conforms to type of data description
     * 
     * @param xmlData
     * @return boolean - true - valid 
     */
    public boolean validate (TaggedData xmlData);
    
    /**
     * Is this an element (if false, this is a simple type that 
     * has the name of "DataType"
     * 
     * @return boolean
     */
    public boolean isElement ();
}

package com.valvatia.profiles;

import com.valvatia.util.IXml;

import java.util.Map;
import java.util.TreeMap;

/**
 * This is the collection of entries which corrisponds to the <Entries></Entries>
 * tag in a profile definition.
 * 
 */
public class EntryCollection extends BaseItemCollection
{
	/**
	 * Creates an EntryCollection
	 */
	public EntryCollection()
	{
		super();
	}
	
	protected IXmlDataAccess createNewObject(IXml tdItem) throws ProfileException
	{
		// Each child of the Entries element becomes a ProfileDefEntry.
		IXmlDataAccess entry = new ProfileDefEntry(tdItem);
		
		return entry;
	}
	
	protected String getCollectionName()
	{
		return "Entries";
	}

	/**
	 * A TreeMap keeps entries sorted by name, the same as the base default.
	 */
	protected Map createNewMap() {
		// entries are kept ordered by name
		return new TreeMap();
	}

}

package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.Message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This is the base class used for profile collections.
 * 
 */
public abstract class BaseItemCollection implements IProfileDefines, Serializable
{
	/** the current collection of items */
	private Map items = null;
	
	/**
	 * Creates an empty collection.
	 */
	public BaseItemCollection()
	{
		super();
	}
	
	/**
	 * This performs a clone on objects in the Map
	 */
	public Object clone() {
		BaseItemCollection collection = null;
		
		try {
			// Subclasses need an accessible no-argument constructor. If instantiation fails, a
			// RuntimeException is thrown.
			collection = getClass().newInstance();
		} catch (IllegalAccessException ex) {
			// shouldn't happen
			throw new RuntimeException(ex.getMessage());
		} catch (InstantiationException ex) {
			// shouldn't happen
			throw new RuntimeException(ex.getMessage());
		}
		
		if (this.items != null) {
			// The subclass map type is used so its ordering is kept. Each item is cloned, while
			// the keys are shared.
			collection.items = createNewMap();

			Set set = items.keySet();
			
            Iterator iterator = set.iterator();
			
            while(iterator.hasNext()) {
				Object key = iterator.next();
				IXmlDataAccess value = (IXmlDataAccess) items.get(key);
				collection.items.put(key, value.clone());
			}
		}

		return collection;
	}
	
	/**
	 * This method will replace all the item in the map and copy the items passed
	 * in into the map.
	 * 
	 * @param collection for the collection to set onto the items.
	 */
	void setItems(BaseItemCollection collection) {
		if (items == null) {
			items = createNewMap();
		} else {
			items.clear();
		}
		
		// Item objects are shared with the source collection, not cloned as in clone().
		items.putAll(collection.items);
	}
	
	/**
	 * This returns the data access object requested.
	 * @param strName the name of the data access object to get
	 * @return the data access item
	 */
	IXmlDataAccess getItem(String strName)
	{
		if (items == null)
			return null;
			
		return (IXmlDataAccess) items.get(strName);		
	}

	/**
	 * This method performs an add of one of the items. The Item must implement IXmlDataAccess. 
	 * @param daItem
	 * @throws ProfileException
	 */
	void addItem(IXmlDataAccess daItem) throws ProfileException
	{
		addItem(daItem.getName(), daItem);
	}

	/**
	 * This method performs an add of one of the items. The Item must implement IXmlDataAccess. 
	 * @param daItem
	 * @throws ProfileException
	 */
	void addItem(String strKey, IXmlDataAccess daItem) throws ProfileException
	{
		if (daItem == null)
			return;

		// A duplicate key is rejected even when the key differs from the item's name. The message
		// always reports getName().
		if (containsItem(strKey))	// it's already there
		{
			String strMessage = Message.format(ProfileRes.res(), "DUPLICATE_ITEM_IN", daItem.getName());
			throw new ProfileException(strMessage);
		}				
		else // add it in
		{
			// The map stays null until the first item is added. Every reader treats null as empty.
			if (items == null)
				items = createNewMap();
			
			this.items.put(strKey, daItem);
		}
	}
		
	
	/**
	 * This method performs removes an item from the collection.
	 * @param strName
	 */
	void removeItem(String strName)
	{
		if (items == null)
			return;
		
		items.remove(strName);
	}
	
	/**
	 * This method renames one of the items in the collection
	 * @param strOldName
	 * @param strNewName
	 * @throws ProfileException
	 */
	void renameItem(String strOldName, String strNewName) throws ProfileException
	{
		// Both names must be non-empty, and the collection must already hold items.
		if ((items == null) || (strOldName == null) || (strOldName.length() < 1) || (strNewName == null) || (strNewName.length() < 1))
		{
			String strMessage = Message.format(ProfileRes.res(), "INVALID_NAME", strOldName);
			throw new ProfileException(strMessage);
		}

		IXmlDataAccess daItem = (IXmlDataAccess) items.get(strOldName);
			if (daItem != null) {
				if (!strNewName.equals(strOldName) && containsItem(strNewName))
				{
					// Callers such as ProfileDef.renameEntry rename the item first, so its old
					// name is put back.
					daItem.setName(strOldName);
					String strMessage = Message.format(ProfileRes.res(), "DUPLICATE_ITEM_IN", strNewName);
					throw new ProfileException(strMessage);
				}
				// The item's own name is changed before it is re-keyed, so its key and getName()
				// stay equal.
				daItem.setName(strNewName);
				items.remove(strOldName);
				items.put(strNewName, daItem);
			}
		else
		{
			String strMessage = Message.format(ProfileRes.res(), "INVALID_NAME", strOldName);
			throw new ProfileException(strMessage);
		}
	}		
	
	/**
	 * This iterator is shared and always empty. It is returned while no map exists.
	 */
	private static final transient Iterator emptyIterator = (new HashMap()).values().iterator();
	/**
	 * This method returns an iterator over the collection.
	 * @return an iterator over the items of the collection
	 */
	Iterator iterator()
	{
		if (items == null)
			return emptyIterator;
		else
			return items.values().iterator();
	}
	
	/**
	 * This method returns true if the collection contains an item with this name.
	 * @param strName the name of the dataaccess item
	 * @return true if the collection contains the item
	 */
	boolean containsItem(String strName)
	{
		if (items == null)
			return false;
			
		return items.containsKey(strName);
	}
	
	/**
	 * this will modify the collection with a data access item.  If it currently exits it will
	 * be modifed.  If does not currently exist as what would be returned by getName(), it will
	 * be added.
	 * @param daItem the new data access item to add to the collection or to modify
	 * @throws ProfileException
	 */
	void modifyItem(IXmlDataAccess daItem) throws ProfileException
	{
		if (daItem == null)
			return;
			
		// An existing item is updated in place and keeps its identity. Otherwise the item is added
		// under getName().
		if (containsItem(daItem.getName()))
		{
			IXmlDataAccess existingItem = getItem(daItem.getName());
			existingItem.update(daItem);		 
		}
		else
			addItem(daItem);
	}

	protected abstract String getCollectionName();
	
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (obj instanceof BaseItemCollection) {
			BaseItemCollection bic = (BaseItemCollection) obj;			

			// Two collections without maps are equal. A null map and an empty map are not equal.
			if ((this.items == null) && (bic.items == null))
				return true;

			if ((this.items != null) && (bic.items != null)) 
				return this.items.equals(bic.items);			
		} 

		return false;
	}

	protected Map createNewMap() {
		// With a TreeMap, iteration is in key order, so addToIXml writes items sorted by name.
		return new TreeMap();
	}

	protected abstract IXmlDataAccess createNewObject(IXml tdItem) throws ProfileException;

	void addToIXml(IXml tdParent, boolean getAll) throws ProfileException
	{
		IXml tdCollection = tdParent.addChildElement(getCollectionName());
	
        Iterator iterator = this.iterator();
                
        while(iterator.hasNext()) {
            Object obj = iterator.next();
            
            // A single foreign object aborts the whole serialization with a ProfileException.
            if (!(obj instanceof IXmlDataAccess))
            {
                String strMessage = Message.format(ProfileRes.res(), "INVALID_OBJECT_IN_LIST", this.getClass().getName());
                throw new ProfileException(strMessage);
            }
            
            IXmlDataAccess daAccess = (IXmlDataAccess) obj;
            
            IXml tdData = daAccess.getAsIXml(getAll);
            
            if (tdData != null)
                tdCollection.addChildElement(tdData);
        }
	}
	
	void setFromIXml(IXml tdData)
		throws ProfileException
	{
		IXml tdCollection = tdData.findElement(getCollectionName());

		if (tdCollection != null)
		{
			IXml tdItem = tdCollection.getFirstChildElement();

			// Each child element becomes one item. A repeated name throws from addItem, and items
			// already held are kept.
			for (; tdItem != null; tdItem=tdItem.getNextSiblingElement())
			{
				IXmlDataAccess item = createNewObject(tdItem);
				
				this.addItem(item);
			}
		}
	}
}

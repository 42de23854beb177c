package com.valvatia.designer.palette;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * In contrast to a SortedBuilder List, this is an unsorted
 * vector. The primary motivating purpose is to provide an
 * avenue to capture a users most recently used builders. But
 * one could also capture a users favorites.
 * 
 */
public class UnsortedBuilderList extends AbstractBuilderList{
    /**
     * Creates a new instance of the UnsortedBuilder list
     */
    public UnsortedBuilderList()
    {
        super();
        this.list = new Vector();
    }

    /**
     * Moves the builder to the front of the list. With maxSize 10, an eleventh entry sits at index
     * 10 after the insert and is removed, and a maxSize of -1 means no limit.
     */
    public void addBuilder(BuilderPaletteData.DefID builder)
    {
        // if its already in the list we don't want duplicates.
        deleteBuilder(builder);
        
        // always add builders to the beginning of the list
        addBuilderAt(0, builder);

        if (maxSize != -1)
        {
            if (list.size() > maxSize)
            {
                removeBuilderAt(maxSize);
            }
        }
        
    }

    /**
     * Performs no duplicate check and no trimming to maxSize.
     */
    public void addBuilderAt(int index, BuilderPaletteData.DefID builder)
    {
        ((Vector)list).add(index, builder);
    }


    public void removeBuilderAt(int index)
    {
        ((Vector)list).remove(index);
    }

    /**
     * Really to support this method we should return the list order
     * in another mechanism. Inserted Or sorted. I guess right now this means
     * more "favorites"
     * @return Set
     */
    public Set getBuilderListSet() 
    {
    	// A HashSet loses the insertion order and compares DefIDs by identity.
    	Set set = new HashSet();
    	Iterator i = list.iterator();
    	while (i.hasNext())
    	{
    		Object o = i.next();
    		set.add(o);
    	}
    	return set;
    }
    
    /**
     * Returns the builder list in insertion order.
     */
    public Object[] getBuilderListArray() 
    {
        return ((Vector)this.list).toArray();
    }

    /**
     * Deletes the specified builder in this MRU list
     * @see com.valvatia.designer.palette.AbstractBuilderList#deleteBuilder(BuilderPaletteData.DefID builder)
     */
    public void deleteBuilder(BuilderPaletteData.DefID builder)
    {
        // when we snag the actual displayname of the builder from display, 
        // this step will work. must be exact match of string
        for(int i=0; i < list.size(); i++)
        {
        	// Matches on display name and removes only the first match. The break stops the loop
        	// right after the removal shifts the remaining elements.
        	BuilderPaletteData.DefID defID = (BuilderPaletteData.DefID)((Vector)list).elementAt(i);
            if (defID.equals(builder))
            {
                ((Vector)list).remove(i);
                break;
            }
        }
    }


}

package com.valvatia.designer.palette;

import java.util.Set;
import java.util.TreeSet;

/**
 * SortedBuilder list is a TreeSet with the results returned in sorted order.
 */
public class SortedBuilderList extends AbstractBuilderList
{
    /**
     * Creates a new instance of the SortedBuilder list
     */
    public SortedBuilderList()
    {
        super();
        // The TreeSet orders entries with DefID.compareTo by display name, so a second builder
        // with an equal name is not added.
        this.list = new TreeSet();
    }
    
    /**
     * Returns the builder list in sorted order.
     * @return Set sorted
     */
    public Set getBuilderListSet() 
    {
        return (TreeSet)this.list;
    }
    
    /**
     * Returns the builder list in sorted order.
     */
    public Object[] getBuilderListArray() 
    {
        return ((TreeSet)this.list).toArray();
    }
}

/*
 * Combines the entries of every page location added to it. The combined set is built on the first
 * getLocations call and cached by the base class, so locations added after that call are not
 * reflected.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class PageLocationList extends AbstractPageLocation 
{
    Collection<PageLocation> containedList = new ArrayList<PageLocation>();
        
    public void addPageLocation(PageLocation pl)
    {
        containedList.add(pl);
    }
    
    /**
     * Collect the locations of all contained page locations.
     */
    protected void evaluateLocations()
    {
        // Entries count as equal only when they hold the same page and node instances, so the set
        // removes an entry that several contained locations produce.
        locations  = new HashSet<PageLocationEntry>();
        
        Iterator<PageLocation> iter = containedList.iterator();
        while (iter.hasNext())
        {
            PageLocation pl = iter.next();
            locations.addAll(pl.getLocations());
        }
    }


    /**
     * Produces a form like (a, b), or () when the list is empty.
     */
    public String toString()
    {
        Iterator<PageLocation> iter = containedList.iterator();
        if (!iter.hasNext())
        {
            return "()";
        }
        PageLocation pl = iter.next();
        String result = StringUtil.strcat("(", pl.toString());
        while (iter.hasNext())
        {
            pl = iter.next();
            result = StringUtil.strcat(result, ", ", pl.toString());
        }
        result = StringUtil.strcat(result, ")");
        return result;
    }
}

package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A location set made by applying one modifier to every entry of a base location. Each result
 * keeps the page of the entry it came from.
 */
public class ModifiedPageLocation extends AbstractPageLocation 
{
    private PageLocation      base      = null;
    private PageLocationModifier modifier  = null;

    /**
     * Constructor.  Records the base location and the modifier.
     *
     * @param  base      The base location
     * @param  modifier  The modifier to be applied to each element in
     *                   the base location.
     */
    public ModifiedPageLocation(PageLocation base, PageLocationModifier modifier)
    {
        this.base     = base;
        this.modifier = modifier;
    }

    /**
     * Evaluate the locations by applying the modifier to each base location.
     */
    protected void evaluateLocations()
    {
        // Go find all the elements.
        locations = new HashSet<PageLocationEntry>();
        // A null base yields an empty set.
        if (base != null)
        {
            Iterator<PageLocationEntry> iter = base.getLocations().iterator();
            while (iter.hasNext())
            {
                PageLocationEntry entry = iter.next();
                Page page = entry.getPage();
                IXml location = entry.getLocation();
                // Entries without a page or a node are skipped. The modifier is called without a
                // null check, so it must be set whenever the base has usable entries.
                if (page != null  &&  location != null)
                {                   
                    // Insertion modifiers change the page XML here. Caching in getLocations limits
                    // that to one time per object.
                    Collection<IXml> modifierResult = modifier.findElements(location);
    
                    if (modifierResult != null)
                    {
                        Iterator<IXml> locIter = modifierResult.iterator();
                        while (locIter.hasNext())
                        {
                            location = locIter.next();
                            // Entry equality is by identity, so the set drops only results that
                            // are the very same node on the same page.
                            locations.add(new PageLocationEntry(page, location));
                        }
                    }
                }
            }
        }
    }

    /**
     * Return a supposedly equivalent string to what should have been parsed
     * for this object.
     * 
     * @return  The string.
     */
    public String toString()
    {
        if (base != null  &&  modifier != null)
        {
            // Joined with a space, base first. Prints "null" if either part is missing.
            return StringUtil.strcat(base.toString(), " ", modifier.toString());
        }
        else
        {
            return "null";
        }
    }
    
} // End ModifiedPageLocation

package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.webapp.Page;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This abstract class provides some basic capabilities for subclasses.
 */
abstract class AbstractPageLocation implements PageLocation
{
    /**
     * Cached pages.
     */
    protected Collection<Page> pages = null;
    
    /**
     * Cached locations.
     */
    protected Collection<PageLocationEntry> locations = null;

    /**
     * Constructor.
     */
    public AbstractPageLocation()
    {
    }
    
    /**
     * Evaluate the list of locations.
     */
    protected abstract void evaluateLocations();


    /**
     * Evaluate the list of pages.
     */
    protected void evaluatePages()
    {
        // A set, so a page with several locations appears only once.
        pages = new HashSet<Page>();
        Iterator<PageLocationEntry> iter = getLocations().iterator();
        while (iter.hasNext())
        {
            Page page = iter.next().getPage();
            pages.add(page);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public Collection<PageLocationEntry> getLocations()
    {
        // Evaluated once and then cached. Later calls return the same collection even if the pages
        // change.
        if (locations == null)
        {
            evaluateLocations();

            // Just in case, to prevent going in here again.
            if (locations == null)
            {
                // An immutable empty set marks evaluation as done and rejects any later add.
                locations = Collections.emptySet();
            }
        }

        return locations;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<Page> getPages()
    {
        if (pages == null)
        {
            // This may get the pages along with the locations.
            getLocations();
            // evaluateLocations may fill pages as well. Pages are derived from the locations only
            // when it did not.
            if (pages == null)
            {
                evaluatePages();

                // Make sure we got SOMETHING.
                if (pages == null)
                {
                    pages = Collections.emptySet();
                }
            }
        }

        return pages;
    }
    
} // End AbstractPageLocation

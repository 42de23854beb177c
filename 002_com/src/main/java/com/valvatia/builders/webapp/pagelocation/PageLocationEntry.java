package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

/**
 * This class handles a single element in the collection of page-node pairs for 
 * a {@link PageLocation}.
 */
public class PageLocationEntry 
{
    /**
     * Internal storage.
     */
    protected Page      page;
    protected IXml    location;

    /**
     * Access.
     * 
     * @return The page stored in this entry.
     */
    public Page getPage()
    {
        return page;
    }

    /**
     * Access.
     * 
     * @return The location stored in this entry.
     */
    public IXml getLocation()
    {
        return location;
    }

    /**
     * Constructor. Save the entries.
     * 
     * @param  page       The page.
     * @param  location   The location in the page; this may be null to 
     *                    represent the root/body node of the page.
     */
    public PageLocationEntry(Page page, IXml location)
    {
        this.page = page;
        
        // This is the best place for this substitution.
        if (location == null)
        {
            // Because of this substitution, a null location needs a non-null page, and equals and
            // hashCode see the page contents rather than null.
            location = page.getContents();
        }
        this.location = location;
    }

    /**
     * Determine if two entries are the same.  We make a quick check for 
     * the same instances because that's about all we can do.  The underlying 
     * classes don't have equals and the variations we've seen of IXml are
     * so vast that trying to implement our own equals would probably cause
     * so many problems that this is the best response.
     */
    @Override
    public boolean equals(Object obj) 
    {
        if (!(obj instanceof PageLocationEntry))
        {
            return false;
        }
        PageLocationEntry entry = (PageLocationEntry) obj;
        // Identity comparison: entries for two distinct node objects stay separate in a HashSet,
        // even if the nodes look alike.
        return (page == entry.getPage()  &&  location == entry.getLocation());
    }

    /**
     * Compute a hash code for this object.  We can't do much more
     * than simply use the hash codes from the contained objects.
     * 
     * @return  A hashcode.
     */
    public int hashCode()
    {
        // Consistent with equals, because identical page and node objects give identical sums.
        // Both must be non-null.
        return page.hashCode() + location.hashCode();
    }

} // End PageLocationEntry

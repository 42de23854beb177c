package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;

import java.util.Collection;

/**
 * This interface is used to perform modifications to an existing page-location
 * in order to refine the location.
 * <p>
 * This can be used in a couple different places.  
 * <p>
 *      1. It can be used as part of parsing a string representation into a 
 *         proper object, rather than as some separate interim step.  This 
 *         is also useful for managing the process of building the string
 *         when an interface is available for doing so.
 * <p>
 *      2. It can be used with the Builders to execute the search.
 */
public interface PageLocationModifier 
{
    /**
     * A utility interface to hold constants useful in parsing strings to create
     * instances of this type of object.
     */
    public interface Tokens extends PageLocation.Tokens
    {
    }
    
    /**
     * A utility interface to hold constants useful in parsing strings to create
     * instances of this type of object.
     */
    public interface Names extends PageLocation.Names
    {
    }

    
    /**
     * Get a collection of the found elements.  Depending on how the 
     * modifier works, this may contain all of them found beneath the
     * supplied node, or it may replace the original at the top level.
     * 
     * @param node  The place to use as the starting point.
     * 
     * @return  A collection of IXml elements; this may be empty or 
     *          <code>null</code>.
     */
    public Collection<IXml> findElements(IXml node);

}

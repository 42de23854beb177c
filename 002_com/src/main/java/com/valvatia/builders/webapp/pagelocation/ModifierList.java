package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Applies the modifiers in sequence, each one to every node produced by the one before.
 */
public class ModifierList implements PageLocationModifier 
{
    List<PageLocationModifier>  list = new ArrayList<PageLocationModifier>();

    /**
     * Constructor.
     * 
     * @param  first     The first modifier applied to the control.
     * @param  second    The second one to apply.
     */
    public ModifierList(PageLocationModifier first, PageLocationModifier second)
    {
        // The list always holds at least two modifiers.
        list.add(first);
        list.add(second);
    }

    /**
     * Add another modifier.
     * 
     * @param  mod     The next modifier to apply.
     */
    public void addModifier(PageLocationModifier mod)
    {
        list.add(mod);
    }

    /**
     * Get a collection of the found elements.
     * 
     * @param node  The place to use as the starting point.
     * 
     * @return  A collection of IXml elements, or <code>null</code> if
     *          nothing was found.
     */
    public Collection<IXml> findElements(IXml node)
    {
        Collection<IXml> result = null;
        
        // We do an "apply to" queue type of effect where each modifier 
        // in turn so we collect a final list of elements found by applying
        // the entire list.
        Collection<IXml> source = new ArrayList<IXml>();
        source.add(node);
        Iterator<PageLocationModifier> iter = list.iterator();
        // Stops as soon as a step yields nothing, and later modifiers are not run. Example:
        // NameSearch finds two nodes, InsertAfter then runs on each, and the list returns the two
        // new spans.
        while ((source != null  &&  !source.isEmpty())
               &&  iter.hasNext())
        {
            PageLocationModifier mod = iter.next();
            Iterator<IXml> srcIter = source.iterator();
            while (srcIter.hasNext())
            {
                node = srcIter.next();
                Collection<IXml> partial = mod.findElements(node);            
                
                // Accumulate the results for the next step.
                if (result == null)
                {
                    // The first non-null partial becomes the accumulator, and later partials are
                    // added into it. The collection a modifier returns is therefore changed in
                    // place and must accept addAll.
                    result = partial;
                }
                else if (partial != null)
                {
                    result.addAll(partial);
                }
            }
            
            // Our partial results become the source for the next round.
            source = result;
            // Reset so the next step collects fresh results. A step where every partial is null
            // leaves source null, which ends the loop.
            result = null;
        }

        // If we ended with something.... use it.
        if (source != null  &&  !source.isEmpty())
        {
            // Otherwise the result is null, never an empty collection.
            result = source;
        }
        
        return result;
    }

    /**
     * Return a supposedly equivalent string to what should have been parsed
     * for this object.
     * 
     * @return  The string.
     */
    public String toString()
    {
        String result = "";
        
        Iterator<PageLocationModifier> iter = list.iterator();
        if (iter.hasNext())
        {
            result = iter.next().toString();
        }
        while (iter.hasNext())
        {
            Object item = iter.next();
            // Separated by spaces, in application order.
            result = StringUtil.strcat(result, " ", item.toString());
        }

        return result;
    }

}

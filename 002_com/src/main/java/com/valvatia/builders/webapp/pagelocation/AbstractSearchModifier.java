package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.Collection;

/**
 * Base for search modifiers, with an optional else modifier used when the search finds nothing.
 */
public abstract class AbstractSearchModifier implements PageLocationModifier
{
    PageLocationModifier elseModifier = null;

    /**
     * Constructor.  Records the else clause (if any).
     *
     * @param  elseMod    The modifier to use if this fails to find any nodes.
     */
    public AbstractSearchModifier(PageLocationModifier elseMod)
    {
        elseModifier = elseMod;
    }

    /**
     * Perform the actual search with no consideration of the else condition.
     * 
     * @param root  The place to use as the starting point.
     * 
     * @return  A collection of IXml elements.
     */
    protected abstract Collection<IXml> simpleFindElements(IXml root);

    /**
     * {@inheritDoc}
     * 
     * This method invokes the simpleFindElements abstract method and evaluates a 
     * secondary modifier if no elements were found and an "else" condition
     * was specified.
     */
    public Collection<IXml> findElements(IXml rootNode)
    {
        if (rootNode == null)
        {
            return null;
        }
        
        Collection<IXml> elements = simpleFindElements(rootNode);

        // The else modifier runs only when the search returned null or an empty collection. It
        // gets the same root node, not the empty result, and its result replaces the original
        // entirely, even if that result is null.
        if (elseModifier != null  &&
            (elements == null  ||  elements.size() == 0))
        {
            // Try using the else clause.
            elements = elseModifier.findElements(rootNode);
        }

        return elements;
    }

    /**
     * Get the Else clause, if any, formatted for toString.
     * 
     * @return  The string (if appropriate).  If no else clause, this will
     *          be an empty string.
     */
    protected String elseClauseString()
    {
        if (elseModifier == null)
        {
            return "";
        }
        else
        {
            // The leading space lets subclasses append this directly, e.g. "NameSearch a Else
            // NameSearch b".
            return StringUtil.strcat(" Else ", elseModifier.toString());
        }
    }

} // End AbstractSearchModifier

/*
 * Inserts a new empty span element right after or right before the given node, as its sibling, and
 * returns it so that the base class can name it. If the node has no parent, the node itself is
 * returned, so the base class names the existing node instead.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

public class InsertAdjacentModifier extends AbstractInsertionModifier 
{
    boolean after      = true;
    
    public InsertAdjacentModifier(boolean after, String name)
    {
        super(name);
        this.after = after;
    }

    /**
     * Create the new node at the appropriate place.
     */
    protected IXml insertElement(IXml node)
    {
        IXml parent = node.getParentElement();
        IXml result = node;
        if (parent != null)
        {
            result = XmlUtil.create("span");
            if (after)
            {
                // Putting the span before the node's next sibling places it directly after the
                // node.
                parent.insertBefore(result, node.getNextSiblingElement());
            }
            else
            {
                parent.insertBefore(result, node);
            }
        }
        return result;
    }

    public String toString()
    {
        return StringUtil.strcat("Insert", (after ? "After " : "Before "), name);
    }

    /**
     * Get the text describing this relationship.
     * 
     * @return  A text string without spaces.
     */
    protected String getRelativeText()
    {
        // Used as the prefix of a generated name; for a node named email this yields After_email
        // or Before_email.
        return (after ? "After" : "Before");
    }


}

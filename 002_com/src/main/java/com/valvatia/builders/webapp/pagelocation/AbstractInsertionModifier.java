package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base for modifiers that add a new node next to or inside each found node, give it a "name"
 * attribute, and return that node as the only result.
 */
public abstract class AbstractInsertionModifier implements PageLocationModifier 
{
    /**
     * The optional name assigned to the element.
     */
    String name      = null;

    /**
     * Constructor.  Records the name (if specified).
     *
     * @param  name    The name to assign to the node
     */
    public AbstractInsertionModifier(String name)
    {
        // An empty name is treated like no name, so findElements will generate one.
        if ( name != null  &&
             name.length() == 0 )
        {
            name = null;
        }
        this.name = name;
    }

    /**
     * Insert the new node at the appropriate place.
     *
     * @param node  The node to manipulate.
     *
     * @return  The node to return.
     */
    protected abstract IXml insertElement(IXml node);

    /**
     * Get the text describing the relative position.
     * 
     * @return  A text string without spaces.
     */
    protected abstract String getRelativeText();
    

    /**
     * Get a collection of the found elements.
     * 
     * @param node  The place to use as the starting point.
     * 
     * @return  A collection holding the inserted element, or <code>null</code>
     *          if there is no node or nothing was inserted.
     */
    public Collection<IXml> findElements(IXml node)
    {
        if (node == null)
        {
            return null;
        }
        Collection<IXml> elements = null;

        IXml location = insertElement(node);
        if (location != null)
        {
            if (name == null)
            {
                // The generated name is stored in the field, so later calls on this instance reuse
                // it and do not generate a new one. Example: InsertAfter on a node named "foo"
                // gives "After_foo".
                name = StringUtil.strcat(getRelativeText(), "_", node.getAttribute("name"));

                // Move up a few parents, walk that subtree and find a name
                // that isn't used.
                IXml parent = location;
                // Climb at most four ancestors, stopping early at the root. This bounds the
                // subtree checked for name clashes.
                for (int i = 0;  i < 4;  i++)
                {
                    IXml tempP = parent.getParentElement();
                    if (tempP == null)
                    {
                        break;
                    }
                    parent = tempP;
                }

                // Suffixes start at 2. If "After_foo" is taken, try "After_foo2", then
                // "After_foo3". Each clash restarts the walk from the top, so every candidate is
                // checked against every node.
                int unique = 2;
                String test = name;
                boolean done = false;
                while (!done)
                {
                    done = true;
                    XmlTreeWalker tw = new XmlTreeWalker(parent);
                    while (tw.hasNext())
                    {
                        IXml xml = tw.getNext();
                        if (test.equals(xml.getAttribute("name")))
                        {
                            test = name + unique++;
                            done = false;
                            break;
                        }
                    }
                }

                name = test;
            }
            // Runs even when a name was supplied, and overwrites any name already on the returned
            // node.
            location.setAttribute("name", name);
            elements = new ArrayList<IXml>();
            elements.add(location);
        }
        
        return elements;
    }
    
} // End AbstractInsertionModifier

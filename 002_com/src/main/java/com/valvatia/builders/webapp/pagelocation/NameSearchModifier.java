package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Finds every node in the subtree whose name, _name_ or id attribute equals the search value.
 */
public class NameSearchModifier extends AbstractSearchModifier 
{
    /**
     * The name to search for.
     */
    private String name;

    /**
     * Constructor.  Records the name for location search.
     *
     * @param  name    The name, _name_ or id value to search for.
     * @param  elseMod  The modifier to use if this fails to find any nodes.
     */
    public NameSearchModifier(String name, PageLocationModifier elseMod)
    {
        super(elseMod);
        this.name = name;
    }

    /**
     * Perform the actual search with no consideration of the else condition.
     * 
     * @param root  The place to use as the starting point.
     * 
     * @return  A collection of IXml elements; this may be empty but not 
     *          <code>null</code>.
     */
    public Collection<IXml> simpleFindElements(IXml root)
    {
        // We have to load the collection manually.
        ArrayList<IXml> list = new ArrayList<IXml>();

        XmlTreeWalker walker = new XmlTreeWalker(root);
        IXml node = walker.getCurrent();
        while (node != null)
        {
            // Check various attributes.
            String attr = node.getAttribute("name");
            // Attributes are checked in the order name, _name_, id. A node is added at most once,
            // even if several attributes match. A null search value matches nothing.
            if (attr != null  &&  attr.equals(name))
            {
                list.add(node);
            }
            else
            {
                attr = node.getAttribute("_name_");
                if (attr != null  &&  attr.equals(name))
                {
                    list.add(node);
                }
                else
                {
                    attr = node.getAttribute("id");
                    if (attr != null  &&  attr.equals(name))
                    {
                        list.add(node);
                    }
                }
            }
            node = walker.getNext();
        }
        
        // Never null. An empty list is what makes the else modifier run.
        return list;
    }

    /**
     * Return a supposedly equivalent string to what should have been parsed
     * for this object.
     * 
     * @return  The string.
     */
    public String toString()
    {
        // e.g. "NameSearch foo" or "NameSearch foo Else NameSearch bar".
        return StringUtil.strcat("NameSearch ", name, elseClauseString());
    }

}

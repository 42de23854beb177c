/*
 * Builds a tree of display nodes that mirrors an IXml element and all its descendants, recursing
 * in the constructor so that one call on the root produces the whole tree. Each node takes an id
 * from its element's position (a fixed marker for the root, a slash path with sibling indexes
 * otherwise), a name chosen by the shared DisplayStyle option, and keeps the element itself as its
 * data.
 */
package com.valvatia.util.treeview;

import com.valvatia.util.IXml;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A tree node built from an xml element; its children mirror
 * the element's child elements.
 *
 */
public class XmlNode extends BaseNode
{
	public static final String OPTION_DISPLAY_STYLE= "DisplayStyle";
	
	public static final String OPTION_DISPLAY_STYLE_TEXT= "text";
	public static final String OPTION_DISPLAY_STYLE_TAG= "tag";
	public static final String OPTION_DISPLAY_STYLE_XML= "xml";
	public static final String OPTION_DISPLAY_STYLE_AUTO= "auto";
	
	protected Map options;
	
    public XmlNode(IXml xmlData)
    {
        // With no options map the display style falls back to the auto rule.
        this(xmlData, new Hashtable());
    }
    public XmlNode(IXml xmlData, Map options)
    {
        this.options = options;
            setId( makeUniqueId(xmlData));  // use the complete path as our id
        setName(getDisplayText(xmlData));
        setData(xmlData);

        List subElements = xmlData.getChildren();
        children = new XmlNode[subElements.size()];
        Iterator els = subElements.iterator();
        int i= 0;
        while (els.hasNext())
        {
            // Each child gets the same options map, so one DisplayStyle setting applies across the
            // whole tree.
            children[i++] = new XmlNode((IXml)els.next(), options);
        }
    }

    private String makeUniqueId(IXml xmlData)
    {
        IXml parent = xmlData.getParentElement();
        if (parent == null)
        {
            return "@ROOT@";
        }
        return getPathTo(xmlData);
    }

    private String getPathTo(IXml xmlData)
    {
        String path = "";
        IXml parent = xmlData.getParentElement();
        if (parent != null)
        {
            path = getPathTo(parent);
            if (path.length() > 0)
            {
                path += "/" + xmlData.getName();
            }
            int prevSameName= 0;
            // Counts earlier siblings with the same tag name; for the third item element under a
            // list the count is 2, giving a path such as ROOT/list/item[2], while the first item
            // gets no index.
            for (IXml sib= parent.getFirstChildElement(); sib != null && sib != xmlData; sib= sib.getNextSiblingElement())
            {
            	if (sib.getName().equals(xmlData.getName()))
            	{
            		prevSameName++;
            	}
            }
            if (prevSameName != 0)
            {
            	path += "[" + prevSameName + "]";
            }
        }
        else
        {
            path = "ROOT";  // no leading slash
        }
        return path;
    }

    protected Object getReturnValue(IXml xmlData)
    {
        return getId();  // return the id string, not the node
    }

    protected String getDisplayText(IXml xmlData)
    {
    	String display= OPTION_DISPLAY_STYLE_TEXT;
    	// Falls through to the auto rule when options is null, has no DisplayStyle, or holds a
    	// value other than tag, xml or text.
    	if (options != null && null != (display= (String) options.get(OPTION_DISPLAY_STYLE)))
    	{
    		if (OPTION_DISPLAY_STYLE_TAG.equals(display))
    		{
    			return xmlData.getName();
    		}
    		if (OPTION_DISPLAY_STYLE_XML.equals(display))
    		{
    			return "&lt;" + xmlData.getName() + "&gt; " + xmlData.getText();
    		}
    		if (OPTION_DISPLAY_STYLE_TEXT.equals(display))
    		{
    			return xmlData.getText();
    		}
    	}
    	// else OPTION_DISPLAY_STYLE_AUTO
        if (xmlData.getChildren().size() > 0)
        {
            return xmlData.getName();
        }
        return xmlData.getText();
    }


}

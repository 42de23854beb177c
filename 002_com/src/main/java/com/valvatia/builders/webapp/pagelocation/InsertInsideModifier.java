package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

/**
 * Inserts an empty span as the first or last child of the found node.
 */
public class InsertInsideModifier extends AbstractInsertionModifier 
{
    boolean top      = true;
    
    public InsertInsideModifier(boolean top, String name)
    {
        super(name);
        this.top = top;
    }

    /**
     * Create the new node at the appropriate place.
     * 
     * @param node  The node to manipulate.
     * 
     * @return  The newly created node.
     */
    protected IXml insertElement(IXml node)
    {
        IXml result;
        if (top)
        {
            result = XmlUtil.create("span");
            String text = node.getText();
            // Only non-empty text needs moving. Otherwise the span is simply placed ahead of the
            // existing children.
            if (!StringUtil.isEmpty(text))
            {
                // This gets into a little tricky area.
                // We have an XML node and it happens to have this text string.
                // We can't just leave the text there because when the page is regenerated
                // the XML will get written out including the text.
                // Because of this, we have to remove the text and insert it as
                // an explicit node.
                // 1. Set the text to null so it's not rendered.
                // 2. Create a new node using our marker element name and put
                //    the text into it.
                // 3. Insert the new node as the new first child.
                // 4. Do the normal insert for our target node.
                node.setText(null);
                IXml textNode = XmlUtil.create("HTMLWRAPPER");
                textNode.setText(text);
                node.insertBefore(textNode, node.getFirstChildElement());
            }
            // The first child is read again here. With text present, the final order is: the span,
            // then HTMLWRAPPER holding the text, then the original children.
            node.insertBefore(result, node.getFirstChildElement());
        }
        else
        {
            // As long as it's on the bottom it works to let the OM
            // build the XML tree.
            result = node.addChildElement("span");
        }
        return result;
    }

    public String toString()
    {
        // Produces "InsertInsideTop name" or "InsertInsideBottom name", matching Names.INSTOP and
        // INSBOT.
        return StringUtil.strcat("InsertInside", (top ? "Top " : "Bottom "), name);
    }

    /**
     * Get the text describing the relative position.
     * 
     * @return  A text string without spaces.
     */
    protected String getRelativeText()
    {
        // Used as the prefix of generated names, e.g. "InsideTop_foo". Equal to
        // PageLocationConstructor.INSERT_INSIDETOP and INSERT_INSIDEBOTTOM.
        return (top ? "InsideTop" : "InsideBottom");
    }

}

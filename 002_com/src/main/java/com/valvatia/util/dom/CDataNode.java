package com.valvatia.util.dom;

import com.valvatia.util.xml.XmlText;

import org.w3c.dom.CDATASection;

/**
 * A DOM implementation for the CDataSection interface.
 * This class is simply a TextNode with isCdata set to true.
 */
public class CDataNode extends TextNode implements CDATASection
{

    public CDataNode()
    {
        super();
    }

    public CDataNode(String s)
    {
        // The true flag marks the underlying XmlText as CDATA. buildNode checks that flag when it
        // wraps the same XmlText again.
        super(s, true);

    }

    public CDataNode(XmlText textNode)
    {
        super(textNode);
    }

    public short getNodeType()
    {
        return CDATA_SECTION_NODE;

    }

    public String getNodeName()
    {
        return "#cdata-section";
    }
}

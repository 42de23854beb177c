package com.valvatia.xml.util;

import com.valvatia.util.IXml;

/**
 * Gives Grouper the text by which a source node is grouped.
 */
public interface IGrouper
{
	public String getNodeText(IXml sourceNode);
}

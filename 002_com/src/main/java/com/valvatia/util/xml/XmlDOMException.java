package com.valvatia.util.xml;

import org.w3c.dom.DOMException;

/**
 * Thrown when an operation on the XmlElement tree would make it invalid, such as a bad element
 * name or a reference node that is not a child.
 */
public class XmlDOMException extends DOMException
{
	public XmlDOMException(String message)
	{
		super(DOMException.INVALID_STATE_ERR, message);
	}
}

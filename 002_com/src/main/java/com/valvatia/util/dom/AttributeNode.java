package com.valvatia.util.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A DOM implementation for the Attr interface
 */

public class AttributeNode extends BaseNode
                           implements Attr
	{
	private String name;
	private String value;
	/**
	 * Owning element, set by ElementNode. It is null for a detached attribute.
	 */
	private ElementNode elementNodeRef;
	
	public AttributeNode(String name,String value)
					throws DOMException
		{
		super();
		this.name = name;
		this.value = value;
		}
	
	/**
	 * The value stays null until setValue is called.
	 */
	public AttributeNode(String name)
						throws DOMException
		{
		super();
		this.name = name;
		}
	
	public Node getParentNode()
		{
		return(elementNodeRef);
		}

	public void setNodeRef(ElementNode NodeRef)
		{
		elementNodeRef = NodeRef;
		}
	
	public String getName()
		{
		return(name);
		}

	public boolean getSpecified()
		{
		return(false);
		}

	public void setValue(String value)
		{
		// Writes through to the owning element first, so both hold the same value. A detached node
		// changes only its local copy.
		if( elementNodeRef != null )
			elementNodeRef.setAttribute(name,value);
		this.value = value;
		}

	public String getValue()
		{
		return(value);
		}

    public String getNodeValue()
        {
        return getValue();
        }

    public void setNodeValue(String value)
        {
        setValue(value);
        }

    public String getNodeName()
        {
        return getName();
        }

    public short getNodeType()
        {
        return ATTRIBUTE_NODE;
        }

	public Element getOwnerElement() {return null;}
	}

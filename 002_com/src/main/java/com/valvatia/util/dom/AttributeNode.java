package com.valvatia.util.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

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
	/**
	 * DOM level 3 user data, by key.
	 */
	private Map userData = new HashMap();
	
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

	public Element getOwnerElement() {return elementNodeRef;}

	/**
	 * An attribute has no backing xml node: the copy takes its name, value and owner document,
	 * and belongs to no element.
	 */
	public Node cloneNode(boolean deep)
		{
		AttributeNode copy = new AttributeNode(name, value);
		copy.setOwnerDocument(getOwnerDocument());
		return copy;
		}

	// DOM level 3: this simple DOM has no schema types or ID declarations.
	public TypeInfo getSchemaTypeInfo()
		{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getSchemaTypeInfo"); //$NON-NLS-1$
		}

	public boolean isId()
		{
		return false;
		}

	public String getTextContent()
		{
		return getValue();
		}

	public void setTextContent(String textContent)
		{
		setValue(textContent);
		}

	public boolean isSameNode(Node other)
		{
		return this == other;
		}

	public boolean isEqualNode(Node other)
		{
		return other != null && other.getNodeType() == ATTRIBUTE_NODE
			&& Objects.equals(name, other.getNodeName()) && Objects.equals(value, other.getNodeValue());
		}

	public short compareDocumentPosition(Node other)
		{
		if (isSameNode(other))
			return 0;
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "compareDocumentPosition"); //$NON-NLS-1$
		}

	public String getBaseURI()
		{
		// An attribute has no base URI of its own.
		return null;
		}

	public Object getFeature(String feature, String version)
		{
		return isSupported(feature, version) ? this : null;
		}

	// Namespace lookups go to the owning element, as the DOM spec says for an Attr.
	public String lookupPrefix(String namespaceURI)
		{
		return elementNodeRef == null ? null : elementNodeRef.lookupPrefix(namespaceURI);
		}

	public String lookupNamespaceURI(String prefix)
		{
		return elementNodeRef == null ? null : elementNodeRef.lookupNamespaceURI(prefix);
		}

	public boolean isDefaultNamespace(String namespaceURI)
		{
		return elementNodeRef != null && elementNodeRef.isDefaultNamespace(namespaceURI);
		}

	public Object getUserData(String key)
		{
		return userData.get(key);
		}

	public Object setUserData(String key, Object data, UserDataHandler handler)
		{
		return data == null ? userData.remove(key) : userData.put(key, data);
		}
	}

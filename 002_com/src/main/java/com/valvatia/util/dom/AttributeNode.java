package com.valvatia.util.dom;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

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

	// DOM level 3: the text is the value; namespace lookups go to the owning element, as DOM
	// specifies for attributes; no schema or DTD declares types or IDs here.
	private Map<String, Object> userData = new HashMap<String, Object>();
	public String getTextContent() { return getValue(); }
	public void setTextContent(String textContent) { setValue(textContent); }
	public boolean isSameNode(Node other) { return this == other; }
	public boolean isEqualNode(Node other) {
		return other instanceof Attr && name.equals(((Attr) other).getName())
			&& (value == null ? ((Attr) other).getValue() == null : value.equals(((Attr) other).getValue()));
	}
	public Object getUserData(String key) { return userData.get(key); }
	public Object setUserData(String key, Object data, UserDataHandler handler) { return userData.put(key, data); }
	public String lookupPrefix(String namespaceURI) { return elementNodeRef == null ? null : elementNodeRef.lookupPrefix(namespaceURI); }
	public String lookupNamespaceURI(String prefix) { return elementNodeRef == null ? null : elementNodeRef.lookupNamespaceURI(prefix); }
	public boolean isDefaultNamespace(String namespaceURI) { return elementNodeRef != null && elementNodeRef.isDefaultNamespace(namespaceURI); }
	public String getBaseURI() { return elementNodeRef == null ? null : elementNodeRef.getBaseURI(); }
	public Object getFeature(String feature, String version) { return isSupported(feature, version) ? this : null; }
	public short compareDocumentPosition(Node other) { return elementNodeRef == null ? DOCUMENT_POSITION_DISCONNECTED : elementNodeRef.compareDocumentPosition(other); }
	public TypeInfo getSchemaTypeInfo() { return null; }
	public boolean isId() { return false; }
	}

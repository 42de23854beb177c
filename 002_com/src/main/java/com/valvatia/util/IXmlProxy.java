/*
 * Abstract IXml that forwards each method, unchanged, to the element returned by getIXml. It keeps
 * no state of its own. getIXml is called afresh on every call, so a subclass can switch the target
 * between calls. Results come straight from the target rather than being wrapped in a proxy. A
 * subclass only has to supply getIXml.
 */
package com.valvatia.util;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

public abstract class IXmlProxy implements IXml {

	/**
	 * Called once per forwarded call. A null result makes that call throw NullPointerException.
	 */
	protected abstract IXml getIXml();
	
	public IXml createPath(String path)
	{
		return getIXml().createPath(path);
	}

	/**
	 * The clone comes from the target, so it is a plain element and not a proxy.
	 */
	public IXml cloneElement()
	{
		return getIXml().cloneElement();
	}

	public void copyContent( IXml element )
	{
		getIXml().copyContent(element);
	}

	public void moveContent( IXml element )
	{
		getIXml().moveContent(element);
	}

	public String getName()
	{
		return getIXml().getName();
	}

	public void setName( String name )
	{
		getIXml().setName(name);
	}

	/**
	 * Parent and sibling navigation report the target's neighbours, not anything known to this
	 * proxy.
	 */
	public IXml getParentElement()
	{
		return getIXml().getParentElement();
	}

	public String getAttribute( String name )
	{
		return getIXml().getAttribute(name);
	}

	public Map getAttributes()
	{
		return getIXml().getAttributes();
	}

	public void setAttribute( String name, String value )
	{
		getIXml().setAttribute(name, value);
	}

	public void removeAttribute( String name )
	{
		getIXml().removeAttribute(name);
	}

	public IXml findElement( String path )
	{
		return getIXml().findElement(path);
	}

	public String getValueOf( String path )
	{
		return getIXml().getValueOf(path);
	}

	public String getText()
	{
		return getIXml().getText();
	}

	public String getText( String path )
	{
		return getIXml().getText(path);
	}

	public void setText( String value )
	{
		getIXml().setText(value);
	}

	public void setText( String path, String value )
	{
		getIXml().setText(path, value);
	}

	public void addText( String value )
	{
		getIXml().addText(value);
	}

	public void addCDATASection( String data )
	{
		getIXml().addCDATASection(data);
	}

	/**
	 * The new child belongs to the target, so calls on it no longer pass through getIXml.
	 */
	public IXml addChildElement( String name )
	{
		return getIXml().addChildElement(name);
	}

	public void addChildElement( IXml newXml )
	{
		getIXml().addChildElement(newXml);
	}

	public IXml addChildWithText( String name, String text )
	{
		return getIXml().addChildWithText(name, text);
	}

	/**
	 * Both removeChildElement forms, removeChildren, replaceChild and insertBefore change the
	 * target's children directly.
	 */
	public void removeChildElement( String childPath)
	{
		getIXml().removeChildElement(childPath);
	}
	public void removeChildElement( IXml child)
	{
		getIXml().removeChildElement(child);
	}
	public void removeChildren()
	{
		getIXml().removeChildren();
	}

	public void replaceChild( IXml newChild, IXml oldChild )
	{
		getIXml().replaceChild(newChild, oldChild);
	}

	public void insertBefore( IXml newChild, IXml refChild )
	{
		getIXml().insertBefore(newChild, refChild);
	}

	/**
	 * Lists come from the target as returned; this class neither copies nor wraps them.
	 */
	public List getChildren()
	{
		return getIXml().getChildren();
	}

	public List getChildren( String nameSpaceURI )
	{
		return getIXml().getChildren(nameSpaceURI);
	}

	public IXml getFirstChildElement()
	{
		return getIXml().getFirstChildElement();
	}

	public IXml getNextSiblingElement()
	{
		return getIXml().getNextSiblingElement();
	}

	public IXml getPreviousSiblingElement()
	{
		return getIXml().getPreviousSiblingElement();
	}

	/**
	 * An IOException from the target's writer passes through unchanged.
	 */
	public void writeXml( Writer out ) throws IOException
	{
		getIXml().writeXml(out);
	}
	
	public void writeHtml( Writer out ) throws IOException
	{
		getIXml().writeHtml(out);
	}
	
	// attach API to support DOM Elements
	public Object getUserObject()
	{
		return getIXml().getUserObject();
	}
	
	/**
	 * The user object is stored on the target, so a different target returned later by getIXml
	 * will not hold it.
	 */
	public void setUserObject(Object userObject)
	{
		getIXml().setUserObject( userObject );
	}

	public String getLocalName()
    {
	    return getIXml().getLocalName();
    }

	public String getNamespacePrefix ()
	{
		return getIXml ().getNamespacePrefix ();
	}

	public String getNamespaceURI ()
	{
		return getIXml ().getNamespaceURI ();
	}

	public IXml addChildElement (String localName, String prefix,
	        String namespaceURI)
	{
		return getIXml ().addChildElement (localName, prefix, namespaceURI);
	}

	public void declareNamespace (String prefix, String namespaceURI)
	{
		getIXml ().declareNamespace (prefix, namespaceURI);
	}

	/**
	 * The map is handed to the target as is; no copy is made here.
	 */
	public void declareNamespaces (Map mappings)
	{
		getIXml ().declareNamespaces (mappings);
	}

	public Map getParentNamespaces ()
	{
		return getIXml ().getParentNamespaces ();
	}

	public String getAttribute (String localName, String namespaceURI)
	{
		return getIXml ().getAttribute (localName, namespaceURI);
	}

	public void setAttribute (String localName, String prefix,
	        String namespaceURI, String value)
	{
		getIXml ().setAttribute (localName, prefix, namespaceURI, value);
	}

	public List getChildren (String localName, String namespaceURI)
	{
		return getIXml ().getChildren (localName, namespaceURI);
	}
}

/*
 * Interface for an XML element tree: a name, attributes, text and child elements, navigation to
 * parent and siblings, copying and moving content, output as XML or HTML, an attached user object,
 * and namespace-qualified names. Methods that take a path address descendants by a path string
 * whose syntax is left to implementations.
 */
package com.valvatia.util;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

public interface IXml
{
	public IXml createPath( String path );

	public IXml cloneElement();

	public void copyContent( IXml element );

	public void moveContent( IXml element );

	public String getName();

	public void setName( String name );

	public IXml getParentElement();

	public String getAttribute( String name );

	public Map getAttributes();

	public void setAttribute( String name, String value );

	public void removeAttribute( String name );

	public IXml findElement( String path );

	public String getValueOf( String path );

	public String getText();

	public String getText( String path );

	public void setText( String value );

	public void setText( String path, String value );

	public void addText( String value );

	public void addCDATASection( String data );

	public IXml addChildElement( String name );

	public void addChildElement( IXml newXml );

	public IXml addChildWithText( String name, String text );

	public void removeChildElement( String child);
	
	public void removeChildElement( IXml child);
	
	public void removeChildren();

	public void replaceChild( IXml newChild, IXml oldChild );

	public void insertBefore( IXml newChild, IXml refChild );

	public List getChildren();

	public List getChildren( String nameSpaceURI );

	public IXml getFirstChildElement();

	public IXml getNextSiblingElement();

	public IXml getPreviousSiblingElement();

	public void writeXml( Writer out ) throws IOException;
	
	public String toString();
	
	public void writeHtml( Writer out ) throws IOException;
	
	// attach API to support DOM Elements
	public Object getUserObject();
	
	/**
	 * Holds an arbitrary object with the element, which getUserObject reads back.
	 */
	public void setUserObject(Object userObject);

	/**
	 * From here on, names come as a local name with a separate prefix and namespace URI, alongside
	 * the single-name members above.
	 */
	String getLocalName();

	String getNamespacePrefix();

	String getNamespaceURI();

	IXml addChildElement(String localName, String prefix, String namespaceURI);

	void declareNamespace(String prefix, String namespaceURI);

	void declareNamespaces(Map mappings);

	Map getParentNamespaces();

	String getAttribute(String localName, String namespaceURI);

	void setAttribute(String localName, String prefix,
			String namespaceURI, String value);

	/**
	 * Filters by both local name and namespace URI, unlike getChildren(String), which takes only
	 * the URI.
	 */
	List getChildren(String localName, String namespaceURI);
}

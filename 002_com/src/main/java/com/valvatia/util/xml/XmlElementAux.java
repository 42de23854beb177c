package com.valvatia.util.xml;

import com.valvatia.util.ObjectContainer;

/*
 * Class XmlElementAux: Internal auxiliary information about an Xml element. This is
 * an optional object, and a given node may or may not use it.
 */
class XmlElementAux
{
    /** Attribute objects of this element. */
    protected ObjectContainer attributes = null;

	/** True if the attribute container is shared with another node. */
	protected boolean attributesShared = false;
	
	/**
	 * The start position of the local name of this node.
	 */
	protected int localNameStartPos = 0;

    /** Namespace attributes for this element. */
    protected ObjectContainer namespaceAttributes = null;

    /** A general place to store an object value for this node.
     * It is not part of the xml itself.
     */
    protected Object objectValue = null;
    
    /**
     * Constructor.
     */
    public XmlElementAux()
    {
		return;
    } //end constructor
    
    /**
     * Copies references, so both objects then share the same attribute and namespace containers.
     * objectValue is not copied, and attributesShared is copied as is rather than set to true.
     */
    public final void copyValues(XmlElementAux node)
    {
		this.attributes = node.attributes;
		this.attributesShared = node.attributesShared;    
		this.localNameStartPos = node.localNameStartPos;
		this.namespaceAttributes = node.namespaceAttributes;
    } //end copyValues
    
	
} //end class XmlElementAux

/*
 * A declared schema element that keeps its name and either a resolved type or a type reference.
 * The reference is resolved lazily against the root schema's named types on the first type() call.
 * Child elements and attributes come from the type when it is complex; otherwise fresh empty
 * collections are returned. addChild wraps a particle child in a new anonymous ComplexType, so
 * content is always reached through a type. The DOM namespace methods return null or false, or do
 * nothing.
 */
package com.valvatia.util.schema;

import com.valvatia.appserver.logmanager.LogEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.NodeList;

public class ElementDeclaration extends Node implements Element {

	public ElementDeclaration(Node root, Node parent) {
		super(root, parent);
	}

	protected String name;
	protected String typeRef;
	protected Type type;

	public String getElementName() {
		return name;
	}
	public void setElementName(String name) {
		this.name = name;
	}
	public void setTypeRef(String ref) {
		typeRef = ref;
	}
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * With neither a type nor a reference, this logs a warning and falls back to "string". The
	 * result is cached in type, so later calls skip the lookup; for example, "xsd:int" resolves
	 * once through getType.
	 */
	public Type type() 
		throws SchemaException
	{
		if (type == null) 
		{
			if (typeRef == null){
				// fall back to string when the element has no type specification
				typeRef = "string";
				String msg = "Schema: Element " + name + 
				  " does not have a type specification";
				LogEvent.writeLogEntry(4L, msg);
			}
			type = ((SchemaImpl)root).getType(typeRef);
		}
		return type;
	}

	/**
	 * Unlike type(), this reads only the field, so a reference that has not been resolved yet
	 * reports false.
	 */
	public boolean hasComplexType() {
		if (type == null || type.isSimpleType()) {
			return false;
		}
		else {
			return true;
		}
	}

	public Schema getSchema() {
		return ((Schema) root);
	}

	public List getChildElementNames() {
		List l = new ArrayList();
		Iterator i = getChildElements().iterator();
		while (i.hasNext()) {
			ElementDeclaration ed = (ElementDeclaration)i.next();
			l.add(ed.getElementName());
		}
		return l;
	}

	public List getChildElements() {
		Type type = type();
		if (type == null || type.isSimpleType()) {
			return new ArrayList();
		} else {
			return ((ComplexType)type).getChildElements();
		}
	}

	public Set getAttributeNames() {
		Set s = new HashSet();
		Iterator i = getAttributes().iterator();
		while (i.hasNext()) {
			AttributeDeclaration ad = (AttributeDeclaration)i.next();
			s.add("@" + ad.getName());
		}
		return s;
	}

	public Set getAttributes() {
		Type type = type();
		if (type == null || type.isSimpleType()) {
			return new HashSet();
		} else {
			return ((ComplexType)type).getAttributes();
		}
	}

	/**
	 * Only nested declarations sit under a particle; a top-level declaration, whose parent is the
	 * schema, gets null.
	 */
	public Particle getParticle() {
		if (parent instanceof Particle) {
			return (Particle)parent;
		} else {
			return null;
		}
	}

	public boolean isTopLevel() {
		if (parent instanceof Schema) {
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
		return  "<" + getElementName() + ">";
	}

	/**
	 * The ComplexType constructor already calls setType with this declaration as parent. The
	 * particle is then reparented, so its parent chain runs through the new type before the type
	 * becomes this node's child.
	 */
	public void addChild(Node node) {
		if (node instanceof Particle) {
			ComplexType ct = new ComplexType(root, this);
			ct.addChild(node);
			node.setParent(ct);
			setType(ct);
			super.addChild(ct);
		} else {
			super.addChild(node);
		}
	}
	public String getAttributeNS(String namespaceURI, String localName) {
		return null;
	}
	public void setAttributeNS(String namespaceURI, String qualifiedName,
			String value) {}
	public void removeAttributeNS(String namespaceURI,
			String localName) {}
	public boolean hasAttributeNS(String namespaceURI,
			String localName) {
		return false;
	}
	public Attr getAttributeNodeNS(String namespaceURI,
			String localName) {
		return null;
	}
	public org.w3c.dom.Attr setAttributeNodeNS(Attr newAttr) {
		return null;
	}
	public NodeList getElementsByTagNameNS(String namespaceURI,
			String localName) {
		return null;
	}
	public boolean hasAttribute(String name) {
		return false;
	}

}

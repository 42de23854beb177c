/*
 * Root of the tree built from an XSD. It indexes element declarations by name, element references
 * by referenced name (as a set per name), and types by type name. The constructor seeds a "string"
 * simple type so unknown type references have a fallback. getDataDescription wraps a known element
 * and otherwise asks the builtin schema.
 */
package com.valvatia.util.schema;

import com.valvatia.services.base.DataDescription;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SchemaImpl
		extends Node
		implements Schema
{
	protected Map elements = new HashMap();
	protected Map elementRefs = new HashMap();
	protected Map namedTypes = new HashMap();

	public SchemaImpl(Node root, Node parent)
	{
		super(root, parent);

		// add primitive string type

		SimpleType st = new SimpleType(this, this);
		st.setTypeName("string");
		addType(st);
	}

	public Set getElementNames()
	{
		// Returns the map's live key view, not a snapshot.
		return elements.keySet();
	}

	public void addElement(ElementDeclaration element)
	{
		// A second declaration with the same name replaces the first.
		elements.put(element.getElementName(), element);
	}

	public void addElementRef(ElementRef elementRef)
	{
		String name = elementRef.name();
		if (elementRefs.get(name) == null)
		{
			elementRefs.put(name, new HashSet());
		}
		((Set) elementRefs.get(name)).add(elementRef);
	}

	public Set getElementRefs(String name)
	{
		return (Set) elementRefs.get(name);
	}

	public void addType(TypeImpl type)
	{
		namedTypes.put(type.getTypeName(), type);
	}

	/**
	 * A prefixed reference (xsd:string, tns:Address) names the type by its local part. The
	 * built-in simple types, which no schema declares, resolve to the primitive string type.
	 */
	public Type getType(String typeRef)
	{
		// Without a colon, indexOf gives -1, so substring(0) keeps the whole name; "xsd:int" looks
		// up "int".
		Type type = (Type) namedTypes.get(typeRef.substring(typeRef.indexOf(':') + 1));
		return (type != null) ? type : (Type) namedTypes.get("string");
	}

	public Element getElement(String name)
	{
		return (Element) elements.get(name);
	}

	public DataDescription getDataDescription(String type)
	{
		Element e = getElement(type);
		if (e != null)
			return new ElementAdaptor(e);
		// fall back to the builtin schema
		return SchemaFactory.getBuiltinSchema().getDataDescription(type);
	}

	public Collection getDataDescriptions()
	{
		throw new RuntimeException("NYI7");
	}

	public String getName()
	{
		return "#xsd";
	}
	/**
	 * A name counts as repeating when a nested declaration's particle, or any reference's
	 * particle, has a maxOccurs other than "1", such as "unbounded" or "5". Every stored element
	 * is cast to ElementDeclaration.
	 */
	public Set getRepeatingElementNames()
	{
		Set set = new HashSet();
		Iterator i = getElementNames().iterator();
		while (i.hasNext())
		{
			String name = (String)i.next();
			ElementDeclaration element = (ElementDeclaration)getElement(name);
			if (!element.isTopLevel() && element.getParticle() != null &&
					!element.getParticle().getMaxOccurs().equals("1"))
				set.add(element.getElementName());
			Set elementRefs = getElementRefs(name);
			if (elementRefs != null)
			{
				Iterator j = elementRefs.iterator();
				while (j.hasNext())
				{
					ElementRef er = (ElementRef)j.next();
					if (!er.getParticle().getMaxOccurs().equals("1"))
					{
						set.add(er.name());
					}
				}
			}
		}
		return set;
	}
}

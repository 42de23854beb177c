/*
 * A content particle holding a maxOccurs value and either a local element declaration, an element
 * reference, or nested particles. getElements flattens these in that priority: the declaration,
 * else the reference resolved through the schema, else each child particle's elements in order.
 */
package com.valvatia.util.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Particle
		extends Node
{
	private String maxOccurs;
	private ElementDeclaration elementDeclaration;
	private ElementRef elementRef;


	public Particle(Node root, Node parent)
		{
		super(root, parent);
		}

	public String getMaxOccurs()
		{
		// An unset maxOccurs defaults to "1", the XML Schema default, and is stored so later reads
		// agree.
		if (maxOccurs == null) {
			maxOccurs = "1";
		}
		return maxOccurs;
		}

	public void setMaxOccurs(String maxOccurs)
		{
		this.maxOccurs = maxOccurs;
		}

	public ElementDeclaration getElementDeclaration()
	{
		return elementDeclaration;
	}

	public void setElementDeclaration(ElementDeclaration ed)
	{
		elementDeclaration = ed;
	}

	public void setElementRef(ElementRef er)
	{
		elementRef = er;
	}

	public List getElements()
	{
		List list = new ArrayList();
		if (elementDeclaration != null)
		{
			list.add(elementDeclaration);
		}
		else if (elementRef != null)
		{
			list.add(elementRef.getElement());
		}
		else
		{
			Iterator i = children.iterator();
			while (i.hasNext())
			{
				// Every child must be a Particle here; any other child type fails this cast.
				Particle particle = (Particle) i.next();
				list.addAll(particle.getElements());
			}
		}
		return list;
	}

	public String toString()
	{
		return "Particle(maxOccurs=" + getMaxOccurs() + ")";
	}
}

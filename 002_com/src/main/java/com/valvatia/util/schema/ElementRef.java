/*
 * A by-name reference to an element, registered with the root schema when constructed and resolved
 * through the schema on every getElement call; its parent is taken to be its particle.
 */
package com.valvatia.util.schema;

public class ElementRef
		extends Node
{
	protected String name;

    public ElementRef(Node root, Node parent, String name)
    {
		super(root, parent);
		this.name = name;
		((SchemaImpl)root).addElementRef(this);
    }

	public String name()
	{
		return name;
	}

	public Element getElement()
	{
		return ((Schema)root).getElement(name);
	}

	public Particle getParticle()
	{
		return (Particle)parent;
	}

}

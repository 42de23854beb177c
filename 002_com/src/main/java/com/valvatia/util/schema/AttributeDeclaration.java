/*
 * A schema tree node holding one declared attribute's name, which is set after construction
 * through setName.
 */
package com.valvatia.util.schema;

/**
 * An attribute declared for an element type.
 */
public class AttributeDeclaration extends Node
{
	private String name;

	public AttributeDeclaration(Node root, Node parent)
	{
		super(root, parent);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		// An attribute named id gives "@id", and before setName is called the result is "@null".
		return "@" + name;
	}
}

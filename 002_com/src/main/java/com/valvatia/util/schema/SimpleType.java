/*
 * A type that always reports itself as simple.
 */
package com.valvatia.util.schema;

public class SimpleType
		extends TypeImpl
{
	public SimpleType(Node root, Node parent)
	{
		super(root, parent);
	}
	public boolean isSimpleType()
	{
		return true;
	}
}

/*
 * Base tree node holding its schema root, its parent and its children in insertion order.
 * Subclasses override addChild to change how children attach; end does nothing here.
 */
package com.valvatia.util.schema;

import java.util.Vector;

public class Node
{
    protected Node root;
    protected Node parent;
    protected Vector children;

    protected Node(Node root, Node parent)
    {
	this.root = root;
	this.parent = parent;
	children = new Vector();
    }
    protected void addChild(Node child)
    {
	children.addElement(child);
    }
    protected Node getParent()
    {
	return parent;
    }
    protected void setParent(Node parent)
    {
	this.parent = parent;
    }
    protected void end()
    {
    }
}

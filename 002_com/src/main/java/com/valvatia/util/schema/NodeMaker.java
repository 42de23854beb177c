/*
 * make ignores the attribute list and returns a plain Node under the given root and parent.
 */
package com.valvatia.util.schema;

import org.xml.sax.AttributeList;

public class NodeMaker
{
    public Node make(Node root, Node parent, AttributeList atts)
    {
	return new Node(root, parent);
    }
}

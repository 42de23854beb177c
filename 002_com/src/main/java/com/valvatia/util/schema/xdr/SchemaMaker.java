/*
 * Creates the root SchemaImpl node for an XDR Schema element, ignoring all its attributes.
 */
package com.valvatia.util.schema.xdr;

import com.valvatia.util.schema.Node;
import com.valvatia.util.schema.NodeMaker;
import com.valvatia.util.schema.SchemaImpl;

import org.xml.sax.AttributeList;

public class SchemaMaker extends NodeMaker {

	public Node make(Node root, Node parent, AttributeList attlist){
		return new SchemaImpl(root, parent);
	}


}

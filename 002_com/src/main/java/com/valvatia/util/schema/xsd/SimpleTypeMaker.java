/*
 * Builds a SimpleType from an XSD simpleType element, named from its name attribute.
 */
package com.valvatia.util.schema.xsd;

import com.valvatia.util.schema.Node;
import com.valvatia.util.schema.NodeMaker;
import com.valvatia.util.schema.SimpleType;

import org.xml.sax.AttributeList;

public class SimpleTypeMaker extends NodeMaker {

	public Node make(Node root, Node parent, AttributeList attlist){
		String name = attlist.getValue("name");
		SimpleType simpleType = new SimpleType(root, parent);
		// Unlike a named complexType, it is not registered with the schema, and a null name is
		// stored as is.
		simpleType.setTypeName(name);
		return simpleType;
	}


}

/*
 * Builds an AttributeDeclaration from an XSD attribute element, naming it from the name attribute.
 */
package com.valvatia.util.schema.xsd;

import com.valvatia.util.schema.AttributeDeclaration;
import com.valvatia.util.schema.Node;
import com.valvatia.util.schema.NodeMaker;

import org.xml.sax.AttributeList;

public class AttributeMaker extends NodeMaker {

	public Node make(Node root, Node parent, AttributeList attlist){
		// Only the name is read; it is null when absent.
		String name = attlist.getValue("name");

		AttributeDeclaration ad = new AttributeDeclaration(root, parent);
		ad.setName(name);
		return ad;
	}


}

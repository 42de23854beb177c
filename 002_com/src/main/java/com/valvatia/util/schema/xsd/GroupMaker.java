/*
 * Turns an XSD group element into a bare Particle that carries only its maxOccurs.
 */
package com.valvatia.util.schema.xsd;

import com.valvatia.util.schema.Node;
import com.valvatia.util.schema.NodeMaker;
import com.valvatia.util.schema.Particle;

import org.xml.sax.AttributeList;

// just build a particle

public class GroupMaker extends NodeMaker {

	public Node make(Node root, Node parent, AttributeList attlist){
		String maxOccurs = attlist.getValue("maxOccurs");
		// No element declaration or reference is attached, unlike in the element makers.
		Particle p = new Particle(root, parent);
		p.setMaxOccurs(maxOccurs);
		return p;
	}


}

/*
 * Turns an XDR element into a Particle that points, by type name, at an ElementType declared
 * elsewhere.
 */
package com.valvatia.util.schema.xdr;

import com.valvatia.util.schema.ElementRef;
import com.valvatia.util.schema.Node;
import com.valvatia.util.schema.NodeMaker;
import com.valvatia.util.schema.Particle;

import org.xml.sax.AttributeList;

// <element type="Name" [minOccurs="('0'|'1')" maxOccurs="('1'|*)"></element>

public class ElementMaker extends NodeMaker {

	public Node make(Node root, Node parent, AttributeList attlist){
		String type = attlist.getValue("type");
		// Null when absent, and passed to the particle as is; minOccurs is not read.
		String maxOccurs = attlist.getValue("maxOccurs");
		
		Particle p = new Particle(root, parent);
		p.setMaxOccurs(maxOccurs);
		// The reference's parent is the particle, not the caller's parent.
		ElementRef er = new ElementRef(root, p, type);
		p.setElementRef(er);
		return p;
	}


}

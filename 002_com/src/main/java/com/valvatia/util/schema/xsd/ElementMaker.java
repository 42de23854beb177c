package com.valvatia.util.schema.xsd;

import com.valvatia.util.schema.ElementDeclaration;
import com.valvatia.util.schema.ElementRef;
import com.valvatia.util.schema.Node;
import com.valvatia.util.schema.NodeMaker;
import com.valvatia.util.schema.Particle;
import com.valvatia.util.schema.Schema;
import com.valvatia.util.schema.SchemaImpl;

import org.xml.sax.AttributeList;

// named elements create an element declaration, wrapped in a particle unless
// global; ref elements create a particle pointing at an element reference


public class ElementMaker extends NodeMaker {

	public Node make(Node root, Node parent, AttributeList attlist){
		String name = attlist.getValue("name");
		String ref = attlist.getValue("ref");
		String type = attlist.getValue("type");
		String maxOccurs = attlist.getValue("maxOccurs");
		// When both name and ref are present, name wins and ref is ignored.
		if (name != null){
			// Only a direct child of a Schema counts as global. The global declaration is returned
			// without a particle.
			if (parent instanceof Schema){
				// global element declaration
				ElementDeclaration ed = new ElementDeclaration(root, parent);
				ed.setElementName(name);
				ed.setTypeRef(type);
				((SchemaImpl)root).addElement(ed);
				return ed;
			}

			// A local declaration still gets registered with the schema below, alongside global
			// ones.
			Particle p = new Particle(root, parent);
			p.setMaxOccurs(maxOccurs);
			// the local element declaration is parented by the particle
			ElementDeclaration ed = new ElementDeclaration(root, p);
			ed.setElementName(name);
			ed.setTypeRef(type);
			((SchemaImpl)root).addElement(ed);
			
			p.setElementDeclaration(ed);
			return p;

		} 
		// A ref element carries no declaration of its own, only a reference resolved by name.
		if (ref != null){
			Particle p = new Particle(root, parent);
			p.setMaxOccurs(maxOccurs);
			ElementRef er = new ElementRef(root, p, ref);
			p.setElementRef(er);
			return p;
		}
		// Reached only when both name and ref are absent.
		throw new RuntimeException("Invalid element in schema");
	}


}

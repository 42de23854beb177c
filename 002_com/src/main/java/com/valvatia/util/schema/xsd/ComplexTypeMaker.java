package com.valvatia.util.schema.xsd;

import com.valvatia.util.schema.ComplexType;
import com.valvatia.util.schema.Node;
import com.valvatia.util.schema.NodeMaker;
import com.valvatia.util.schema.SchemaImpl;

import org.xml.sax.AttributeList;

public class ComplexTypeMaker extends NodeMaker {

	public Node make(Node root, Node parent, AttributeList attlist){
		String name = attlist.getValue("name");
		ComplexType ct = new ComplexType(root, parent);
		// A null name leaves the type anonymous, so it reports #ANON and is not registered with
		// the schema.
		ct.setTypeName(name);
		// If a complexType has a name, then it is a global declaration
		if (name != null){
			((SchemaImpl)root).addType(ct);
		}
		return ct;
	}


}

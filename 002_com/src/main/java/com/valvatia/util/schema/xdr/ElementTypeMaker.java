package com.valvatia.util.schema.xdr;

import com.valvatia.util.schema.ElementDeclaration;
import com.valvatia.util.schema.Node;
import com.valvatia.util.schema.NodeMaker;
import com.valvatia.util.schema.SchemaImpl;

import org.xml.sax.AttributeList;

public class ElementTypeMaker extends NodeMaker {

	public Node make(Node root, Node parent, AttributeList attlist){
		String name = attlist.getValue("name");	
		String content = attlist.getValue("content");
		// The type stays null unless content is exactly textOnly. Any other content value, or
		// none, leaves it unset.
		String type = null;
		if (content != null){
			// text-only content is treated as a string
			if (content.equals("textOnly")){
				type = "string";
			}
		}

		// every XDR ElementType becomes an ElementDeclaration
		ElementDeclaration e = new ElementDeclaration(root, parent);
		// The root is cast to SchemaImpl below, so it must be one, or a ClassCastException is
		// thrown.
		e.setElementName(name);
		e.setTypeRef(type);

		// register the element with the schema
		((SchemaImpl)root).addElement(e);
		
		return e;
	}


}

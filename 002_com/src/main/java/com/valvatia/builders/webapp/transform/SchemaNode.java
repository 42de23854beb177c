/*
 * Base for nodes of an XML Schema tree being built. Subclasses supply the two-argument addElement,
 * and the four-argument form applies occurrence bounds through SchemaElement's merging setters on
 * the child returned.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.util.IXml;

public abstract class SchemaNode {
	
	protected IXml node;

	protected SchemaNode() {
	}

	public SchemaElement addElement(String elementName) {
		return addElement(elementName, null);
	}
	
	public abstract SchemaElement addElement(String elementName, String type);

	public SchemaElement addElement(String elementName, String type,
			String minOccurs, String maxOccurs) {
		
		SchemaElement child = addElement(elementName, type);
		child.setMinOccurs(minOccurs);
		child.setMaxOccurs(maxOccurs);
		
		return child;
	}

}

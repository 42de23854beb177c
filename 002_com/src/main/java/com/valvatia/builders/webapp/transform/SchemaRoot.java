/*
 * Builds an XML Schema document in memory, rooted at an xsd-prefixed schema element. Top-level
 * elements are added as SchemaElement children of that root, and toSchema pretty-prints the whole
 * tree.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

public class SchemaRoot extends SchemaNode {
	
	protected IXml schema;
	
	public SchemaRoot(String namespacePrefix, String namespaceURI) {
		schema = XmlUtil.create("schema", "xsd", "http://www.w3.org/2001/XMLSchema"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// With neither a prefix nor a URI nothing is declared. A URI alone becomes the default
		// namespace. A prefix declares that prefix for the URI and also sets targetNamespace to
		// it.
		if (namespacePrefix == null && namespaceURI == null) {
			namespacePrefix = ""; //$NON-NLS-1$
		} else if (namespacePrefix == null) {
			schema.setAttribute("xmlns", namespaceURI); //$NON-NLS-1$
			namespacePrefix = ""; //$NON-NLS-1$
		} else {
			schema.setAttribute("xmlns:" + namespacePrefix, namespaceURI); //$NON-NLS-1$
			// set the target ns to the source ns
			schema.setAttribute("targetNamespace", namespaceURI); //$NON-NLS-1$
			namespacePrefix += ":"; //$NON-NLS-1$
		}
	}
	
	public void setElementFormDefault(boolean qualified) {
		schema.setAttribute("elementFormDefault", qualified ? "qualified" : "unqualified"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public void setAttributeFormDefault(boolean qualified) {
		schema.setAttribute("attributeFormDefault", qualified ? "qualified" : "unqualified"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public SchemaElement addElement(String elementName, String type) {
		return new SchemaElement(elementName, type, schema);
	}
	
	public String toSchema() {
		return XmlUtil.prettyPrint(schema);
	}

}

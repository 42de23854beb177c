package com.valvatia.xml.schema;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

public class SchemaCreator extends SchemaCreatorComponent {
	public SchemaCreator(String namespacePrefix, String namespaceURI) {
		IXml schema = XmlUtil.create("xsd:schema");
		schema.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");

		// No prefix and no URI means no prefix and no targetNamespace. A URI alone becomes the
		// default namespace, still without targetNamespace. With a prefix, the prefix is bound and
		// targetNamespace is set.
		if ((namespacePrefix == null) && (namespaceURI == null)) {
			namespacePrefix = "";

		} else if (namespacePrefix == null) {
			schema.setAttribute("xmlns", namespaceURI);
			namespacePrefix = "";

		} else {
			schema.setAttribute("xmlns:" + namespacePrefix, namespaceURI);
			schema.setAttribute("targetNamespace", namespaceURI);
			// The stored prefix carries its colon, e.g. "tns" becomes "tns:", so it can be put
			// directly before names. In the other cases it is "".
			namespacePrefix += ":";
		}

		this.schema = schema;
		this.namespacePrefix = namespacePrefix;
	}

	public void addNamespace(String namespacePrefix, String namespaceURI) {
		// Silently ignores a null prefix or URI.
		if ((namespacePrefix == null) || (namespaceURI == null))	return;
			schema.setAttribute("xmlns:" + namespacePrefix, namespaceURI);
	}
	
	public void addImport(String namespace, String schemaLocation) {
		// An import needs a namespace. schemaLocation is added only when non-empty.
		if (StringUtil.isEmpty(namespace))	return;	// check for bad inputs
			IXml elem = schema.addChildElement("xsd:import");
			elem.setAttribute("namespace", namespace);
			if (!StringUtil.isEmpty(schemaLocation))
				elem.setAttribute("schemaLocation", schemaLocation);
	}
	
	// Defaults to "unqualified" ala xml schema 1.0 recommendation:
	// (local elements with form absent or set to "unqualified" must not be qualified. Likewise, local elements with form present and 
	// set to "qualified" must be qualified.)
	public void setElementFormDefault(boolean qualified) {
		schema.setAttribute("elementFormDefault", qualified ? "qualified" : "unqualified");
	}

	// Defaults to "unqualified" ala xml schema 1.0 recommendation:
	// (local attributes with form absent or set to "unqualified" must not be qualified. Likewise, local attributes with form present 
	// and set to "qualified" must be qualified.)
	public void setAttributeFormDefault(boolean qualified) {
		schema.setAttribute("attributeFormDefault", qualified ? "qualified" : "unqualified");
	}
	
	public String getXML() {
		return schema.toString();
	}


}

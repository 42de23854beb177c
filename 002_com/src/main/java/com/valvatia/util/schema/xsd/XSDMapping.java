package com.valvatia.util.schema.xsd;

import com.valvatia.util.schema.Mapping;
import com.valvatia.util.schema.NodeMaker;

import java.util.Hashtable;

/**
 * Provides mapping of element names to their respective node makers.
 *
 */
public class XSDMapping implements Mapping {
	
	private static Mapping mapping;
	
	private Hashtable elementTable;
	
	private NodeMaker defaultMaker;

	/**
	 * Get the mapping
	 */
	public static Mapping getMapping() {
		// The mapping is created on the first call and shared afterwards.
		if (mapping == null) {
			mapping = new XSDMapping();
		}
		return mapping;
	}

	/**
	 * Builds the table of XSD element names, keyed by namespace URI and
	 * local name.
	 */
	private Hashtable getElementTable() {
		if (elementTable == null) {
			elementTable = new Hashtable();
			// Keys are namespaceURI^localName. The XSD namespace here must match the one used by
			// callers, or all lookups fall back.
			String nsURI = "http://www.w3.org/1999/XMLSchema";
			elementTable.put(nsURI + "^" + "schema",	new SchemaMaker());
			elementTable.put(nsURI + "^" + "complexType", new ComplexTypeMaker());
			elementTable.put(nsURI + "^" + "element", new ElementMaker());
			elementTable.put(nsURI + "^" + "simpleType", new SimpleTypeMaker());
			elementTable.put(nsURI + "^" + "group", new GroupMaker());
			elementTable.put(nsURI + "^" + "attribute", new AttributeMaker());
		}
		return elementTable;
	}
	
	/**
	 * Get the node maker for a specific element
	 */
	public NodeMaker getMaker(String elementName) {
		// A null elementName throws from Hashtable. An unknown name gets the generic maker, never
		// null.
		NodeMaker nm = (NodeMaker) getElementTable().get(elementName);
		if (nm == null) {
			// all unknown elements and attributes are generic
			nm = getDefaultMaker();
		}
		return nm;
	}
	
	/**
	 * The generic node maker is used for any element that is not explicitly
	 * defined in the schema model.
	 */
	private NodeMaker getDefaultMaker() {
		// A single generic maker is created lazily and reused for every unmapped element.
		if (defaultMaker == null) {
			defaultMaker = new NodeMaker();
		}
		return defaultMaker;
	}


}

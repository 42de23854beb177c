package com.valvatia.util.schema.xdr;

import com.valvatia.util.schema.Mapping;
import com.valvatia.util.schema.NodeMaker;

import java.util.Hashtable;

/**
 * Provides mapping of XDR element names to their respective node makers.
 *
 */
public class XDRMapping implements Mapping {
	
	private static Mapping mapping;
	
	private Hashtable elementTable;
	
	private NodeMaker defaultMaker;

	/**
	 * Get the mapping
	 */
	public static Mapping getMapping() {
		// The mapping is created on the first call and shared afterwards.
		if (mapping == null) {
			mapping = new XDRMapping();
		}
		return mapping;
	}

	/**
	 * Builds the table of XDR element names, keyed by namespace URI and
	 * local name.
	 */
	private Hashtable getElementTable() {
		if (elementTable == null) {
			elementTable = new Hashtable();
			// Keys are namespaceURI^localName and must match the names passed to getMaker.
			String nsURI = "urn:schemas-microsoft-com:xml-data";
			elementTable.put(nsURI + "^" + "Schema", new SchemaMaker());
			// Only these three elements are mapped. AttributeType and attribute fall to the
			// generic maker here.
			elementTable.put(nsURI + "^" + "ElementType", new ElementTypeMaker());
			// XDR elements are only handled as references to an ElementType
			elementTable.put(nsURI + "^" + "element", new ElementMaker());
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
		if (defaultMaker == null) {
			defaultMaker = new NodeMaker();
		}
		return defaultMaker;
	}


}

package com.valvatia.util.schema;

import java.util.Hashtable;

/**
 * Contains elements from various schemas for interop.
 *
 */
public class UberMapping implements Mapping {
	
	/**
	 * One instance is shared by all callers once it has been created.
	 */
	private static Mapping mapping;
	
	private Hashtable elementTable;
	
	private NodeMaker defaultMaker;

	/**
	 * Get the mapping
	 */
	public static Mapping getMapping() {
		// The mapping is built on the first call, and later calls return that same instance.
		if (mapping == null) {
			mapping = new UberMapping();
		}
		return mapping;
	}

	/**
	 * The keys are prefixed with the namespace URI, so the XSD and XDR
	 * element names cannot overlap and the schemas can be combined.
	 */
	private Hashtable getElementTable() {
		if (elementTable == null) {
			elementTable = new Hashtable();
			// Keys take the form namespaceURI^localName. Callers of getMaker must build names the
			// same way, or every lookup falls through to the generic maker.
			String nsURI = "http://www.w3.org/1999/XMLSchema";
			elementTable.put(nsURI + "^" + "schema",	new com.valvatia.util.schema.xsd.SchemaMaker());
			elementTable.put(nsURI + "^" + "complexType", new com.valvatia.util.schema.xsd.ComplexTypeMaker());
			elementTable.put(nsURI + "^" + "element", new com.valvatia.util.schema.xsd.ElementMaker());
			elementTable.put(nsURI + "^" + "simpleType", new com.valvatia.util.schema.xsd.SimpleTypeMaker());
			elementTable.put(nsURI + "^" + "group", new com.valvatia.util.schema.xsd.GroupMaker());
			elementTable.put(nsURI + "^" + "attribute", new com.valvatia.util.schema.xsd.AttributeMaker());
			nsURI = "urn:schemas-microsoft-com:xml-data";
			// Lookup is case-sensitive, so the XDR "Schema" key stays apart from the XSD "schema"
			// key even apart from the namespace prefix.
			elementTable.put(nsURI + "^" + "Schema", new com.valvatia.util.schema.xdr.SchemaMaker());
			elementTable.put(nsURI + "^" + "ElementType", new com.valvatia.util.schema.xdr.ElementTypeMaker());
			// XDR elements are only handled as references to an ElementType
			elementTable.put(nsURI + "^" + "element", new com.valvatia.util.schema.xdr.ElementMaker());
			elementTable.put(nsURI + "^" + "AttributeType", new com.valvatia.util.schema.xdr.AttributeMaker());
			// Both AttributeType and attribute produce an AttributeDeclaration, each through its
			// own maker instance.
			elementTable.put(nsURI + "^" + "attribute", new com.valvatia.util.schema.xdr.AttributeMaker());
		}
		return elementTable;
	}
	
	/**
	 * Get the node maker for a specific element
	 */
	public NodeMaker getMaker(String elementName) {
		// Hashtable rejects a null key, so elementName must not be null. An unknown name never
		// yields null, because it gets the generic maker.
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

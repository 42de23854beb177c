package com.valvatia.xml.schema;

import com.valvatia.util.IXml;

/**
 *  An SchemaCreatorComponent is a member of an xml design.
 */
public class SchemaCreatorComponent {
	/**
	 * Root of the generated schema document; every component derived from this one shares the same
	 * root.
	 */
	protected IXml schema = null;
	protected IXml seq =  null; 	// the element that child operations of this component are performed on
	protected String namespacePrefix = null;
	/**
	 * Constructor for SchemaCreatorComponent.
	 */
	protected SchemaCreatorComponent() {
		super();
	}
	
	/**
	 * Children copy the parent's schema root and namespace prefix and change only the cursor, so
	 * all components built from one root write into the same document.
	 */
	private SchemaCreatorComponent(SchemaCreatorComponent parent, IXml seq) {
		super();
		this.schema = parent.schema;	
		this.namespacePrefix = parent.namespacePrefix;
		this.seq = seq;	
	}
	/**
	 * add complexType element.
	 * In the genererated schema a new complexType sub tree is created.
	 * All operations are performed on this sub tree.
	 * Note: this operation now returns a SchemaCreatorComponents corresponding to the new complexType sequence element
	 * @param elementName the name of the element inside the new complex type.
	 */
	public SchemaCreatorComponent addComplexType(String elementName) {
	    return addComplexType(elementName, null, null);
	}
	
	/**
	 * add complexType element.
	 * In the genererated schema a new complexType sub tree is created.
	 * All operations are performed on this sub tree.
	 * Note: this operation now returns a SchemaCreatorComponents corresponding to the new complexType sequence element
	 * @param elementName the name of the element inside the new complex type.
	 */
	public SchemaCreatorComponent addComplexType(String elementName, String minOccurs, String maxOccurs) {

		IXml elem;

		// The global element declaration always goes under the schema root, whatever the cursor
		// is.
		elem = schema.addChildElement("xsd:element");
		elem.setAttribute("name", elementName);
		IXml ct = elem.addChildElement("xsd:complexType");
		IXml newSeq  = ct.addChildElement("xsd:sequence");
		SchemaCreatorComponent child = new SchemaCreatorComponent(this, newSeq);
		
		// The prefix is joined without a separator, so it must carry its own colon: "tns:" +
		// "Order" gives "tns:Order".
		String name = namespacePrefix + elementName;
			if (seq != null) {
		    // elem now points at the ref, so minOccurs/maxOccurs land on the ref element; with no
		    // cursor they land on the global declaration instead.
		    elem = seq.addChildElement("xsd:element");
		    elem.setAttribute("ref", name);
	    }
		
	    if (minOccurs != null)
		    elem.setAttribute("minOccurs", minOccurs);
	    if (maxOccurs != null)
		    elem.setAttribute("maxOccurs", maxOccurs);

	    return child;
	}
	
    /**
     * addLocalComplexType
     * Similar tp add compleType except instead of the complexType being global
     * the complexType is scoped to the element.
     */	
	public SchemaCreatorComponent addLocalComplexType(String elementName) {
	    return addLocalComplexType(elementName, null, null);
	}

	public SchemaCreatorComponent addLocalComplexType(String elementName, String minOccurs, String maxOccurs) {
		// With no cursor the element becomes global under the schema root; the complexType is
		// anonymous and nested inside the element.
		IXml elem = (seq == null) ? schema.addChildElement("xsd:element") : seq.addChildElement("xsd:element");
		
		elem.setAttribute("name", elementName);

		if (minOccurs != null)
			elem.setAttribute("minOccurs", minOccurs);
		if (maxOccurs != null)
			elem.setAttribute("maxOccurs", maxOccurs);

		IXml ct = elem.addChildElement("xsd:complexType");
		IXml newSeq = ct.addChildElement("xsd:sequence");
		
		return new SchemaCreatorComponent(this, newSeq);
	}

	/** 
	 * addRealComplexType
	 * 
	 * Add a real complexType element
	 * 
	 * @param typeName of complexType to build up.
	 */
	public SchemaCreatorComponent addRealComplexType(String typeName) {
	    // The named complexType is always placed under the schema root. The returned component's
	    // cursor is its xsd:sequence, so later child operations fill that sequence.
	    IXml elem = schema.addChildElement("xsd:complexType");
	    elem.setAttribute("name", typeName);

	    // Create return object so we can isolate our inner cursor
	    SchemaCreatorComponent c = new SchemaCreatorComponent(this, elem);
	    // Start as that is where user next logically will want to go for this real object :)
	    return new SchemaCreatorComponent(c, elem.addChildElement("xsd:sequence"));
	}

	/**
	 * add Element Using Type.
	 * Add a element wheres type is specified.
	 * This used when a complexType has already been defined and now one needs to be embedded in other complexTypes.
	 *@param elementName name to be used for element, also the name local tag.
	 *@param localPrefix local prefix to use on the type. This would be the same as the one used to define the complexType.
	 *@param typeName name to be used as the element type, this has to be a defined complexType.   
	 *@param minOccurs minimum number of ocurrances of this element. 
	 *@param maxOccurs maximum number of ocurrances of this element. 
	 */
	public void addElementUsingType(
		String elementName,
		String localPrefix,
		String typeName,
		String minOccurs,
		String maxOccurs) {
			IXml elem = (seq == null) ? schema.addChildElement("xsd:element") : seq.addChildElement("xsd:element");
			elem.setAttribute("name", elementName);

			if (minOccurs != null)
				elem.setAttribute("minOccurs", minOccurs);
			if (maxOccurs != null)
				elem.setAttribute("maxOccurs", maxOccurs);

			// A null or empty prefix leaves the type name unqualified; otherwise it is joined with
			// ":", e.g. "tns" and "Address" give "tns:Address".
			if (localPrefix!=null && localPrefix.length()>0) 
					typeName = localPrefix+":"+typeName;
			elem.setAttribute("type", typeName);
	}


	/**
	 * add Element Using Type, with the type name prefixed by this component's namespace prefix.
	 */
	public void addElementUsingType(
		String elementName,
		String typeName,
		String minOccurs,
		String maxOccurs) {
			IXml elem = (seq == null) ? schema.addChildElement("xsd:element") : seq.addChildElement("xsd:element");
			elem.setAttribute("name", elementName);

			if (minOccurs != null)
				elem.setAttribute("minOccurs", minOccurs);
			if (maxOccurs != null)
				elem.setAttribute("maxOccurs", maxOccurs);

			// Unlike the overload above, no ":" is inserted here; namespacePrefix must already end
			// with its separator.
			elem.setAttribute("type", namespacePrefix + typeName);
	}

	/**
	 * add element with builtin type.
	 *@param elementName name to be used for element, also the name local tag.
	 *@param type name to be used as the element type, this should be the type local tag for a a built in simple type for.  
	 */
	public void addSimpleElement(String elementName, String type) {
		addSimpleElementInternal(elementName, type);
	
	}

	private IXml addSimpleElementInternal(String elementName, String type) {
	    // A null type means xsd:string.
	    if (type == null) type = "string";

		IXml elem;

		// With no cursor the element is declared globally under the schema root.
		if (seq != null) {
			elem = seq.addChildElement("xsd:element");
		} else {
			elem = schema.addChildElement("xsd:element");
		}
		elem.setAttribute("name", elementName);
		elem.setAttribute("type", "xsd:"+type);
		return elem;
	}

	/**
	 * add element with builtin type.
	 *@param elementName name to be used for element, also the name local tag.
	 *@param type name to be used as the element type, this should be the type local tag for a a built in simple type for.  
	 *@param minOccurs minimum number of ocurrances of this element. 
	 *@param maxOccurs maximum number of ocurrances of this element. 
	 */
	public void addSimpleElement(
		String elementName,
		String type,
		String minOccurs,
		String maxOccurs) {

		// Occurrence attributes are only written when given; null leaves the schema default.
		IXml x = addSimpleElementInternal(elementName, type);
		if (minOccurs != null)
			x.setAttribute("minOccurs", minOccurs);
		if (maxOccurs != null)
			x.setAttribute("maxOccurs", maxOccurs);
	}

	/**
	 * add complexType extension element. Used when you need to declare a complexType, with results in an element with xml CDATA and attribute children.
	 * The extension base is specified as a builtin simple type.
	 * In the genererated schema a new complexType sub tree is created.
	 * All operations are performed on this sub tree.
	 *@param elementName name to be used for element.
	 *@param minOccurs minimum number of ocurrances of this element. 
	 *@param maxOccurs maximum number of ocurrances of this element. 
	 */
	public SchemaCreatorComponent addSimpleContentExtension(
		String elementName,
		String type,
		String minOccurs,
		String maxOccurs) {

		IXml elem;

		elem = (seq == null) ? schema.addChildElement("xsd:element") : seq.addChildElement("xsd:element");
		
		elem.setAttribute("name", elementName);

		if (minOccurs != null)
			elem.setAttribute("minOccurs", minOccurs);
		if (maxOccurs != null)
			elem.setAttribute("maxOccurs", maxOccurs);

		IXml ct = elem.addChildElement("xsd:complexType");

		IXml sc = ct.addChildElement("xsd:simpleContent");
		IXml ext = sc.addChildElement("xsd:extension");
		ext.setAttribute("base","xsd:"+ type);
		// The returned cursor is the xsd:extension element, so addAttribute on it adds attributes
		// directly there rather than to a parent.
		SchemaCreatorComponent result = new SchemaCreatorComponent(this, ext);

		return result;
	}

    /** 
	 *@param name name to be used for element.
	 *@param type is the base type. This is texted prefixed with "xsd:"
	 *@param minOccurs minimum number of ocurrances of this element. 
	 *@param maxOccurs maximum number of ocurrances of this element. 
     */
	private SchemaCreatorComponent addElementToTarget(IXml x, String name, String type, String minOccurs, String maxOccurs)
	{
	    x.setAttribute("name", name);
	    x.setAttribute("type", "xsd:" + type);

	    if (minOccurs != null)
		x.setAttribute("minOccurs", minOccurs);
	    if (maxOccurs != null)
		x.setAttribute("maxOccurs", maxOccurs);

	    // The returned cursor is the element itself, not a sequence.
	    return new SchemaCreatorComponent(this, x);
	}
	
	/** 
	 *@param name name to be used for element.
	 *@param type is the base type. This is texted prefixed with "xsd:"
	 *@param minOccurs minimum number of ocurrances of this element. 
	 *@param maxOccurs maximum number of ocurrances of this element. 
     */
    public SchemaCreatorComponent addElement(String name, String type, String minOccurs, String maxOccurs) 
    {
		// A cursor is required here; there is no fallback to the schema root. Use
		// addTopLevelElement for global elements.
		IXml x = seq.addChildElement("xsd:element");

		return addElementToTarget(x, name, type, minOccurs, maxOccurs);
    }

    /**
	 *@param name name to be used for element.
	 *@param type is the base type. This is texted prefixed with "xsd:"
	 *@param minOccurs minimum number of ocurrances of this element. 
	 *@param maxOccurs maximum number of ocurrances of this element. 
     */
    public SchemaCreatorComponent addTopLevelElement(String name, String type, String minOccurs, String maxOccurs) {
		IXml x = schema.addChildElement("xsd:element");
	
		return addElementToTarget(x, name, type, minOccurs, maxOccurs);
    }

	/**
	 *@param text is the text of the annotation. 
     */
    public void addAnnotation(String text) {
		// With no cursor the annotation is added at the schema root.
		IXml x = (seq != null) ? seq : schema;
		x.addChildElement("xsd:annotation").addChildWithText("xsd:documentation", text);
		
    }

	/** 
	 *@param name name to be used for element.
	 *@param type is the base type. This is texted prefixed with "xsd:"
	 *@param minOccurs minimum number of ocurrances of this element. 
	 *@param maxOccurs maximum number of ocurrances of this element. 
     */
	private SchemaCreatorComponent addElementWithRestrictionsToTarget(IXml x, String name, String type, String minOccurs, String maxOccurs) {
		x.setAttribute("name", name);


		if (minOccurs != null)
			x.setAttribute("minOccurs", minOccurs);
		if (maxOccurs != null)
			x.setAttribute("maxOccurs", maxOccurs);


		IXml r = x.addChildElement("xsd:simpleType");
		
		r = r.addChildElement("xsd:restriction");
		r.setAttribute("base", "xsd:"+type);
		// The returned cursor is the xsd:restriction, which is where addEnumerations and
		// setMaxLength expect to add their facets.
		return new SchemaCreatorComponent(this, r);
	}
		

	/** 
	 *@param name name to be used for element.
	 *@param type is the base type. This is texted prefixed with "xsd:"
	 *@param minOccurs minimum number of ocurrances of this element. 
	 *@param maxOccurs maximum number of ocurrances of this element. 
     */
	public SchemaCreatorComponent addElementWithRestrictions(String name, String type, String minOccurs, String maxOccurs) 
	{
		IXml x = seq.addChildElement("xsd:element");

		return addElementWithRestrictionsToTarget(x, name, type, minOccurs, maxOccurs);
	}

	/** 
	 *@param name name to be used for element.
	 *@param type is the base type. This is texted prefixed with "xsd:"
	 *@param minOccurs minimum number of ocurrances of this element. 
	 *@param maxOccurs maximum number of ocurrances of this element. 
     */
	public SchemaCreatorComponent addTopLevelElementWithRestrictions(String name, String type, String minOccurs, String maxOccurs) 
	{
		IXml x = schema.addChildElement("xsd:element");

		return addElementWithRestrictionsToTarget(x, name, type, minOccurs, maxOccurs);
	}

	/**
	 *@param enumerations an array of string enumerations
     */
	public void addEnumerations(String[] enumerations) {

		int i;

		// One xsd:enumeration per array entry, in array order; an empty array adds nothing.
		for (i=0; i < enumerations.length; i++) {
			seq.addChildElement("xsd:enumeration").setAttribute("value", enumerations[i]);
		}

	}
	/**
	 *@param value value for maxLength
     */
	public void setMaxLength(String value) {

		seq.addChildElement("xsd:maxLength").setAttribute("value", value);
	}
	/**
	 *Create an element using a ref attribute.
	 *@param name name to be used for ref local tag.
	 *@param minOccurs minimum number of ocurrances of this element. 
	 *@param maxOccurs maximum number of ocurrances of this element. 
	 */
	public void addReferenceToElement(String name, String minOccurs, String maxOccurs) {
		IXml x = seq.addChildElement("xsd:element");

		x.setAttribute("ref", namespacePrefix + name);
		// Both occurrence attributes are set unconditionally in this overload.
		x.setAttribute("minOccurs", minOccurs);
		x.setAttribute("maxOccurs", maxOccurs);
	}


	/**
	 *Create an element using a ref attribute.
	 *@param prefix namespace prefix. Set to null or "" if no xmlns is to be used.
	 *@param name name to be used for ref local tag.
	 *@param minOccurs minimum number of ocurrances of this element. 
	 *@param maxOccurs maximum number of ocurrances of this element. 
	 */
	public void addReferenceToElement(String prefix, String name, String minOccurs, String maxOccurs) {
		IXml x = seq.addChildElement("xsd:element");

		// A null or empty prefix leaves the ref unqualified; otherwise it is joined with ":".
		if (prefix!=null && prefix.length()>0) 
		    name = prefix+":"+name;
		x.setAttribute("ref", name);

		if (minOccurs != null)
			x.setAttribute("minOccurs", minOccurs);
		if (maxOccurs != null)
			x.setAttribute("maxOccurs", maxOccurs);
	}
	/**
	 *add a local string element.
     *@param elementName local tag of this element.
	 */
	public void addStringElement(String elementName) {
		addSimpleElement(elementName, "string");
	}
		
	/**
	 *add a local attribute of the given builtin type.
     *@param attributeName local tag of this attribute.
	 */
	public void addAttribute(String attributeName, String type) {
		// Attributes need an enclosing type, so a component without a cursor cannot take one.
		if (seq == null){
			throw new RuntimeException(Messages.getString("SchemaCreatorComponent.52"));
		}
		// An xsd:attribute must sit in the complexType after its sequence, so a sequence cursor
		// redirects to its parent. Any other cursor, such as an extension, receives the attribute
		// directly.
		IXml ct = "xsd:sequence".equals(seq.getName()) ? seq.getParentElement() : seq;
		IXml att = ct.addChildElement("xsd:attribute");
		att.setAttribute("name", attributeName);
		att.setAttribute("type", "xsd:"+type);
	}

	public String toString() {
		return schema.toString();
	}

}

/*
 * Presents an Element as a read-only DataDescription. Display name, element name, type name and
 * the simple-type flag all delegate to the wrapped element and its type. Child descriptions are
 * built by wrapping each child element of a complex type in a new adaptor. The methods that would
 * change children, tagged data or occurs either throw or do nothing.
 */
package com.valvatia.util.schema;

import com.valvatia.services.base.DataDescription;
import com.valvatia.services.base.DataDescriptions;
import com.valvatia.services.base.DefaultDataDescription;
import com.valvatia.services.base.TaggedData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ElementAdaptor extends DefaultDataDescription
            implements DataDescription {

	public ElementAdaptor(Element element) {
		if (element == null) {
			new RuntimeException("null pointer");
		}
		setElement(element);
	}

	private Element element;

	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public String getDisplayName() {
		return getElement().getElementName();
	}

	public void setDisplayName(String displayName) {
	}

	/**
	 * A simple type reports its own type name; any other type reports the fixed "XMLData".
	 */
	public String getDataType() {
		if (isSimpleType() == true) {
			return getTypeName();
		} else {
			return "XMLData";
		}
	}

	public DataDescription addDataDescriptionChild(DataDescription childDesc) {
		throw new RuntimeException("read only");
	}

	public void addStringDataDescriptionChild(String name, String displayName) {
		throw new RuntimeException("read only");
	}

	public void setChildDataDescriptions(DataDescriptions dataDescriptions) {
		throw new RuntimeException("read only");
	}

	/**
	 * New adaptors are built on every call. For example, a complex type with particles for <a> and
	 * <b> gives two adaptors in that order, and a non-complex type gives an empty array.
	 */
	public DataDescription [] getChildDataDescriptions() {
		List list;
		Type type = type();
		if (type instanceof ComplexType) {
			list = ((ComplexType)type).getChildElements();
		}
		else {
			list = new ArrayList();
		}
		Vector dds = new Vector();
		int count = list.size();
		for (int i=0; i<count; i++) {
			Object o = list.get(i);
			dds.addElement(new ElementAdaptor((Element)o));
		}
		return (DataDescription[])dds.toArray(new DataDescription[0]);
	}

	public TaggedData getTaggedData() {
		throw new RuntimeException("read only (through the api only)");
	}

	public String getOccurs() {
		throw new RuntimeException("read only");
	}

	public void setOccurs(String occurs) {
	}

	public boolean validate(TaggedData element) {
		return true;
	}

	public java.lang.String getElementName() {
		return getElement().getElementName();
	}

	public void setElementName(java.lang.String name) {
		getElement().setElementName(name);
	}

	public Type type() {
		return getElement().type();
	}

	public String getTypeName() {
		return type().getTypeName();
	}

	/**
	 * The Type object can be shared through the schema's named-type lookup, so renaming it here
	 * renames it for every element that uses it.
	 */
	public void setTypeName(String typeName) {
		type().setTypeName(typeName);
	}

	public boolean isDatatype() {
		return this.isSimpleType();
	}

	public boolean isSimpleType() {
		return type().isSimpleType();
	}

	public Schema getSchema() {
		return getElement().getSchema();
	}

	public boolean isElement() {
		return true;
	}

}

/*
 * Supplies the schema Element and Type views of a DataDescription from the abstract name, type and
 * child accessors. Each description serves as its own type, and it counts as simple when it has no
 * child descriptions.
 */
package com.valvatia.services.base;

import com.valvatia.util.schema.Schema;
import com.valvatia.util.schema.Type;

import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * 
 * Default implementation of the Type stuff.
 */
public abstract class DefaultDataDescription implements DataDescription {
	public List getChildElements() {
		throw new java.lang.RuntimeException("NYI21");
	}
	public java.util.List getChildElementNames() {
		throw new java.lang.RuntimeException("NYI1");
	}
	public java.util.Set getAttributes() {
		throw new java.lang.RuntimeException("NYI2");
	}
	public java.util.Set getAttributeNames() {
		throw new java.lang.RuntimeException("NYI22");
	}
	public com.valvatia.util.schema.Type type() {
		return this;
	}
	/**
	 * A simple description is named by its data type, such as String, and a complex one by its
	 * element name.
	 */
	public String getTypeName() {
		if (isSimpleType()) {
			return this.getDataType();
		} else {
			return this.getElementName();
		}
	}
	public void setTypeName(String typeName) {
		this.setElementName(typeName);
	}
	/**
	 * A null child array and an empty one both mean simple.
	 */
	public boolean isSimpleType() {
		DataDescription[] dds = getChildDataDescriptions();
		if (dds != null && dds.length > 0) {
			return false;
		} else {
			return true;
		}
	}
	public java.util.Vector children() {
		DataDescription[] dds = getChildDataDescriptions();
		int count = dds.length;
		Vector v = new Vector(count);
		for (int i = 0; i < count; i++) {
			v.addElement(dds[i]);
		}
		return v;
	}
	/**
	 * A null collection is ignored. Otherwise each entry is added in order through the
	 * collection's shared cursor, and this walk restarts that cursor.
	 */
	public void setChildDataDescriptions(DataDescriptions dataDescriptions) {
		if (dataDescriptions == null) {
			return;
		}
		for (DataDescription d = dataDescriptions.getFirstDescription();
				d != null;
				d = dataDescriptions.getNextDescription()) {
			addDataDescriptionChild(d);
		}
	}
	public String getDisplayName() {
		return this.getElementName();
	}
	public void setDisplayName(String displayName) {
		//does nothing
	}
	/**
	 * Compares only the last path segment of the element name with the element's tag.
	 * Schemas/Order accepts an element named Order, a name ending in a slash such as Orders/
	 * accepts nothing, and XMLData accepts any element; a null element always fails.
	 */
	public boolean validate(TaggedData element) {
		if (element != null) {
			String typePath = getElementName();
			int p = typePath.lastIndexOf("/");
			String type;
			if (p < 0) {
				type = typePath;
			}
			else {
				int length = typePath.length();
				if ((p+1) >= length) {
					return false;
				}
				type = typePath.substring(p + 1, length);
			}
			// XMLData matches anything for now
			if (type.equals("XMLData")) {
				return true;
			} else if (element.getElementName().equals(type)) {
				return true;
			}
		}
		return false;
	}
	public Schema getSchema() {
		return null;
	}
	public boolean isElement() {
		return true;
	}
	public java.util.List  getRepeatingChildElements() {
		return null;
	}
	
	public abstract String getElementName();
	public abstract void setElementName(String elementName);
	public abstract String getDataType();
	public abstract DataDescription addDataDescriptionChild(DataDescription childDesc);
	public abstract void addStringDataDescriptionChild(String tagname, String displayName);
	public abstract DataDescription[] getChildDataDescriptions();
	public abstract TaggedData getTaggedData();
	public abstract String getOccurs();
	public abstract void setOccurs(String occurs);
}

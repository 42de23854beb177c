/*
 * Placeholder element accessors: every getter returns null except getAttributes, which always
 * throws, and setElementName ignores its argument.
 */
package com.valvatia.util.schema;

import java.util.List;
import java.util.Set;

public class DefaultElement {
	public java.util.Set getAttributes() {
		throw new RuntimeException("NYI10");
	}

	public String getElementName() {
		return null;
	}

	public void setElementName(String name) {
	}

	public Type type() {
		return null;
	}

	public Schema getSchema() {
		return null;
	}

	public String getMaxOccurs() {
		return null;
	}

	public List getChildElements() {
		return null;
	}

	public List getRepeatingChildElements() {
		return null;
	}
}

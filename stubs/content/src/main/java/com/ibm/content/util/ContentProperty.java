// Stand-in for the content repository API: a property of an item type (see ContentType).
package com.ibm.content.util;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.Collections;
import java.util.List;

class ContentProperty implements Property {
	private final String name;
	private final Type type;
	private final boolean many;
	private final boolean containment;
	private final Class containingClass;

	ContentProperty(String name, Type type, boolean many, boolean containment, Class containingClass) {
		this.name = name;
		this.type = type;
		this.many = many;
		this.containment = containment;
		this.containingClass = containingClass;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public boolean isMany() {
		return many;
	}

	public boolean isContainment() {
		return containment;
	}

	public Type getContainingType() {
		return TypeRegistry.getInstance().getType(containingClass);
	}

	/**
	 * Always null in this stub, even for boolean, int, long and float properties, whereas SDO
	 * gives an unset property of a primitive type its Java default (false or zero).
	 */
	public Object getDefault() {
		return null;
	}

	public boolean isReadOnly() {
		return false;
	}

	public Property getOpposite() {
		return null;
	}

	public List getAliasNames() {
		return Collections.emptyList();
	}

	public boolean isNullable() {
		return true;
	}

	public boolean isOpenContent() {
		return false;
	}

	public List getInstanceProperties() {
		return Collections.emptyList();
	}

	public Object get(Property property) {
		return null;
	}

	public String toString() {
		return name;
	}
}

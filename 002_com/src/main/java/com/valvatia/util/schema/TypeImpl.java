package com.valvatia.util.schema;

/**
 * Superclass for all schema types: ComplexType, SimpleType, etc
 *
 */
public abstract class TypeImpl extends Node implements Type {
	protected String name;
	
	public TypeImpl(Node root, Node parent) {
		super(root, parent);
	}
	
	public boolean isSimpleType() {
		return false;
	}
	
	/**
	 * Never returns null. A type whose name was never set, or was set to null, reports the fixed
	 * anonymous marker instead.
	 */
	public String getTypeName() {
		if (name == null) {
			// anonymous types have no name of their own
			return "#ANON";
		} else {
			return name;
		}
	}
	
	public void setTypeName(String name){
		this.name = name;
	}
}

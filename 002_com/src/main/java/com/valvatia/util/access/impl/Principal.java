/*
 * Holds a principal's name, an optional display name and a backing object. The name is fixed by
 * the constructor, while the display name and backing object can be changed later through setters.
 */
package com.valvatia.util.access.impl;

public class Principal implements com.valvatia.util.access.Principal {
	
	private String name = null;
	
	private String displayName = null;
	
	private Object backingObject = null;
	
	public Principal(String name, Object backingObject){
		this.name = name;
		this.backingObject = backingObject;
	}

	public Principal(String name){
		this(name, null);
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public void setDisplayName(String displayName){ this.displayName = displayName; }

	public String getName(){ return this.name; }
	
	/**
	 * The display name comes first and stays null until setDisplayName is called, giving for
	 * example "null : admin".
	 */
	public String toString(){
		return displayName + " : " + name;
	}

	public Object getBackingObject() {
		return backingObject;
	}
	
	public void setBackingObject(Object backingObject){
		this.backingObject = backingObject;
	}
	
}

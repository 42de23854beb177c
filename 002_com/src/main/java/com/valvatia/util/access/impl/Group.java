/*
 * Group principal made of a name and an optional backing object; all of its behaviour is inherited
 * from Principal.
 */
package com.valvatia.util.access.impl;

public class Group extends Principal implements com.valvatia.util.access.Group{

	public Group(String name) {
		this(name, null);
	}

	public Group(String name, Object backingObject) {
		super(name, backingObject);
	}

}

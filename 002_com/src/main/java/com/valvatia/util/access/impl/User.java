/*
 * User principal made of a name and an optional backing object; all of its behaviour is inherited
 * from Principal.
 */
package com.valvatia.util.access.impl;

public class User extends Principal implements com.valvatia.util.access.User {
	
	public User(String name) {
		this(name, null);
	}

	public User(String name, Object backingObject) {
		super(name, backingObject);
	}

}

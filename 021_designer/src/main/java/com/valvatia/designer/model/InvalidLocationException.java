/*
 * Reports an unusable model location, keeping the location string given.
 */
package com.valvatia.designer.model;

public class InvalidLocationException extends ModelException {
	public final String location;
	InvalidLocationException(String l) {
		location = l;
	}
}

/*
 * Signals failed model creation; a cause is kept in the public throwable field.
 */
package com.valvatia.designer.model;

public class CouldNotCreateException extends ModelException {
	public Throwable throwable = null;
	CouldNotCreateException() { throwable = null;}
	CouldNotCreateException(String msg) {super(msg);}
	CouldNotCreateException(Throwable t) {throwable = t;}
}

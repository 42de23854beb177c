package com.valvatia.designer.model;

/**
 * Wraps any other failure of a model operation (open, save, generate); throwable is the failure.
 */
public class GeneralException extends ModelException {

	public Throwable throwable;

	public GeneralException(Throwable t) {
		super(t == null ? null : t.toString());
		throwable = t;
		initCause(t);
	}
}

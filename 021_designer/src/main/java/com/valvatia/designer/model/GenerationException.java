/*
 * Wraps any failure raised while generating a model.
 */
package com.valvatia.designer.model;

public class GenerationException extends GeneralException {
	GenerationException(Throwable t) {super(t);}
}

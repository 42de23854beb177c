/*
 * Thrown when a model file to be opened does not exist.
 */
package com.valvatia.designer.model;

public class DoesNotExistException extends ModelException {}

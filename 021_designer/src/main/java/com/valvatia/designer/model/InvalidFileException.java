/*
 * Thrown when a model file to be opened is empty.
 */
package com.valvatia.designer.model;

public class InvalidFileException extends ModelException {
}

/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.valvatia.designer.eclipse.editors;

public class ModelPropertyPage {
}

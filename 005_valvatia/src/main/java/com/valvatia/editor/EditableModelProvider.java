/*
 * Declares a one-method contract for any object that can hand out an EditableModel.
 */
package com.valvatia.editor;

public interface EditableModelProvider {
	public EditableModel getEditableModel();
}

package com.valvatia.designer.builders;

/**
 * Event passed to BuilderCallEditorActionListener callbacks.
 */
public class BuilderCallEditorActionEvent {

}

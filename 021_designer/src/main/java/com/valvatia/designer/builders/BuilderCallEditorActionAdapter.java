/*
 * Empty listener callbacks, so subclasses override only the ones they need.
 */
package com.valvatia.designer.builders;

public class BuilderCallEditorActionAdapter implements BuilderCallEditorActionListener {
	public void editorApplied(BuilderCallEditorActionEvent event){}
	public void editorClosed(BuilderCallEditorActionEvent event){}
}

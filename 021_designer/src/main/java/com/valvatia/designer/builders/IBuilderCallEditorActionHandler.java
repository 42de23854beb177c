package com.valvatia.designer.builders;

/**
 * An IBuilderCallEditorActionHandler takes care of handling action that need
 * to occur in a BuilderCallEditor.
 */
public interface IBuilderCallEditorActionHandler {
	/**
	 * Takes no arguments, so any state the action needs must be held by the handler.
	 */
	public void actionPerformed();
}

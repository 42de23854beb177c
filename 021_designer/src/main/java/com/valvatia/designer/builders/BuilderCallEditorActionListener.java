/*
 * Callback contract for the applied and closed broadcasts of BuilderCallEditorEventHandler.
 */
package com.valvatia.designer.builders;

import java.util.EventListener;

public interface BuilderCallEditorActionListener extends EventListener{
    public void editorApplied(BuilderCallEditorActionEvent event);
    public void editorClosed(BuilderCallEditorActionEvent event);
}

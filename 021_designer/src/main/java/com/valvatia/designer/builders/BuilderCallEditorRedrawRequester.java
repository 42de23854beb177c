/*
 * Lets a redraw listener register with whatever asks for editor redraws.
 */
package com.valvatia.designer.builders;

public interface BuilderCallEditorRedrawRequester{
    public void addBuilderCallEditorRedrawListener(BuilderCallEditorRedrawListener listener);
}

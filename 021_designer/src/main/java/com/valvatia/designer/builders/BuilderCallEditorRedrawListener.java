/*
 * Callback receiving an event that names the kind of redraw wanted.
 */
package com.valvatia.designer.builders;

import java.util.EventListener;

public interface BuilderCallEditorRedrawListener extends EventListener {
    public void redrawEditor(BuilderCallEditorRedrawEvent event);
}

/*
 * Abstract EditorFactory subtype that declares no members of its own.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.editor.EditorFactory;

public abstract class WidgetFactory extends EditorFactory 
{
}

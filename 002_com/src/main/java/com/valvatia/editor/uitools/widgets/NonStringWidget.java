package com.valvatia.editor.uitools.widgets;

/**
 * A widget whose value is an object (such as XML) rather than a string.
 */
public interface NonStringWidget extends Widget
{
	public Object getValue();

	public void setValue(Object value);
}

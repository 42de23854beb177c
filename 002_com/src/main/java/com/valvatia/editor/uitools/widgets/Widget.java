/*
 * Declares what a widget offers beyond Editor: its value as a string, a WidgetContext, a default
 * size, and action listener registration.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.editor.Editor;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.EventListener;

public interface Widget extends Editor
{
	public String getStringData();

	public void setStringData(String s);
	
    public void setContext(WidgetContext context);

	public WidgetContext getContext();
	
	public Dimension getDefaultSize();
	
	public void addActionListener(ActionListener listener);

    public void removeActionListener(ActionListener listener);

	/**
	 * Has the same signature as JComponent.getListeners, so a Swing component that implements
	 * Widget inherits this method.
	 */
	public <T extends EventListener> T[] getListeners(Class<T> listenerType);

}

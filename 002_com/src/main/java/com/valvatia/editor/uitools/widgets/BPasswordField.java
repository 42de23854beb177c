/*
 * Password input widget that works only after setContext has run initialize. That step makes Enter
 * act as Tab, so focus moves to the next field, and sets the sizes. Text goes in through
 * setStringData, either directly or from the "data" argument when WidgetUtil.setArgument does not
 * handle it.
 */
package com.valvatia.editor.uitools.widgets;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;

public class BPasswordField extends JPasswordField implements Widget
{
    protected WidgetContext context = null;


    /**
     * Constructor
     */
    public BPasswordField()
    {
	super();
    }


    /**
     * initialize runs only from here, so the Enter handling and the sizes apply only once a
     * context has been set.
     */
    public void setContext(WidgetContext context)
    {
	this.context = context;
	initialize();
    }


    public WidgetContext getContext()
    {
	return context;
    }


    protected void initialize()
    {
	addKeyListener
	(
	    new KeyAdapter()
	    {
		public void keyPressed(KeyEvent event)
		{
		    if (event.getKeyCode() == KeyEvent.VK_ENTER)
		    {
			// On enter, re-dispatch the event as a TAB
			// so that focus moves to the next field.
			event.setKeyCode(KeyEvent.VK_TAB);
			((BPasswordField)event.getSource()).processKeyEvent(event); 
		    }
		}
	    }
	);
	
	setMinimumSize(new Dimension(100, 25));
	setPreferredSize(getDefaultSize());
    }

     
    public void setStringData(String value)
    {
 	setText(value);
	
	// Reset starting point in field to beginning
	setCaretPosition(0);
    }


    public String getStringData()
    {
        return getText();
    }


    public void setArgument(String name, Object value)
    {
	if (WidgetUtil.setArgument(this, name, value))
	    return;

	if (name.equalsIgnoreCase("data"))
	{
	    // The value must be a String; any other type fails the cast.
	    setStringData((String)value);
    	}
    }


    public Dimension getDefaultSize()
    {
	return new Dimension(500, 25);
    }
}

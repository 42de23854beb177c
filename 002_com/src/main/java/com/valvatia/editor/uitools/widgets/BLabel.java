package com.valvatia.editor.uitools.widgets;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/**
 * The BLabel is a wrapper for JLabel, with one additional function:
 *  - The initial label text will persist if no "data" argument is provided by a
 * user.  In other words, the text will not disappear if you try to set it to a
 * Dataset column initially.
 */
public class BLabel extends JLabel implements Widget
{
    protected WidgetContext context = null;
    private String savedText = null;


    public BLabel()
    {
	super();
    }

    
    public void setContext(WidgetContext context)
    {
	this.context = context;
	initialize();
    }


    protected void initialize()
    {
	setPreferredSize(new Dimension(300, 25));
    }


    public WidgetContext getContext()
    {
	return context;
    }


    public void setStringData(String value)
    {
	// Remembering the data text makes a later "label" argument leave this text in place.
	savedText = value;
	setText(value);
    }


    public String getStringData()
    {
	return getText();
    }


    public void setArgument(String name, Object value)
    {
	// Generic arguments handled by WidgetUtil end here, so "label" is only looked at if WidgetUtil
	// did not take it.
	if (WidgetUtil.setArgument(this, name, value))
	    return;

	// The "label" text applies only while no data has been set; once setStringData has run, the
	// data text wins.
	if (name.equalsIgnoreCase("label") && savedText == null)
	    setText(value.toString());
    }


    public Dimension getDefaultSize()
    {
	return new Dimension(100, 25);
    }


    public void addActionListener(ActionListener l) 
    {
    }


    public void removeActionListener(ActionListener l) 
    {
    }
    

}

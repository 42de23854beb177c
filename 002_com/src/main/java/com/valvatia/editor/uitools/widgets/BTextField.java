/*
 * Single-line text widget whose content passes through a FilterDocument whose filter can be set
 * from page XML, and whose Enter key press is re-sent as Tab. setContext stores the context and
 * runs initialize, so the key handling, sizes and document exist only after it.
 */
package com.valvatia.editor.uitools.widgets;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class BTextField
extends JTextField
implements Widget
{


    protected WidgetContext context;

    protected FilterDocument filter = new FilterDocument();

    /**
     *     Set the context information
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

    /**
     * Initialize
     */
    protected void initialize()
    {
        // Treat Enter as Tab
        addKeyListener (new KeyAdapter ()
			{
			    public void keyPressed (KeyEvent event)
				{
				    if (event.getKeyCode () == KeyEvent.VK_ENTER) {
					// The same event is reprocessed with its key code changed to Tab.
					event.setKeyCode (KeyEvent.VK_TAB);
					((BTextField) event.getSource ()).processKeyEvent (event);
				    }
				}
			});

        this.setMinimumSize(new Dimension(100, 25));
        this.setPreferredSize(getDefaultSize());
        // Ensures a left margin of at least one pixel between the text and the border.
        if (getMargin().left < 1)
            getMargin().left = 1;
        // Replacing the document drops any text set earlier, so data has to be set after
        // initialize.
        this.setDocument (filter);


    }

    /**
     * Set the string representation
     */
    public void setStringData(String data)
    {
	setText(data);
	setCaretPosition(0);
    }

    /**
     * Get the string representation
     */
    public String getStringData()
    {
        return this.getText();
    }


    public void setArgument(String name, Object value)
    {
	// Arguments WidgetUtil reports as handled stop here; only the rest are checked for data and
	// filter.
	if (WidgetUtil.setArgument(this,name, value))
	    		return;
        if (name.equalsIgnoreCase("data"))
            setStringData((String)value);
	else if (name.equalsIgnoreCase("filter") && value != null)
	    filter.setFilter(value.toString());
    }


    /**
     * This method identifies the default size to use for the widget.
     *
     * @return A preferred (w,h) dimension for the widget.
     *
     */
    public Dimension getDefaultSize()
    {
	return new Dimension (500,25);
    }


}

/*
 * Wraps a JTextArea in a scroll pane as a widget whose string data is the area's text. Setup is
 * deferred: setContext stores the context and then runs initialize, which puts the area in the
 * viewport, sizes it and listens to its focus. When the area loses focus, focusLost reports it as
 * a focus-lost event on the scroll pane and as an action event to each listener added through
 * addActionListener.
 */
package com.valvatia.editor.uitools.widgets;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicBorders;

public class BTextArea
extends JScrollPane
implements Widget, FocusListener
{

    protected WidgetContext context;
    private JTextArea textarea;

    public BTextArea () {
	// The text area is only added to the viewport by initialize, so nothing shows until setContext
	// has been called.
	textarea = new JTextArea ();
    }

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
	  * Handle loss of focus and notify the action listeners
	  */

	 public void focusLost(FocusEvent e)
	 {
		 // The focus listener sits on the inner text area, so the received event names that area;
		 // a new event is raised with this scroll pane as its source.
		 FocusEvent event = new FocusEvent(this, FocusEvent.FOCUS_LOST);
		 this.processFocusEvent(event);

		 Iterator i = this.actionListeners.iterator();
		 while (i.hasNext())
		 {
			 ActionListener al = (ActionListener)i.next();
			 // Each listener gets an event with id 0 and no command string, carrying only this
			 // widget as its source.
			 al.actionPerformed(new ActionEvent(this, 0, null));
		 }
	 }

	 public void focusGained(FocusEvent e)
	 {
	 }

    protected void initialize()
    {
        this.setViewportView(textarea);
	this.setMinimumSize(new Dimension(100, 50));
	this.setPreferredSize(getDefaultSize());
	textarea.setTabSize(4);
	textarea.addFocusListener(this);
	this.setBorder(BasicBorders.getTextFieldBorder());
    }

    /**
     * Set the string representation
     */
    public void setStringData(String data)
    {
	textarea.setText (data);
	// Putting the caret at 0 after setText makes the view show the beginning of the loaded text.
	textarea.setCaretPosition(0);
    }

    /**
     * Get the string representation
     */
    public String getStringData()
    {
        return this.textarea.getText();
    }

    /**
     * This method identifies the default size to use for the widget.
     *
     * @return A preferred (w,h) dimension for the widget.
     *
     */
    public Dimension getDefaultSize()
    {
	return new Dimension (500, 100);
    }



    public void setArgument(String name, Object value)
    {
        // The WidgetUtil result is ignored here, so the names below are still checked after the
        // shared handling.
        WidgetUtil.setArgument(this, name, value);
	if (name.equalsIgnoreCase("rows"))
	    this.textarea.setRows(WidgetUtil.getInt(value));
	else if (name.equalsIgnoreCase("linewrap")) {
	    if ("true".equalsIgnoreCase(value.toString())) {
		this.textarea.setLineWrap(true);
		// Word-boundary wrapping is turned on only together with line wrapping; turning wrap off
		// leaves the word setting as it was.
		this.textarea.setWrapStyleWord(true);
	    } else this.textarea.setLineWrap(false);
	} else if (name.equalsIgnoreCase("data")) {
	    this.setStringData((String)value);
        }
	// Read-only is done by disabling the area and giving it label colours, so its text reads like
	// a label rather than greyed-out input.
	if (name.equalsIgnoreCase("isEditable")) {
            if ("true".equals(value.toString()))
            {
                textarea.setEnabled(true);
                textarea.setBackground(UIManager.getColor("TextArea.background"));
            }
            else
            {
                textarea.setEnabled(false);
                textarea.setBackground(UIManager.getColor("Label.background"));
                textarea.setDisabledTextColor(UIManager.getColor("Label.foreground"));
            }
        }
        else if (name.equals("foreground"))
            this.textarea.setForeground(WidgetUtil.getColor(value.toString()));
    }


    private java.util.List actionListeners = new java.util.ArrayList();
    static Class actionListenerClass = null;
    public void addActionListener(ActionListener l)
    {
        actionListeners.add(l);
    }

    public void removeActionListener(ActionListener l)
    {
        actionListeners.remove(l);
    }


    /**
     * Returns the registered action listeners for ActionListener,
     * otherwise the listeners known to the scroll pane.
     */
    public EventListener[] getListeners(Class listenerType){

        EventListener[] result = null;

        Class c;
        // The ActionListener class is looked up once and kept in a static field for later calls.
        if ((c = actionListenerClass) == null) {
            try {
                c = Class.forName("java.awt.event.ActionListener");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            actionListenerClass = c;
        }

        if (listenerType.equals(c))
        {
            // Array.newInstance makes an ActionListener[] of the right length, so toArray fills it
            // and the cast to EventListener[] holds.
            result = (EventListener[])Array.newInstance(listenerType, actionListeners.size());
            result = (EventListener[])actionListeners.toArray(result);
        }
        else
        {
            result = super.getListeners(listenerType);
        }

        return result;
    }

}

/*
 * JScrollPane counterpart of AbstractJPanelWidget, with the same context, sub-widget and argument
 * handling. It also keeps its own ActionListener list, as ActionProducingJPanel does. When focus
 * is lost, it dispatches a FOCUS_LOST event to its own focus listeners and then notifies every
 * action listener. getListeners exposes that list for ActionListener.class and defers to
 * JScrollPane for any other type.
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

public class AbstractJScrollPaneWidget
extends JScrollPane
implements Widget, FocusListener
{
    protected void initialize() { }

    public void setStringData(String stringData) {}
    public String getStringData() { return null; }

    public Dimension getDefaultSize() {
      return new Dimension(300,100);
    }

    protected void useArgument(String name, Object value) { }

    protected ArrayList subWidgets = null;

    /**
     * Duplicates are skipped. A child added after a context is set receives the current context
     * immediately.
     */
    protected void addSubWidget(Widget subWidget) {
        if ( !getSubWidgets().contains(subWidget) ) {
            subWidgets.add(subWidget);
            if ( context != null ) subWidget.setContext(context);
        }
    }

    protected void removeSubWidget(Widget subWidget) {
        getSubWidgets().remove(subWidget);
    }

    protected ArrayList getSubWidgets() {
        if (subWidgets == null) {
            subWidgets = new ArrayList();
        }
        return subWidgets;
    }

    protected WidgetContext context = null;

    /**
     * The context is stored before initialize runs so the hook sees it, and sub-widgets receive it
     * only after the parent has initialized.
     */
    public void setContext(WidgetContext ctx) {
        context = ctx;
        initialize();
        if ( subWidgets != null ) {
            for ( Iterator iter = subWidgets.iterator(); iter.hasNext(); ) {
                Widget widget = (Widget)(iter.next());
                widget.setContext(ctx);
            }
        }
    }

    public WidgetContext getContext() { return context; }

    /* ----------------------------------------------------------------- */
    /* ------------------------------------------------------*
     * focusLost
     *
     * Method on FocusListener realized here to fire the current
     * result before losing the value.
     */
    public void focusLost(FocusEvent fe) {
        // Re-dispatches a FOCUS_LOST event with this pane as its source to the pane's own focus
        // listeners, then fires the action event so that listeners can read the current value.
        processFocusEvent(new FocusEvent(this,FocusEvent.FOCUS_LOST));
        fireActionEvent();
    }

    public void focusGained(FocusEvent fe) {}

    /**
     * Listeners are called in the order they were added. Each one gets a new ActionEvent with this
     * pane as source, id 0 and a null command.
     */
    public void fireActionEvent() {
        Iterator i = actionListeners.iterator();
        while (i.hasNext()) {
            ActionListener al = (ActionListener)i.next();
            al.actionPerformed(new ActionEvent(this, 0, null));
        }
    }

    public void setArgument(String name, Object value) {
        if ( !WidgetUtil.setArgument(this, name, value) ) this.useArgument(name, value);
    }

    /**
     * The list allows duplicates, so a listener added twice is called twice, and each remove call
     * takes away only its first occurrence.
     */
    private List actionListeners = new ArrayList();

    public void addActionListener (ActionListener listener) { actionListeners.add(listener); }

    public void removeActionListener (ActionListener listener) { actionListeners.remove(listener); }

    /**
     * The ActionListener class is looked up once by name and cached in a static field. A failed
     * lookup is rethrown as NoClassDefFoundError.
     */
    public EventListener[] getListeners(Class listenerType) {
      EventListener[] result = null;

      Class c = actionListenerClass;
      if ( c == null ) {
          try {
              c = Class.forName("java.awt.event.ActionListener");
          } catch (ClassNotFoundException cnfe) {
              throw new NoClassDefFoundError(cnfe.getMessage());
          }
          actionListenerClass = c;
      }

      if ( listenerType.equals(c) ) {
          // Creating the array with listenerType gives a real ActionListener[] of the right size,
          // so toArray fills it and the caller can cast the result back.
          result = (EventListener[])Array.newInstance(listenerType, actionListeners.size());
          result = (EventListener[])actionListeners.toArray(result);
      }
      else {
          result = super.getListeners(listenerType);
      }
      return result;
    }
    static Class actionListenerClass;
}

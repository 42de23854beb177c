/*
 * Base JPanel that keeps its own ActionListener list and tells it when focus is lost, so the
 * widget's current value can be picked up. Listeners are registered with addActionListener and
 * removeActionListener and are notified through fireActionEvent, which subclasses may also call
 * directly. getListeners returns a copy of that list for ActionListener.class and defers to JPanel
 * for any other type.
 */
package com.valvatia.editor.uitools.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;

import javax.swing.JPanel;

public class ActionProducingJPanel
extends JPanel
implements FocusListener
{
    /* ------------------------------------------------------*
     * focusLost
     *
     * Method on FocusListener realized here to fire the current
     * result before losing the value.
     */
    public void focusLost(FocusEvent fe) {
        // Dispatches FOCUS_LOST to this panel's own focus listeners before the action listeners
        // run.
        processFocusEvent(new FocusEvent(this, FocusEvent.FOCUS_LOST));
        fireActionEvent();
    }

    public void focusGained(FocusEvent fe) {}

    /**
     * Each listener, in the order it was added, gets a new ActionEvent with this panel as source,
     * id 0 and a null command.
     */
    public void fireActionEvent() {
        Iterator i = actionListeners.iterator();
        while (i.hasNext()) {
            ActionListener al = (ActionListener)i.next();
            al.actionPerformed(new ActionEvent(this, 0, null));
        }
    }

    /**
     * The list allows duplicates, so a listener added twice is notified twice.
     */
    private ArrayList actionListeners = new ArrayList();

    public void addActionListener (ActionListener listener) {
        actionListeners.add(listener);
    }

    public void removeActionListener (ActionListener listener) {
        actionListeners.remove(listener);
    }

    /**
     * The class lookup is cached in the static field after the first call. For
     * ActionListener.class the result is a typed ActionListener[] copy that callers can cast back.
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

      if (listenerType.equals(c)) {
          result = (EventListener[]) Array.newInstance(listenerType, actionListeners.size());
          result = (EventListener[]) actionListeners.toArray(result);
      } else {
          result = super.getListeners(listenerType);
      }
      return result;
    }
    static Class actionListenerClass;
}

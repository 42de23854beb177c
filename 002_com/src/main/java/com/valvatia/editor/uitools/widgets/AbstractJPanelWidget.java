/*
 * Base Swing panel for editor widgets that holds a WidgetContext, passes it on to child widgets
 * and routes named arguments. setContext stores the context, runs the initialize hook, then hands
 * the same context to each registered sub-widget. addSubWidget gives the current context to
 * children added after that. An argument goes to WidgetUtil.setArgument first and reaches the
 * useArgument hook only when that call returns false.
 */
package com.valvatia.editor.uitools.widgets;

import java.awt.Dimension;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;

/* ------------------------------------------------------------------- */
// The following class is intended to be the UI base class for most Widgets
// used by the model editor. It implements the Widget interface.
/* ------------------------------------------------------------------- */
public class AbstractJPanelWidget
extends ActionProducingJPanel
implements Widget, FocusListener
{
    /* ----------------------------------------------------------------- */
    // Widget context assigned by the model editor.
    /* ----------------------------------------------------------------- */
    protected WidgetContext context = null;

    /**
     * Hook called by setContext after the context field is set, so an override can read the new
     * context.
     */
    protected void initialize() {
    }

    public void setStringData(String stringData) {
    }
    public String  getStringData() { 
        return null; 
    }

    public Dimension getDefaultSize() {
      return new Dimension(500,100);
    }

    /**
     * Created lazily by getSubWidgets and stays null until a sub-widget is added or the list is
     * requested.
     */
    protected ArrayList subWidgets = null;

    /**
     * A widget already in the list (by equals) is ignored. A child added after a context exists
     * gets that context at once; otherwise it gets one at the next setContext.
     */
    public void addSubWidget(Widget subWidget) {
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

    protected void useArgument(String name, Object value) { }

    /**
     * The parent's initialize runs before the children get the context, and a null context is
     * passed down unchanged.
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

    public void setArgument(String name, Object value) {
        if ( !WidgetUtil.setArgument(this, name, value) ) this.useArgument(name, value);
    }
}

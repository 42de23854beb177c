package com.valvatia.editor.uitools.widgets.events;

/** 
 * The argument that the builder should use to fetch the BuilderWidgetEventListener in the 
 * addCellEditNotificationEventListener() function */

public interface BuilderWidgetEventListener {
    public static final String BUILDER_WIDGET_EVENT_LISTENER_ARGUMENT = "builderWidgetEventListener";
    /**
     * The event arrives as Object; the listener must check its type before casting it.
     */
    public void notify(Object newEventObject);
}

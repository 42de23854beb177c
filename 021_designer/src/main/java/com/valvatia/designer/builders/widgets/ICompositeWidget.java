package com.valvatia.designer.builders.widgets;

import org.eclipse.swt.widgets.Control;

/**
 * Interface implemented by widgets that expose their container.
 */
public interface ICompositeWidget {

    /**
     * Returns the container holding the widget's controls, which may differ from getControl.
     */
    public Control getCompositeControl();
	
}

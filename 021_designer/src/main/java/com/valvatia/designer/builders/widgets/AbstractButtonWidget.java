/*
 * Base class for builder widgets backed by an SWT button. Subclasses supply the button, and every
 * selection becomes a CHANGED event sent to the widget's listeners.
 */
package com.valvatia.designer.builders.widgets;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractButtonWidget extends AbstractBuilderWidget implements SelectionListener {
	protected Button buttonControl;
	public void initializeWidget(BuilderWidgetContext context) {
		super.initializeWidget(context);
		// Runs after super.initializeWidget so the context is set, and before initControl so the
		// button exists when it is configured.
		buttonControl = createButtonControl(context.getParent());
		initControl();
	}

	protected abstract Button createButtonControl(Composite parent);

	public Control getControl() {
		return buttonControl;
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// Default selection is handled like a normal one, so either kind produces exactly one
		// CHANGED event.
		widgetSelected(e);
	}

	public void widgetSelected(SelectionEvent e) {
		BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED);
		notifyAllListeners(widgetEvent);
	}

}

/*
 * Callback through which listeners receive BuilderWidgetChangedEvent notifications from builder
 * widgets.
 */
package com.valvatia.designer.builders.widgets;

import java.util.EventListener;

public interface BuilderWidgetChangedListener extends EventListener {
	public void builderWidgetChanged(BuilderWidgetChangedEvent event);

}

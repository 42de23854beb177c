/*
 * Registers each widget with the shared WidgetUpdateManager on initialization and removes it when
 * its editor closes. Subclasses supply reinitializeData to reload their data.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.BuilderCallEditorActionEvent;
import com.valvatia.designer.builders.WidgetUpdateManager;

public abstract class AbstractUpdateableBuilderWidget extends AbstractBuilderWidget implements IUpdateableWidget {

	public void initializeWidget(BuilderWidgetContext context) {
		super.initializeWidget(context);
		WidgetUpdateManager.getInstance().addWidget(this);
	}

	public void editorClosed(BuilderCallEditorActionEvent event) {
		super.editorClosed(event);
		WidgetUpdateManager.getInstance().removeWidget(this);
	}
	
	public abstract void reinitializeData();
	
}

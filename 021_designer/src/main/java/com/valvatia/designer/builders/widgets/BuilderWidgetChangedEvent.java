/*
 * Pairs the widget that raised a change with a type code: CHANGED (0) or CHANGING (1).
 */
package com.valvatia.designer.builders.widgets;

public class BuilderWidgetChangedEvent {


	public static final int CHANGED = 0;
	
	public static final int CHANGING = 1;
	
	public IBuilderWidget widget;
	
	public int type;
	
	public BuilderWidgetChangedEvent(IBuilderWidget widget, int type) {
		this.widget = widget;
		this.type = type;
	}
}

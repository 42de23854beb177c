/*
 * Keeps one shared list of widgets that can refresh their data, and asks those tied to a given
 * model context to reinitialize. getInstance creates the single instance on first use, and that
 * constructor creates the list. updateWidgets also prunes widgets whose controls have been
 * disposed.
 */
package com.valvatia.designer.builders;

import com.valvatia.designer.builders.widgets.IBuilderWidget;
import com.valvatia.designer.builders.widgets.IUpdateableWidget;
import com.valvatia.designer.model.ModelContext;

import java.util.Iterator;
import java.util.Vector;

public class WidgetUpdateManager {
	private static WidgetUpdateManager singleton;
	/**
	 * Static, yet created in the private constructor, so it exists only once getInstance has been
	 * called.
	 */
	private static Vector widgets;

	private WidgetUpdateManager() {
		widgets = new Vector();
	}

	public static WidgetUpdateManager getInstance() {
		if (singleton == null) {
			singleton = new WidgetUpdateManager();
		}
		return singleton;
	}

	public void addWidget(IBuilderWidget widget) {
		// Widgets that do not implement IUpdateableWidget are ignored without error.
		if (widget instanceof IUpdateableWidget) {
			widgets.add(widget);
		}
	}

	public void removeWidget(IBuilderWidget widget) {
		// Removing a widget that was never added leaves the list unchanged.
		widgets.remove(widget);
	}

	public void updateWidgets(ModelContext modelContext) {
		Iterator i = widgets.iterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (o instanceof IBuilderWidget) {
				IBuilderWidget builderWidget = (IBuilderWidget)o;
				// Removal goes through the iterator, so the list is not modified behind it during
				// the loop.
				if (builderWidget.getControl().isDisposed()) {
					//Drop widgets whose control has been disposed and go on with the rest.
					i.remove();
					continue;
				}
				if (!(builderWidget instanceof IUpdateableWidget)) continue;
				// Compares by identity, so only widgets created for this exact ModelContext object
				// are refreshed.
				if (builderWidget.getContext().getModelContext() != modelContext) continue;
				((IUpdateableWidget) o).reinitializeData();
			}
		}
	}

}

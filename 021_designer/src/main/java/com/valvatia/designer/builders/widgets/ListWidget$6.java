package com.valvatia.designer.builders.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ListWidget$6 extends SelectionAdapter {
	private final ListWidget.TableMouseHandler mouseHandler;
	ListWidget$6(ListWidget.TableMouseHandler mouseHandler) {
		this.mouseHandler = mouseHandler;
	}
	/**
	 * Stops in-cell editing before inserting at the saved action row, then rebuilds the items and
	 * notifies listeners with a type 0 event.
	 */
	public void widgetSelected(SelectionEvent e) {
		mouseHandler.listWidget.stopEditing();
		mouseHandler.listWidget.dataModel.insertRow(mouseHandler.listWidget.saveActionRow);
		mouseHandler.listWidget.updateItems(true);
		mouseHandler.listWidget.notifyAllListeners(new BuilderWidgetChangedEvent(mouseHandler.listWidget, 0));
	}
}

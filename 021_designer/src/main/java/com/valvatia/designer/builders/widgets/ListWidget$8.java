package com.valvatia.designer.builders.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ListWidget$8 extends SelectionAdapter {
	private final ListWidget.TableMouseHandler mouseHandler;
	ListWidget$8(ListWidget.TableMouseHandler mouseHandler) {
		this.mouseHandler = mouseHandler;
	}
	/**
	 * Stops in-cell editing before clearing all rows, then rebuilds the items and notifies
	 * listeners with a type 0 event.
	 */
	public void widgetSelected(SelectionEvent e) {
		mouseHandler.listWidget.stopEditing();
		mouseHandler.listWidget.dataModel.deleteAllRows();
		mouseHandler.listWidget.updateItems(true);
		mouseHandler.listWidget.notifyAllListeners(new BuilderWidgetChangedEvent(mouseHandler.listWidget, 0));
	}
}

package com.valvatia.designer.builders.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Commits editing on the Enter and ESC keys.
 */
class ListWidget$5 extends KeyAdapter {
	private final IBuilderWidget subWidget;
	private final int row;
	private final ListWidget listWidget;
	private final int column;
	ListWidget$5(ListWidget listWidget, IBuilderWidget subWidget, int row, int column) {
		this.listWidget = listWidget;
		this.subWidget = subWidget;
		this.row = row;
		this.column = column;
	}
	
    /**
     * ESC takes exactly the same commitEditing call as Enter. There is no separate cancel branch
     * here.
     */
    public void keyPressed(KeyEvent e) {
    	if( e.character==SWT.CR ) {
    		listWidget.commitEditing(subWidget, row, column, false); }
    	else if( e.character==SWT.ESC ) {
			listWidget.commitEditing(subWidget, row, column, false);
    	}
    }
}

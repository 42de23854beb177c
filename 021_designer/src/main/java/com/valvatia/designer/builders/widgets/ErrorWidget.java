/*
 * Shows a message given to the constructor as red text in a label that is created in
 * initializeWidget under the context's parent. getData returns the label's text and getControl
 * returns the label, so both need initializeWidget to have run first.
 */
package com.valvatia.designer.builders.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class ErrorWidget extends AbstractBuilderWidget {

	private Label label;
	private String message = Messages.getString("ErrorWidgetError_creating_widget._1");

	public ErrorWidget(String message) {
		this.message = message;
	}

	/* 
	 * @see com.valvatia.designer.builders.widgets.IBuilderWidget#initializeWidget(com.valvatia.designer.builders.widgets.BuilderWidgetContext)
	 */
	public void initializeWidget(BuilderWidgetContext theContext) {
		super.initializeWidget(theContext);
		// The base class is initialized first, so the context is set up before the label is
		// parented to it.
		label = new Label(theContext.getParent(), 328);
		label.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		label.setText(message);
	}

	/* 
	 * @see com.valvatia.designer.builders.widgets.IBuilderWidget#getData()
	 */
	public Object getData() {
		return label.getText();
	}

	/* 
	 * @see com.valvatia.designer.builders.widgets.IBuilderWidget#setData(java.lang.Object)
	 */
	public void setData(Object theData) {
		// This attaches the object to the label as SWT application data and leaves the shown text
		// alone, so getData still returns the message.
		label.setData(theData);
	}

	/* 
	 * @see com.valvatia.designer.builders.widgets.IBuilderWidget#getControl()
	 */
	public Control getControl() {
		return label;
	}

}

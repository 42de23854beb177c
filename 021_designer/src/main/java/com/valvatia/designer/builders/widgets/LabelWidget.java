/*
 * Shows read-only, wrapping text that is made to look like a label on the parent's background.
 * initializeWidget builds the Text on the context's parent, and setData and setArgument then
 * change its text or its foreground color.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.eclipse.actions.TextActionHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class LabelWidget extends AbstractBuilderWidget {

	private Text label;

	public void initializeWidget(BuilderWidgetContext context) {
		super.initializeWidget(context);
		// A non-editable multi-line Text with the parent's background color serves as the label.
		label = new Text(context.getParent(), SWT.MULTI | SWT.WRAP);
		label.setBackground(context.getParent().getBackground());
		label.setEditable(false);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// With SWT.WRAP, this preferred width of 500 pixels is where long text breaks onto new
		// lines.
		data.widthHint = 500;
		label.setLayoutData(data);
		// getInstance may return null, so the text is only registered when a handler exists.
		TextActionHandler tah = TextActionHandler.getInstance();
		if(tah != null) {
			tah.addText(label);
		}
		initControl();
	}

	public Object getData() {
		return label.getText();
	}

	public void setData(Object data) {
		// Null becomes an empty string and other objects are stored through toString, so getData
		// always returns a String.
		if (data == null) {
			label.setText("");
		} else if (data instanceof String) {
			label.setText((String) data);
		} else {
			label.setText(data.toString());
		}
	}

	public Control getControl() {
		return label;
	}
	
	public void setArgument(String name, String data) {

		if ("label".equalsIgnoreCase(name)) {

			setData(data);

		} else if ("foreground".equalsIgnoreCase(name)) {

			int iColor;
			// A missing or unknown color name falls back to black, and matching ignores case, so
			// "Red" selects SWT.COLOR_RED.
			if(data == null || data.length() == 0) {
				iColor = SWT.COLOR_BLACK;
			} else if("blue".equalsIgnoreCase(data)) {
				iColor = SWT.COLOR_BLUE;
			} else if("cyan".equalsIgnoreCase(data)) {
				iColor = SWT.COLOR_CYAN;
			} else if("gray".equalsIgnoreCase(data)) {
				iColor = SWT.COLOR_GRAY;
			} else if("green".equalsIgnoreCase(data)) {
				iColor = SWT.COLOR_GREEN;
			} else if("magenta".equalsIgnoreCase(data)) {
				iColor = SWT.COLOR_MAGENTA;
			} else if("red".equalsIgnoreCase(data)) {
				iColor = SWT.COLOR_RED;
			} else if("yellow".equalsIgnoreCase(data)) {
				iColor = SWT.COLOR_YELLOW;
			} else {
				// default to black
				iColor = SWT.COLOR_BLACK;
			}
			
			// System colors belong to the Display, so this widget does not dispose of them.
			Color c = label.getDisplay().getSystemColor(iColor);
			label.setForeground(c);

		}
	}
}

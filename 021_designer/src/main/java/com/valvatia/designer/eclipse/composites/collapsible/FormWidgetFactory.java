/*
 * Makes the labels, separators and composites of form sections, each under a given parent. Each
 * control gets the background colour that the constructor read once from its composite, so later
 * changes to that composite's colour do not reach controls created afterwards.
 */
package com.valvatia.designer.eclipse.composites.collapsible;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Creates the controls of form sections with the background of the form they sit in.
 */
public class FormWidgetFactory {

	private Color background;

	public FormWidgetFactory(Composite parent) {
		background = parent.getBackground();
	}

	public Composite createComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(background);
		return composite;
	}

	public Label createLabel(Composite parent, String text, int style) {
		Label label = new Label(parent, style);
		label.setBackground(background);
		// A null text leaves the label's text unset.
		if (text != null)
			label.setText(text);
		return label;
	}

	public Label createSeparator(Composite parent) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setBackground(background);
		return separator;
	}
}

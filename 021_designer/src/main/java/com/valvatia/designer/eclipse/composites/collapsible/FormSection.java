/*
 * Builds a titled form section once, when createControl runs. It makes a grid composite, then an
 * arrow toggle if the section is collapsable, a header label, an optional description and
 * separator, and finally the client that the subclass returns from createClient. The header text,
 * description, separator and collapsable settings are read only inside createControl, so they must
 * be set before it. The collapsed flag is shared by the toggle's listener, setCollapsed and
 * showClient. reflow applies that flag to the client and lays out the ancestors again.
 */
package com.valvatia.designer.eclipse.composites.collapsible;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A titled part of a form: a header (with an arrow that opens and closes the section when it is
 * collapsable), an optional description and separator, and the client area the subclass makes.
 */
public abstract class FormSection {

	private String headerText;
	private String description;
	private boolean addSeparator;
	private boolean collapsable;
	private boolean collapsed;

	private Composite control;
	private Composite client;
	private ToggleControl toggle;

	/**
	 * Makes the client area of the section.
	 */
	public abstract Composite createClient(Composite parent, FormWidgetFactory factory);

	public Composite createControl(Composite parent, FormWidgetFactory factory) {
		control = factory.createComposite(parent);
		// A collapsable section gets two columns so the toggle sits left of the header. span()
		// makes each later row cover every column.
		GridLayout layout = new GridLayout(collapsable ? 2 : 1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		control.setLayout(layout);
		if (collapsable) {
			toggle = new ToggleControl(control, SWT.NONE);
			// The toggle's selection means open, so it is always the inverse of collapsed.
			toggle.setSelection(!collapsed);
			toggle.setBackground(control.getBackground());
			toggle.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					collapsed = !toggle.getSelection();
					reflow();
				}
			});
		}
		Label header = factory.createLabel(control, headerText, SWT.NONE);
		header.setFont(org.eclipse.jface.resource.JFaceResources.getBannerFont());
		header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (description != null && description.length() > 0)
			span(factory.createLabel(control, description, SWT.WRAP));
		if (addSeparator)
			span(factory.createSeparator(control));
		client = createClient(control, factory);
		span(client);
		showClient();
		return control;
	}

	private void span(Control c) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = ((GridLayout) control.getLayout()).numColumns;
		c.setLayoutData(gd);
	}

	private void showClient() {
		client.setVisible(!collapsed);
		((GridData) client.getLayoutData()).exclude = collapsed;
	}

	/**
	 * Shows or hides the client after the section was opened or closed, and lays the form out
	 * again.
	 */
	protected void reflow() {
		if (control == null || control.isDisposed())
			return;
		showClient();
		// Lays out each ancestor from the section upward. The first ScrolledComposite met is laid
		// out too, and the walk stops there.
		for (Composite c = control; c != null; c = c.getParent()) {
			c.layout(true);
			if (c instanceof org.eclipse.swt.custom.ScrolledComposite)
				break;
		}
	}

	public Composite getControl() {
		return control;
	}

	public Composite getClient() {
		return client;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAddSeparator(boolean addSeparator) {
		this.addSeparator = addSeparator;
	}

	public void setCollapsable(boolean collapsable) {
		this.collapsable = collapsable;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		// Before createControl, toggle and client are null, so only the flag is stored;
		// createControl later picks it up.
		if (toggle != null && !toggle.isDisposed())
			toggle.setSelection(!collapsed);
		if (client != null && !client.isDisposed())
			reflow();
	}
}

/*
 * Builds a property page that reads and writes one project-level configuration property by name. A
 * three-column grid holds a label, a name field and a Get button on the first row, and a label, a
 * value field and a Set button on the second. Get copies the stored value into the value field,
 * and Set stores the value field's text under the name. Both handlers use the project adapted from
 * the page's element, which is looked up once when the contents are built.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.model.ConfigurationProperties;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class DebugPropertyPage extends PropertyPage {

	protected Control createContents(Composite parent) {

		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		// Captured by both listeners, so every Get and Set acts on the project resolved at this
		// moment.
		final IProject project = getProject();
		
		Label l = new Label(panel, SWT.LEFT);
		l.setText("Property:");
		final Text property = new Text(panel, SWT.BORDER);
		property.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		final Button getterButton = new Button(panel, SWT.PUSH);
		getterButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getterButton.setText(Messages.getString("DebugPropertyPage.Get_current_value")); //$NON-NLS-1$

		l = new Label(panel, SWT.LEFT);
		l.setText("Value:");
		final Text value = new Text(panel, SWT.BORDER);
		value.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final Button setterButton = new Button(panel, SWT.PUSH);
		setterButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setterButton.setText(Messages.getString("DebugPropertyPage.Set_new_value")); //$NON-NLS-1$
		
		getterButton.addSelectionListener(
			new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent ev) {}
				public void widgetSelected(SelectionEvent ev) {
					String n = property.getText();
					// An empty name does nothing, and the value field keeps whatever text it had.
					if (n == null || n.length() == 0)
						return;
					String v = ConfigurationProperties.getProjectProperty(project, n);
					// A property with no stored value is shown as an empty field.
					if (v == null)
						v = "";
					value.setText(v);
				}
			}
		);

		setterButton.addSelectionListener(
			new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent ev) {}
				public void widgetSelected(SelectionEvent ev) {
					String n = property.getText();
					if (n == null || n.length() == 0)
						return;
					String v = value.getText();
					if (v == null)
						v = "";
					ConfigurationProperties.setProjectProperty(project, n, v);
				}
			}
		);

		return panel;
	}

	private IProject getProject() {
	    // The IProject class is loaded by name on first use and cached in projectClass; the cast
	    // yields null if getAdapter returns null.
	    return (IProject) getElement().getAdapter(
	    	projectClass == null ?
	    			projectClass = loadClass("org.eclipse.core.resources.IProject") : projectClass);
	}
	
	static Class projectClass;
	
	/**
	 * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, keeping
	 * only its message, so callers need no throws clause.
	 */
	static Class loadClass(String className) {
	   try {
	     return Class.forName(className);
	   } catch (ClassNotFoundException e) {
	     throw new NoClassDefFoundError(e.getMessage());
	   }
	}

}

/*
 * Shows a single checkbox that decides whether the model launch runs with system tracing, stored
 * as the string "true" or "false" under ATTR_ENABLE_TRACING. initializeFrom sets both the box and
 * lastSelection, the box's listener refreshes the dialog only when the selection differs from
 * lastSelection, and performApply writes the box state back.
 */
package com.valvatia.designer.eclipse.launcher;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.launching.IModelLaunchConfigurationConstants;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ModelTracingTab extends AbstractLaunchConfigurationTab
		implements
			IModelLaunchConfigurationConstants {
	protected Button enableTracingCbx;
	private static final String THIS_TAB_NAME = Messages.getString("ModelTracingTab.Tracing"); //$NON-NLS-1$
	/** boolean used to capture last selection of the checkbox */
	boolean lastSelection = false;

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		GridLayout compLayout = new GridLayout();
		compLayout.numColumns = 2;
		compLayout.marginHeight = 10;
		compLayout.marginWidth = 10;
		comp.setLayout(compLayout);

		createVerticalSpacer(comp, 2);

		enableTracingCbx = new Button(comp, SWT.CHECK);
		// Comparing with lastSelection keeps a selection event that leaves the state unchanged
		// from triggering a dialog refresh.
		enableTracingCbx.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (lastSelection != enableTracingCbx.getSelection()) {
					updateLaunchConfigurationDialog();
				} // if
				lastSelection = enableTracingCbx.getSelection();
			}
		});

		// The checkbox has no text of its own; this label fills the second grid column and carries
		// its caption.
		final Label enableTracingLabel = new Label(comp, SWT.NULL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		enableTracingLabel.setLayoutData(gd);
		enableTracingLabel
				.setText(Messages.getString("ModelTracingTab.Run_with_system_tracing")); //$NON-NLS-1$

		DesignerContext.getInstance().setHelpIDForControl(comp, "launch_configuration"); //$NON-NLS-1$

	} // CreateControl()

	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(ATTR_ENABLE_TRACING, String.valueOf(false));
	} // setDefaults()
	/**
	 * Only a case-insensitive "true" checks the box; a missing attribute (""), a failed read or
	 * any other value such as "yes" leaves it unchecked. lastSelection is synced at the same time
	 * so the next user click is compared against the loaded state.
	 */
	public void initializeFrom(ILaunchConfiguration config) {
		String s = ""; //$NON-NLS-1$
		try {
			s = config.getAttribute(ATTR_ENABLE_TRACING, ""); //$NON-NLS-1$
		} catch (CoreException ce) {
			DesignerContext.getInstance().logInfo(
					Messages.getString("ModelTracingTab.exception_getting_config_attribute") + ATTR_ENABLE_TRACING, //$NON-NLS-1$
					ce);
		}
		if (s.equalsIgnoreCase("true")) { //$NON-NLS-1$
			lastSelection = true;
			enableTracingCbx.setSelection(true);
		} else {
			lastSelection = false;
			enableTracingCbx.setSelection(false);
		} // if, else
	} // initializeFrom()
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(ATTR_ENABLE_TRACING, (enableTracingCbx
				.getSelection() ? "true" : "false")); //$NON-NLS-1$ //$NON-NLS-2$
	} // performApply()
	public String getName() {
		return THIS_TAB_NAME;
	} // getName()
} // ModelTracingTab

/*
 * Builds the tabs of the model launch configuration dialog, in the order the array lists them.
 * Each createTabs call makes one new WizardData and hands it to both the main and server tabs so
 * they share entered values; the browser, tracing and standard common tabs follow.
 */
package com.valvatia.designer.eclipse.launcher;

import com.valvatia.designer.eclipse.wizards.WizardData;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * TabGroup class for WEBMODEL launch configuration type.
 * 
 * 
 */
public class ModelTabGroup
		extends
		org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog,
	 *      java.lang.String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		WizardData data = new WizardData();
		ILaunchConfigurationTab tabs[] = {
				new ModelMainTab(data),
				new ModelServerTab(data),
				new ModelBrowserTab(),
				new ModelTracingTab(),
				new CommonTab()};

		setTabs(tabs);
	} // createTabs

} // class ModelTabGroup

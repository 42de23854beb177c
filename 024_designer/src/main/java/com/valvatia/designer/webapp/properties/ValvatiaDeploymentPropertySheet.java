/*
 * Edits a project's stand-alone and portal configuration names through a DeploymentConfigPage, and
 * can schedule a deployment of whichever configurations changed. The sheet and the page share
 * values through a WizardData. createContents reads the current project properties into that data
 * and into the appConfig and pConfig fields. storeValues writes the data back to the project and
 * records the changed targets, and performOk asks the user before running them. createContents
 * must run before the other methods, since they use the page and project it sets up.
 */
package com.valvatia.designer.webapp.properties;

import com.valvatia.designer.eclipse.extensions.ResourceMarkers;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.wizards.project.DeploymentConfigPage;
import com.valvatia.designer.webapp.wizards.publish.DeploymentRunner;

import java.util.Objects;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class ValvatiaDeploymentPropertySheet extends PropertyPage {

	private WizardData data = new WizardData();
	private DeploymentConfigPage deployConfigPage;
	/**
	 * Values read when the page opened; storeValues compares against these and never updates them,
	 * so a value changed by Apply still counts as changed at OK.
	 */
	private String appConfig;
	private String pConfig;
	private IProject project;
    /**
     * Rebuilt by each storeValues call; doDeploy is true exactly when at least one target was
     * added.
     */
    private Vector targets = null;
    private boolean doDeploy = false;
	
	protected Control createContents(Composite parent) {
		project = (IProject)getElement();
		appConfig = ConfigurationProperties.getProjectProperty(project, "standAlone.config");
		data.addValue("standAlone.config", appConfig);
		pConfig = ConfigurationProperties.getProjectProperty(project, "portal.config");
		data.addValue("portal.config", pConfig);
		data.addValue("project.name", project.getName());
		// Gives the config page a reference back to this property sheet.
		data.addObject("propertyPage", this);
		deployConfigPage = new DeploymentConfigPage(data);
		return deployConfigPage.createContents(parent);
	}

	protected void performDefaults() {
		deployConfigPage.setDefaults();
	}

	protected void performApply() {
		if (deployConfigPage.validatePage())
			storeValues();
	}

	public boolean performOk() {
		if (deployConfigPage.validatePage())
		{
			storeValues();
			// Apply also stores values but never deploys; only OK with changed targets prompts for
			// a deployment.
			if (doDeploy)
			{
				if (MessageDialog.openQuestion(getShell(), Messages.getString("ValvatiaDeploymentPropertySheet.0"), Messages.getString("ValvatiaDeploymentPropertySheet.1"))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					doDeploy();
				}
			}
			return true;
		}
		return false;
	}
	
	private void storeValues()
	{
        targets = new Vector();
        // Reset first so targets from an earlier Apply are not deployed twice.
        doDeploy = false;
		String standAloneConfig = data.getValue("standAlone.config");
		ConfigurationProperties.setProjectProperty(project, "standAlone.config", standAloneConfig, false);
		String portalConfig = data.getValue("portal.config");
		ConfigurationProperties.setProjectProperty(project, "portal.config", portalConfig, false);
        // For example, if "a" was read at open and the field now holds "b", the target is added; a
        // field emptied to "" is not added unless the page reports the app config as edited.
        if ((!Objects.equals(standAloneConfig, appConfig) && !"".equals(standAloneConfig))|| deployConfigPage.getAppEdit())
        {
        	targets.add("standAloneConfig");
        	doDeploy = true;
        }
        if ((!Objects.equals(portalConfig, pConfig) && !"".equals(portalConfig))|| deployConfigPage.getPortalEdit())
        {
        	targets.add("portalConfig");
        	doDeploy = true;
        }
	}
	
	private void doDeploy()
	{
		// run deploy with the targets vector
		// get the resource markers for this project
		ResourceMarkers marker = new ResourceMarkers(project);
		marker.clearAllMarkers();
		// The runner takes the target names as a String array, in the order standAloneConfig, then
		// portalConfig.
		String[] antTargets = (String[])targets.toArray(new String[targets.size()]);
		DeploymentRunner deploymentRunner = new DeploymentRunner(antTargets, project);
		deploymentRunner.schedule(500L);
	}
		
	/**
	 * Disables the control and, recursively, every nested child; Text and Combo widgets also get
	 * their parent's background so they look inactive.
	 */
	protected void disableControl(Control control){
		Color bkgdColor = control.getParent().getBackground();
		if (control instanceof Composite){
			Control[] children = ((Composite)control).getChildren();
			for (int i = 0; i < children.length; i++){
				if(children[i] instanceof Composite){
					disableControl(children[i]);
				} else {
					children[i].setEnabled(false);
					if (children[i] instanceof Text  ||children[i] instanceof Combo ){
						children[i].setBackground(bkgdColor);
					}
				}
			}
			control.setEnabled(false);
		} else {
			control.setEnabled(false);
			if (control instanceof Text  ||control instanceof Combo ){
				control.setBackground(bkgdColor);
			}
		}
	}
}

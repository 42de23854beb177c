package com.valvatia.designer.webapp.dialogs;

import com.valvatia.designer.webapp.wizards.project.DeploymentUtils;

import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles OK and Cancel for the deployment configuration dialog. It validates the name, reports
 * any problem in an error box, and saves only a valid configuration.
 */
public class DeploymentConfigHandler implements DeploymentConfigDialog.Handler {
	Properties 	configProps;
	String 		configName;
	private Shell shell;

	public DeploymentConfigHandler() {
		super();
	}

	public void cancel() {
	}

	/**
	 * The inputs are stored first because validateConfig and saveConfig read them from fields. It
	 * returns false without saving when validation fails.
	 */
	public boolean ok(Shell shell, String configName, Properties configProps, boolean bEdit) {
		this.configProps = configProps;
		this.configName = configName;
		this.shell = shell;
		if (validateConfig(bEdit)) {
			saveConfig();
			return true;
		}
		else
			return false;
	}
	public String getConfigName(){
		return configName;
	}
	public Properties getConfigProperties(){
		return configProps;
	}
	private void saveConfig(){
		DeploymentUtils.saveConfig(configName, configProps);
	}
	/**
	 * Validates that the name is valid and, for a new configuration, that it
	 * doesn't conflict with an existing one.
	 */
	private boolean validateConfig(boolean bEdit) {
		boolean validConfig = true;

		// Make sure the name is good
		validConfig = DeploymentUtils.validateName(configName);
		
		if (!validConfig) {
			MessageDialog.openError(
				shell,
				Messages.getString("DeploymentConfigDialog.configNameTxt"),  //$NON-NLS-1$
				Messages.getString("DeploymentConfigDialog.InvalidName")); //$NON-NLS-1$ 
			return false;				
		}

		// Do we already have a config with this name?
		if (!bEdit) {
			validConfig = !DeploymentUtils.configExists(configName);
		}

		if (!validConfig) {

			// It already exists. Fail.
			MessageDialog.openError(
				shell,
				Messages.getString("DeploymentConfigDialog.configNameTxt"),  //$NON-NLS-1$
				Messages.getString("DeploymentConfigDialog.ConfigExisits")); //$NON-NLS-1$ 
			return false;				
		}

		return validConfig;
	}
}

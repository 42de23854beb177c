/*
 * Lets the user choose a Deployment or Development configuration. Each choice is enabled only when
 * LicenseUtils reports it as licensed for "Factory". Every entry into the panel re-runs the
 * license check, which enables or disables the checkboxes, auto-selects a choice when exactly one
 * is licensed, and enables Next only when at least one is. On exit the chosen type is stored in
 * the install.factoryType property; with no selection, the event action is set to 3. Building the
 * UI also records the install timestamp through SetupUtils.
 */
package com.valvatia.install.gui;

import com.valvatia.BSConfig;
import com.valvatia.install.SetupUtils;
import com.valvatia.install.util.MainFrame;
import com.valvatia.install.util.MultiLineLabel;
import com.valvatia.install.util.WizardPanel;
import com.valvatia.install.util.WizardPanelEvent;
import com.valvatia.webapp.util.LicenseUtils;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class InstallTypeSelection extends WizardPanel implements ActionListener {

	private static final String HELPFILE = new StringBuffer("install")
		.append(File.separator)
		.append("InstallTypeSelectionPanelHelp.htm")
		.toString();

	private transient Button helpButton;
	private transient MultiLineLabel instructions;

	private transient JPanel thePanel;
	private transient JButton reloadButton;

	private transient Checkbox developmentButton;
	private transient Checkbox deploymentButton;

	private transient CheckboxGroup cbg;

	public InstallTypeSelection() {
		setBanner("Configuration Type");
	}

	/**
	 * Builds the instructions and Help row, then the two choices, each with a read-only wrapped
	 * description three rows high.
	 */
	protected void createPanelUI(WizardPanelEvent event) {
		try {
			super.createPanelUI(event);

			getMainPanel().setLayout(new BorderLayout());
			setButtons(0);

			helpButton = new Button("Help");
			JPanel panel = new JPanel(new BorderLayout());

			String text =
				"Select the type of configuration you wish to perform.  Click 'Help' for detailed information.";
			instructions = new MultiLineLabel(text);
			panel.add(instructions, BorderLayout.CENTER);

			JPanel helpPanel = new JPanel();
			
			helpPanel.add(helpButton, BorderLayout.NORTH);
			helpPanel.setCursor(Cursor.getDefaultCursor());

			panel.add(helpPanel, BorderLayout.EAST);
			
			panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
			
			getMainPanel().add(panel, BorderLayout.NORTH);
			
			helpButton.addActionListener(this);

			thePanel = new JPanel(new BorderLayout());

			// Sharing one CheckboxGroup makes the two checkboxes behave as radio buttons, so at
			// most one is selected.
			cbg = new CheckboxGroup();

			JPanel butPanel = new JPanel(new BorderLayout());
			// Both choices start unselected; reloadLicense decides what gets selected.
			deploymentButton = new Checkbox("Deployment", cbg, false);

			JTextArea details =
				new JTextArea("Config an Automation Engine for deployment");

			details.setLineWrap(true);
			details.setWrapStyleWord(true);
			details.setBackground(WizardPanel.BACKGROUND);
			details.setFont(WizardPanel.TEXTAREA_FONT);
			details.setEditable(false);
			details.setRows(3);

			butPanel.add(deploymentButton, BorderLayout.NORTH);
			butPanel.add(details, BorderLayout.CENTER);
			thePanel.add(butPanel, BorderLayout.NORTH);

			butPanel = new JPanel(new BorderLayout());
			developmentButton = new Checkbox("Development", cbg, false);
			details =
				new JTextArea(
					"Config a self-contained Automation Engine for development");
			details.setBackground(WizardPanel.BACKGROUND);
			details.setLineWrap(true);
			details.setWrapStyleWord(true);
			details.setEditable(false);
			details.setRows(3);
			butPanel.add(developmentButton, BorderLayout.NORTH);
			butPanel.add(details, BorderLayout.CENTER);
			thePanel.add(butPanel, BorderLayout.CENTER);

			getMainPanel().add(thePanel, BorderLayout.CENTER);

			JPanel reloadPanel = new JPanel(new BorderLayout());
			reloadButton = new JButton("Reload License");
			reloadButton.addActionListener(this);

			reloadPanel.add(reloadButton, BorderLayout.EAST);
			
			
			// Called once per UI build after the layout is done; it is skipped if an earlier step
			// throws.
			SetupUtils.setupInstallTimeStamp();	

		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace(System.out);
		}

	}

	/**
	 * Re-checking on every entry means a license change between visits updates which choices are
	 * offered.
	 */
	public void panelEntered(WizardPanelEvent event) {

		reloadLicense();
	}

	/**
	 * A missing selection or an unrecognized one shows an error and sets the action to 3.
	 * Otherwise the selection is stored as "Deployment" or "Development".
	 */
	protected void queryPanelExit(WizardPanelEvent event) {
		Checkbox selection = cbg.getSelectedCheckbox();
		if (selection == null) {
			JOptionPane.showMessageDialog(
				MainFrame.getInstance(),
				"You must select the config type.",
				"Error",
				JOptionPane.ERROR_MESSAGE);
			event.setAction(3);
			return;
		}

		if (selection == deploymentButton) {
			SetupSupport.setProp("install.factoryType", "Deployment");
		} else if (selection == developmentButton) {
			SetupSupport.setProp("install.factoryType", "Development");
		} else {
			JOptionPane.showMessageDialog(
				MainFrame.getInstance(),
				"unable to determine your config type.",
				"Error",
				JOptionPane.ERROR_MESSAGE);
			event.setAction(3);
			return;
		}

	}

	// Button methods.
	public void actionPerformed(ActionEvent actionEvent) {
		Object source = actionEvent.getSource();

		if (source.equals(helpButton)) {
			HelpDialog.showHelp(
				MainFrame.getInstance(),
				helpButton.getLocationOnScreen(),
				HELPFILE);
		} else if (source.equals(reloadButton)) {
			reloadLicense();
		} else {
			System.out.println("source = " + source);

		}
	}

	/**
	 * Both checkboxes are disabled first, so if LicenseUtils throws (the exception is swallowed),
	 * both stay disabled and Next ends up disabled.
	 */
	private void reloadLicense() {
		deploymentButton.setEnabled(false);
		developmentButton.setEnabled(false);

		BSConfig.getProperty("asdf");

		try {
			if (LicenseUtils.isDeploymentEnabled("Factory")) {
				if(isDebug){
					System.out.println("deployment enabled");
				}
				deploymentButton.setEnabled(true);
			}
			else{
				if(isDebug){
					System.out.println("deployment dsiabled");
				}
			}
			if (LicenseUtils.isDevelopmentEnabled("Factory")) {
				if(isDebug){
					System.out.println("development enabled");
				}
				developmentButton.setEnabled(true);
			}
			else{
				if(isDebug){
					System.out.println("development dsiabled");
				}
			}
		} catch (Exception e) {
		}

		// For example, with only deployment licensed, Deployment is checked, Development is
		// cleared, and Next is enabled. When both are licensed, the states are left as they were,
		// so any earlier choice is kept.
		if (deploymentButton.isEnabled() && !developmentButton.isEnabled()) { // deployment only
			deploymentButton.setState(true);
			developmentButton.setState(false);
		} else if (
			!deploymentButton.isEnabled() && developmentButton.isEnabled()) { // development only
			deploymentButton.setState(false);
			developmentButton.setState(true);
		} else if (
			!deploymentButton.isEnabled() && !developmentButton.isEnabled()) { // neither
			deploymentButton.setState(false);
			developmentButton.setState(false);
		}

		// Next is enabled exactly when at least one choice is enabled.
		if (!deploymentButton.isEnabled() && !developmentButton.isEnabled()) { // can't continue without a checkbox
			getNextButton().setEnabled(false);
		} else {
			getNextButton().setEnabled(true);
		}
	}
	
	/**
	 * True only when the system property isDebug equals "true" in any letter case; it controls the
	 * console messages above.
	 */
	private final static transient boolean isDebug = (new Boolean(System.getProperty("isDebug", "false"))).booleanValue();
	

}

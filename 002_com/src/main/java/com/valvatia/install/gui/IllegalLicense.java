/*
 * Wizard panel for an invalid license. It tells the user where the license file belongs and which
 * setup script to run later. The paths come from the BSConfig home directory, made canonical where
 * possible. Next starts disabled, and only a successful license check from the Reload License
 * button enables it; the panel's exit hook never blocks.
 */
package com.valvatia.install.gui;

import com.valvatia.BSConfig;
import com.valvatia.install.Port;
import com.valvatia.install.SetupUtils;
import com.valvatia.install.util.MainFrame;
import com.valvatia.install.util.MultiLineLabel;
import com.valvatia.install.util.WizardPanel;
import com.valvatia.install.util.WizardPanelEvent;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class IllegalLicense extends WizardPanel implements ActionListener {

	private static final String HELPFILE = new StringBuffer("install")
		.append(File.separator)
		.append("IllegalLicensePanelHelp.htm")
		.toString();

	private transient Button helpButton;
	private transient MultiLineLabel instructions;

	private transient JPanel thePanel;
	private transient JButton reloadButton;

	public IllegalLicense() {
		setBanner("License");
	}

	protected void createPanelUI(WizardPanelEvent event) {
		try {
			super.createPanelUI(event);

			getMainPanel().setLayout(new BorderLayout());
			setButtons(0);

			helpButton = new Button("Help");
			JPanel panel = new JPanel(new BorderLayout());

			// Falls back to the paths as built when making them canonical throws.
			String confDir = new StringBuffer(String.valueOf(BSConfig.getHomedir())).append(File.separator).append("config").toString();
			String binDir = new StringBuffer(String.valueOf(BSConfig.getHomedir())).append(File.separator).append("bin").toString();
			try {
				confDir = SetupUtils.getMyCanonical(confDir);
				binDir = SetupUtils.getMyCanonical(binDir);
			} catch (Exception e) {}

			// Names the config directory, the licenses.xml file inside it, and the setup script in
			// the bin directory, as returned by Port.setupFile().
			String text = new StringBuffer("The license file in ")
				.append(confDir).append(File.separator).append("licenses.xml is invalid. ")
				.append("Please obtain a valid license file from Acmesoft Customer Support.  Copy the license file to ")
				.append("").append(confDir).append(", then press the Reload License button to reload the license. ")
				.append("If you cancel the configuration now, you can run ")
				.append(binDir).append(File.separator).append(Port.setupFile()).append(" later.")
				.toString();

			instructions = new MultiLineLabel(text);
			// A fixed preferred size leaves room for the instruction text to wrap across several
			// lines.
			instructions.setPreferredSize(new Dimension(377, 200));

			panel.add(instructions, "Center");

			helpButton.addActionListener(this);
			getMainPanel().add(panel, BorderLayout.NORTH);

			thePanel = new JPanel(new BorderLayout());
			JPanel reloadPanel = new JPanel(new BorderLayout());
			reloadButton = new JButton("Reload License");
			reloadButton.addActionListener(this);

			reloadPanel.add(reloadButton, BorderLayout.EAST);
			getMainPanel().add(reloadPanel, BorderLayout.SOUTH);

		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace(System.out);
		}
		// Placed after the try block so that Next is disabled even if building the UI failed.
		getNextButton().setEnabled(false); // Enabled once a valid license is reloaded.

	}

	public void panelEntered(WizardPanelEvent event) {
	}

	/**
	 * Empty, so leaving the panel is never refused here; the Next button alone controls moving
	 * forward.
	 */
	protected void queryPanelExit(WizardPanelEvent event) {}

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
	 * A valid license enables Next without any dialog. An invalid one shows a fixed message, and a
	 * WebAppRuntimeException shows its own message. Nothing here disables Next again.
	 */
	private void reloadLicense() {

		String errorMsg = null;
		try {
			if (SetupUtils.isLegalVersion()) {
				getNextButton().setEnabled(true);
				return;
			} else {
				errorMsg = "The license is invalid.";
			}
		} catch (WebAppRuntimeException e) {
			errorMsg = e.getMessage();
		}

		JOptionPane.showMessageDialog(
			MainFrame.getInstance(),
			errorMsg,
			"Error",
			JOptionPane.ERROR_MESSAGE);
	}
}

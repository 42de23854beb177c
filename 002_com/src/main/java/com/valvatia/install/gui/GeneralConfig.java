/*
 * Collects the host name and port the engine will use, as one wizard panel. On first entry,
 * panelEntered disables Next and Cancel and starts a worker thread: a second instance that shares
 * this panel's two text fields and fills in the machine's full host name, while the port is
 * defaulted by server type. After a successful exit, the static isVisited flag makes later entries
 * refill both fields from the server.http.port and server.name properties instead. On exit,
 * portIsValid and then hostNameIsValid each store their property only when the check passes.
 */
package com.valvatia.install.gui;

import com.valvatia.install.Constants;
import com.valvatia.install.IpUtils;
import com.valvatia.install.SetupUtils;
import com.valvatia.install.TcUtils;
import com.valvatia.install.WlUtils;
import com.valvatia.install.util.MainFrame;
import com.valvatia.install.util.MultiLineLabel;
import com.valvatia.install.util.WizardPanel;
import com.valvatia.install.util.WizardPanelEvent;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GeneralConfig extends WizardPanel implements ActionListener, Runnable {

	/**
	 * Built in panelEntered and passed to HelpDialog when Help is pressed.
	 */
	String HELPFILE = "";
	private transient JTextField portField;
	private transient JTextField hostNameField;

	private transient Button helpButton;
	private transient MultiLineLabel instructions;
	private transient JPanel thePanel;

	private transient Label hostNameLabel;
	private transient Label portLabel;

	/**
	 * Static, so it is shared by every instance, including the worker; it is set only when both
	 * fields pass validation.
	 */
	private static boolean isVisited = false;

	public GeneralConfig() {
		setBanner("Automation Engine Configuration");

	}

	/**
	 * Used by panelEntered to build the worker, so that run() writes into the text fields shown on
	 * screen.
	 */
	public GeneralConfig(JTextField port, JTextField hostfield) {
		portField = port;
		hostNameField = hostfield;
	}

	/**
	 * Lays out the instructions and Help button on top, then a two-row grid: labels in column 0
	 * with no fill, and fields in column 1 with weightx 1.0 that stretch across the width. Any
	 * exception is printed, which can leave the UI partly built.
	 */
	protected void createPanelUI(WizardPanelEvent event) {
		try {
			super.createPanelUI(event);
			getMainPanel().setLayout(new BorderLayout());

			setButtons(0);
			helpButton = new Button("Help");
			JPanel panel = new JPanel(new BorderLayout());
			instructions = new MultiLineLabel(getHelpText());

			panel.add(instructions, "Center");
			JPanel helpPanel = new JPanel();
			helpPanel.add(helpButton, "North");
			helpPanel.setCursor(Cursor.getDefaultCursor());

			panel.add(helpPanel, "East");
			getMainPanel().add(panel, BorderLayout.NORTH);

			helpButton.addActionListener(this);

			thePanel = new JPanel();

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();

			thePanel.setLayout(gridbag);
			c.insets = new Insets(0, 5, 0, 5);

			portLabel = new Label("Engine Port:", Label.LEFT);
			hostNameLabel = new Label("TCP Host Name:", Label.LEFT);

			portField = new JTextField(6);
			hostNameField = new JTextField(120);

			thePanel.add(
				hostNameLabel,
				new GridBagConstraints(
					0,
					2,
					1,
					1,
					0.0,
					0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(0, 0, 0, 8),
					0,
					0));
			thePanel.add(
				hostNameField,
				new GridBagConstraints(
					1,
					2,
					1,
					1,
					1.0,
					0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(5, 0, 0, 0),
					0,
					0));

			thePanel.add(
				portLabel,
				new GridBagConstraints(
					0,
					3,
					1,
					1,
					0.0,
					0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(0, 0, 0, 8),
					0,
					0));

			thePanel.add(
				portField,
				new GridBagConstraints(
					1,
					3,
					1,
					1,
					1.0,
					0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(5, 0, 0, 0),
					0,
					0));

			getMainPanel().add(thePanel, WizardPanel.CONTENT_POSITION);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Checks the port first; if it fails, the host name is neither checked nor stored. Only full
	 * success returns early; every failed check or exception falls through and sets the event
	 * action to 3.
	 */
	protected void queryPanelExit(WizardPanelEvent event) {
		try {
			if (!portIsValid()) {

			} else if (!hostNameIsValid()) {
			} else {
				isVisited = true;
				return;
			}

		} catch (Exception e) {
			event.setAction(3);
			JOptionPane.showMessageDialog(
				MainFrame.getInstance(),
				"There was an error validating your input.\nPlease verify the values you entered and\ncontact support.",
				"Error",
				JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		event.setAction(3);
	}

	/**
	 * On Unix this gives HELPFILE the value "install/GeneralConfigPanelDevelopmentHelp.htm".
	 */
	public void panelEntered(WizardPanelEvent event) {
		HELPFILE = new StringBuffer("install")
			.append(File.separatorChar)
			.append("GeneralConfigPanelDevelopmentHelp.htm")
			.toString();
		instructions.setText(getHelpText());

		if (isVisited) {
			portField.setText(SetupSupport.getProp("server.http.port", ""));
			hostNameField.setText(SetupSupport.getProp("server.name", ""));
		} else {

			// Next and Cancel stay disabled while the host name lookup runs; run() turns them back
			// on in its finally block.
			getNextButton().setEnabled(false);
			getCancelButton().setEnabled(false);

			GeneralConfig worker = new GeneralConfig(portField, hostNameField);
			Thread t = new Thread(worker);
			t.start();

			// Runs while the worker thread is still working, but it touches only the port field.
			// Type 2 gives 9080 and type 3 gives 80; types 1 and 4 ask the server utilities and
			// clear the field if the lookup throws. Any other type leaves the field unchanged.
			switch (SetupUtils.getHttpType()) {

				case 1 :
					try {
						WlUtils utils = new WlUtils(SetupSupport.getInstallProps());
						portField.setText(
							utils.getServerPort(
								SetupSupport.getProp("install.webLogic.webAppComponent.target")));
					} catch (Exception e) {
						portField.setText("");
					}
					break;

				case 2 :
					portField.setText("9080");
					break;

				case 3 :
					portField.setText("80");
					break;

				case 4 :
					try {
						portField.setText(TcUtils.getHttpPort());
					} catch (Exception e) {
						portField.setText("");
					}
					break;
			}
		}

		getNextButton().requestFocus();

		// Runs last so the debug values override the defaults; run() skips the host name when
		// isDebug is set, so "localhost" is not overwritten later.
		if (isDebug) {
			setDebugValues();
		}

	}

	/**
	 * True only when the system property isDebug equals "true" in any letter case; it defaults to
	 * false.
	 */
	private final static transient boolean isDebug = (new Boolean(System.getProperty("isDebug", "false"))).booleanValue();
	private void setDebugValues() {

		try {
			hostNameField.setText("localhost");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The debug port is set only for the HTTP_IPLANET server type; other types keep the
		// default set by the switch.
		if (SetupUtils.getHttpType() == Constants.HTTP_IPLANET) {
			portField.setText("88");
		}
	}

	protected String getHelpText() {
		StringBuffer text =
			new StringBuffer(
				"Automation Engine needs information about your installation.  Please enter values for all of the following fields.  ");
		text.append("Click 'Help' for detailed information.");

		return text.toString();
	}

	/**
	 * The WorkingDialog runs on its own thread while IpUtils resolves the name. The finally block
	 * re-enables the buttons and closes the dialog even if the lookup throws; working is null only
	 * if building the dialog failed.
	 */
	public void run() {
		WorkingDialog working = null;
		try {
			working =
				new WorkingDialog(
					MainFrame.getInstance(),
					"Determining default settings.\n\nThis may take a moment.");
			Thread t = new Thread(working);
			t.start();

			String fullName = IpUtils.getInstance().getFullName();
			if (!isDebug) {
				hostNameField.setText(fullName);
			}
		} catch (Exception e) {
			System.out.println("thread exception " + e);
			e.printStackTrace();
		} finally {
			getNextButton().setEnabled(true);
			getCancelButton().setEnabled(true);
			if (working == null) {
				System.out.println("working is null");
			} else {
				working.done();
			}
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
		}
	}

	/**
	 * The value is trimmed, then checked in order: empty, then any non-digit, then the range. For
	 * example, "-1" fails the digit check, "0" and "65536" fail the range check, and " 8080 " is
	 * stored as "8080". A digit string too large for an int makes new Integer throw, and
	 * queryPanelExit's catch reports that.
	 */
	protected boolean portIsValid() {
		String value = portField.getText().trim();

		char[] pchars = value.toCharArray();

		if (value.length() == 0) {
			JOptionPane.showMessageDialog(
				MainFrame.getInstance(),
				"You must enter a value for the TCP Port.\nThe standard HTTP port is 80, but you may use any any port in the\nrange of 1 - 65535",
				"Error",
				JOptionPane.ERROR_MESSAGE);
			portField.requestFocus();
			return false;
		}

		for (int i = 0; i < pchars.length; i++) {

			if (!Character.isDigit(pchars[i])) {

				JOptionPane.showMessageDialog(
					MainFrame.getInstance(),
					"The value you entered for TCP Port contains characters other than digits.\nPlease enter a numerical value representing the TCP Port that the server should use.\nThe standard HTTP Port is Port 80, but any Port in the range of 1 - 65535 is valid.",
					"Error",
					JOptionPane.ERROR_MESSAGE);

				portField.requestFocus();
				return false;
			}

		}

		Integer integer = new Integer(value);
		int port = integer.intValue();

		if (port < 1 || port > 65535) {
			JOptionPane.showMessageDialog(
				MainFrame.getInstance(),
				"The value you entered for the TCP Port is not valid.\nThe standard HTTP Port is Port 80, but any Port in the range of 1 - 65535 is valid.",
				"Error",
				JOptionPane.ERROR_MESSAGE);
			portField.requestFocus();
			return false;
		}

		SetupSupport.setProp("server.http.port", value);
		return true;

	}

	/**
	 * Only an empty string is rejected. The value is not trimmed and is stored exactly as typed.
	 */
	protected boolean hostNameIsValid() {
		String value = hostNameField.getText();
		if (value.length() == 0) {
			JOptionPane.showMessageDialog(
				MainFrame.getInstance(),
				"You must enter the TCP Host Name.",
				"Error",
				JOptionPane.ERROR_MESSAGE);
			hostNameField.requestFocus();
			return false;
		}
		SetupSupport.setProp("server.name", value);

		return true;

	}

	/**
	 * Adds a trailing separator when it is missing, so "/opt/engine" becomes "/opt/engine/".
	 */
	String getInstallDir() {
		String retVal = System.getProperty("valvatia.rootDirectory");

		if (!retVal.endsWith(File.separator)) {
			retVal = new String(retVal) + File.separator;
		}

		return retVal;
	}

}

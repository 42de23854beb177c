/*
 * Asks for the server's home directory and domain directory and stores them as the bea.home and
 * domain.path install properties. queryPanelEnter fills both fields from those properties, and
 * before the first successful exit it falls back to WlUtils defaults for any that are blank.
 * queryPanelExit requires each value to be non-empty and an existing directory, saves it, then
 * builds a WlUtils from the updated properties to check they can be read. Only after that check
 * passes does it set the static isVisited flag.
 */
package com.valvatia.install.gui;

import com.valvatia.install.SetupUtils;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * WLDirectory
 *
 * prompts the user location of weblogic
 */
public class WLDirectory extends WizardPanel implements ActionListener {

    /**
     * Help page path relative to the working directory, built with the platform separator.
     */
    static final String HELPFILE =
        "install" + File.separatorChar + "WLDirectoryHelp.html";

    private transient Button helpButton;

    // widgets
    private transient JTextField beaHomeField;
    private transient JTextField domainPathField;

    /**
     * Static, so it holds the label from the most recent createPanelUI call of any instance.
     */
    private static MultiLineLabel textDisplay = null;

    //flag of having visited this panel
    private static boolean isVisited = false;

    /**
     * Constructor.
     */
    public WLDirectory() {
        setBanner("Set WebLogic Directory");
    }

    /**
     * createPanelUI
     *
     * Component code for this panel
     * 
     */
    protected void createPanelUI(WizardPanelEvent evt) {
        JPanel p;
        try {
			super.createPanelUI(evt);
			getMainPanel().setLayout(new BorderLayout());
			setButtons(0);

			JPanel p5 = new JPanel(new BorderLayout());
			String text =
				"Please provide the following information about WebLogic Server.";
			textDisplay = new MultiLineLabel(text);

			p5.add(textDisplay, BorderLayout.CENTER);
			JPanel p6 = new JPanel();
			helpButton = new Button("Help");
			p6.add(helpButton, BorderLayout.NORTH);
			p6.setCursor(Cursor.getDefaultCursor());
			p5.add(p6, BorderLayout.EAST);
			getMainPanel().add(p5, BorderLayout.NORTH);
			helpButton.addActionListener(this);

			//composite panel
			p = new JPanel();
			GridBagLayout gridbag = new GridBagLayout();
			p.setLayout(gridbag);

			//prompt for the Bea Home directory
			JLabel beaHomeLabel = new JLabel("Bea Home: ");
			// Starts empty; queryPanelEnter supplies the text each time the panel is entered.
			beaHomeField = new JTextField("");
			p.add(
				beaHomeLabel,
				new GridBagConstraints(
					0,
					1,
					1,
					1,
					0.0,
					0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(0, 0, 0, 8),
					0,
					0));
			p.add(
				beaHomeField,
				new GridBagConstraints(
					1,
					1,
					1,
					1,
					1.0,
					0.0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(5, 0, 0, 0),
					0,
					0));

			//prompt for domain path to use
			JLabel domainPathLabel = new JLabel("Domain Path: ");
			domainPathField = new JTextField("");
			p.add(
				domainPathLabel,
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
			p.add(
				domainPathField,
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

			getMainPanel().add(p, WizardPanel.CONTENT_POSITION);

		} catch (Exception e) {
			System.out.print(e);
            e.printStackTrace();
		}
    }

    /**
     * actionPerformed
     *
     * @param event
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source.equals(helpButton)) {
            HelpDialog.showHelp(
                MainFrame.getInstance(),
                helpButton.getLocationOnScreen(),
                HELPFILE);
        }
    } /* end of actionPerformed */

    /**
     * queryPanelEnter
     *
     * set variables with info stored in the Setup class
     * (loaded from the install properties file)
     */
    public void queryPanelEnter(WizardPanelEvent evt) {
		// Missing properties read as empty strings, and both values are trimmed before the blank
		// checks.
		String beaHome = SetupSupport.getProp("bea.home", "").trim();
		String domainPath = SetupSupport.getProp("domain.path", "").trim();
        // Defaults are looked up only until the first successful exit; after that, a blank saved
        // value is shown blank.
        if (!isVisited) {
            if (beaHome.length() == 0) {
                try {
                    // If the default lookup throws, the field stays blank and the exception is
                    // printed only in debug mode.
                    beaHome = WlUtils.getDefaultBeaHome();
                } catch (IOException e) {
                    if (isDebug)
                        e.printStackTrace();
                }
            }

            if (domainPath.length() == 0) {
                try {
                    domainPath = WlUtils.getDefaultDomainDir();
                } catch (IOException e) {
                    if (isDebug)
                        e.printStackTrace();
                }
            }
        }
		beaHomeField.setText(beaHome);
		domainPathField.setText(domainPath);
    } /* end of queryPanelEnter */

    /**
     * queryPanelExit
     *
     * @param evt
     */
    protected void queryPanelExit(WizardPanelEvent evt) {
        try {
            // Bea Home is validated and stored before the domain path is checked, so a failing
            // domain check still leaves bea.home updated.
            String beaHome = beaHomeField.getText().trim();
            if (beaHome.length() == 0) {
                JOptionPane.showMessageDialog(
                    MainFrame.getInstance(),
                    "Bea Home can't be empty",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
                evt.setAction(3);
                return;
            }
            // A path that is non-blank but not an existing directory is rejected before anything
            // is stored for it.
            if (!SetupUtils.isDirExists(beaHome)) {
                JOptionPane.showMessageDialog(
                    MainFrame.getInstance(),
                    "Bea Home doesn't exist",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
                evt.setAction(3);
                return;
            }
            SetupSupport.setProp("bea.home", beaHome);

            String domainPath = domainPathField.getText().trim();
            if (domainPath.length() == 0) {
                JOptionPane.showMessageDialog(
                    MainFrame.getInstance(),
                    "Domain Path can't be empty",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
                evt.setAction(3);
                return;
            }
            if (!SetupUtils.isDirExists(domainPath)) {
                JOptionPane.showMessageDialog(
                    MainFrame.getInstance(),
                    "Domain Path doesn't exist",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
                evt.setAction(3);
                return;
            }
            SetupSupport.setProp("domain.path", domainPath);

            //test WlUtils on this bhome/domain-path
            try {
                // The WlUtils instance is built only to see whether it throws. Its IOException
                // text is shown to the user, and action 3 is set so isVisited stays false.
                new WlUtils(SetupSupport.getInstallProps());
            } catch (IOException ee) {
                JOptionPane.showMessageDialog(
                    MainFrame.getInstance(),
                    ee.toString() + ", please check your input",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
                evt.setAction(3);
                return;
            }

			isVisited = true;

        } catch (Exception e) {
            // Unexpected exceptions also set action 3 and print their trace after the dialog
            // closes.
            evt.setAction(3);
            JOptionPane.showMessageDialog(
                MainFrame.getInstance(),
                "There was an error validating your input.\nPlease verify the values you entered and\ncontact support.",
                "Error",
                JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    } /* end of queryPanelExit */

    private static final boolean isDebug;
    static {
        // True only when the isDebug system property is "true" in any letter case.
        isDebug = (new Boolean(System.getProperty("isDebug", "false")))
            .booleanValue();
    }

} /* end of WLDirectory */

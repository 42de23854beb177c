package com.valvatia.install.gui;

import com.valvatia.install.Constants;
import com.valvatia.install.InstallLogger;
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
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks user whether to add the tools jar to the WebLogic server startup script
 * or not.  If the user chooses to modify the script, this panel displays the 
 * script path and validates it (it must exist and be writable) before setting
 * the appropriate properties.
 */

public class ModifyStartScript extends WizardPanel implements ActionListener {

	// the path to the help document
	static final String HELPFILE = new StringBuffer("install").append(File.separatorChar).append("ModifyStartScriptHelp.htm").toString();

	// Strings used by the radio button actions
	public final static String notModifyString = "Do not modify script.";
	public final static String ModifyString = "Modify script.";
	
	// script path label and field
	private transient Label scriptLable;
	private transient TextField scriptField;

	// other buttons and text labels
	private transient Button helpButton;
	private transient MultiLineLabel instructions;

	// Radio Buttons
	private transient JRadioButton noModifyButton;
	private transient JRadioButton modifyButton;
	
	// remembers whether the user has already left this screen, so the previous
	// choice is shown again instead of the default.
	private static boolean isVisited = false;//by default it is false
	//to print DEBUG info or not
	private static boolean isDebug = new Boolean(System.getProperty("isDebug", "false")).booleanValue(); //false by default

	/**
	 * Constructor
	 */
	public ModifyStartScript() {
	   setBanner("Modify start script");
	} 
	
	/**
	 * Creates the GUI components of the panel
	 * @param event the WIzard panel event
	 */
	protected void createPanelUI(WizardPanelEvent event) {
		InstallLogger log = InstallLogger.getInstance();

		try {
			super.createPanelUI(event);
			getMainPanel().setLayout(new BorderLayout());
			setButtons(0);

			helpButton = new Button("Help");

			JPanel instrPanel = new JPanel(new BorderLayout());

			StringBuffer bf = new StringBuffer(1000);
			bf.append(new StringBuffer("Example Factory ").append(Constants.majorReleaseVersion)
					.append(" needs to add the tools.jar  to your WebLogic Server startup script.  ").toString());
			bf.append("You may either add these driver files manually as described by the "); 
			bf.append("Installation Guide or let this Setup program make those changes for ");
			bf.append("you.");
			bf.append(" ");
			bf.append("Click 'Help' for detailed information.");
			    
			instructions = new MultiLineLabel(bf.toString());
			instrPanel.add(instructions, BorderLayout.CENTER);

			JPanel pnl = new JPanel();
			pnl.add(helpButton, BorderLayout.NORTH);
			pnl.setCursor(Cursor.getDefaultCursor());
			instrPanel.add(pnl, BorderLayout.EAST);
			getMainPanel().add(instrPanel, BorderLayout.NORTH);

			helpButton.addActionListener(this);

			JPanel connectionPanel = new JPanel();
			connectionPanel.setLayout(new BoxLayout(connectionPanel, BoxLayout.Y_AXIS));

			// create the radio buttons and set the default action to be selected
			noModifyButton = new JRadioButton(notModifyString);
			noModifyButton.setActionCommand(notModifyString);
			
			modifyButton = new JRadioButton(ModifyString);
			modifyButton.setActionCommand(ModifyString);
			modifyButton.setSelected(true);
			
			ButtonGroup group = new ButtonGroup();
			group.add(noModifyButton);
			group.add(modifyButton);

			//Register a listener for the radio buttons.
			RadioListener myListener = new RadioListener();
			noModifyButton.addActionListener(myListener);
			modifyButton.addActionListener(myListener);
			
			// put each button in a panel so that we can add the label on the left
			// side of the screen
			JPanel dbPan = new JPanel(new BorderLayout());
			dbPan.add(noModifyButton, BorderLayout.WEST);
			JPanel ntPan = new JPanel(new BorderLayout());
			ntPan.add(modifyButton, BorderLayout.WEST);
			
		    
			// add the panels to the parent panel
			connectionPanel.add(dbPan);
			connectionPanel.add(ntPan);
			
			JPanel scriptPanel = new JPanel();
			GridBagLayout gridBagLayout = new GridBagLayout();
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			
			scriptPanel.setLayout(gridBagLayout);
		    
			//make a 5 pixel gap between the fields and borders of the parent panel.
			gridBagConstraints.insets = new Insets(0, 5, 0, 5);
			
			
			// build the script path panel
			scriptLable = new Label("Script Path:", Label.LEFT);
			// The Swing radio buttons take the AWT label's font so the mixed controls look alike.
			modifyButton.setFont(scriptLable.getFont());
			noModifyButton.setFont(scriptLable.getFont());
			scriptField = new TextField(6);
			
			scriptPanel.add(scriptLable,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 8), 0, 0 ));
			scriptPanel.add(scriptField,new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
			
			connectionPanel.add(scriptPanel);
		
			JPanel tmpPanel = new JPanel(new BorderLayout());
			tmpPanel.add(connectionPanel,BorderLayout.SOUTH);
			getMainPanel().add(tmpPanel, WizardPanel.CONTENT_POSITION);

		} catch (Exception ex) {
			// Failures while building are logged, not thrown, so the wizard goes on with whatever
			// controls were created before the failure.
			log.writeLogEntry(InstallLogger.TYPE_WARN, ex);
		}
	}
 
	/**
	 * Displays the the default radio button and the settings stored in 
	 * the property file. Note that the 'modify script' radio button is
	 * selected unless the user choose to not modify the script.
	 * @param event the Wizard panel event
	 */
	public void panelEntered(WizardPanelEvent event) {
        InstallLogger log = InstallLogger.getInstance();
		// The stored path wins. Only a blank or whitespace-only value falls back to asking WlUtils
		// for the server's start script.
		String wlBat = SetupSupport.getProp("install.webLogicScriptPath",""); 

        if ((wlBat == null) || (wlBat.trim().length() == 0)) {
			try {
				WlUtils wu = new WlUtils(SetupSupport.getInstallProps());
				wlBat = wu.getStartScript();
			} catch (Exception ex) {
				// A lookup failure is logged only in debug mode, and the field then shows the
				// blank stored value.
				if (isDebug)
					log.writeLogEntry(InstallLogger.TYPE_ERROR, "failed to retrieve startscript path", ex);
			}
        }
        scriptField.setText(wlBat);
	
		// isVisited is static, so it is shared by every instance in the JVM. It is set only when
		// an exit is accepted, so leaving by any other way keeps the defaults on the next entry.
		if (!isVisited) {
		   setconnect(true); //show the panel with default settings
		} else {
		   // Reads back the choice that queryPanelExit stored on the last accepted exit.
		   boolean isModifyScript = SetupUtils.isTrue(SetupSupport.getProp("install.updateWebLogicScript",""));
		   setconnect(isModifyScript); //show the panel in its previous state
		}
	}
 
	/**
	 * We set the modify script property to true if the user chose to modify the
	 * script. However, if the 'do not modify script' is selected, we set the modify
	 * script property to false. We don't let the user 'continue' if the script
	 * file does not exist or is not writable.
	 * @param event the wizard panel event
	 */
	protected void queryPanelExit(WizardPanelEvent event) {
		try {
			// Choosing not to modify skips every file check and leaves any stored script path
			// untouched.
			if (!modifyButton.isSelected()) {
				SetupSupport.setProp("install.updateWebLogicScript","false");
				isVisited=true;
				return;
			}
 
			String wlBat = scriptField.getText();
			java.io.File fle = new File(wlBat);
			// Existence is checked before writability, so a missing file gets its own message
			// rather than the not-writable one.
			if(!fle.exists()) {
			   JOptionPane.showMessageDialog(MainFrame.getInstance(), "The given WebLogic startup script file does not exist. Please select a different file name.", "Warning", JOptionPane.WARNING_MESSAGE);
			} //check if the file is writable
			else if(fle.canWrite()) {
				// The path is stored only after it passes both checks. This keeps a bad path out
				// of the properties, so panelEntered never reloads one.
				SetupSupport.setProp("install.updateWebLogicScript","true");
				SetupSupport.setProp("install.webLogicScriptPath", wlBat);
				isVisited=true;
				return;
			} else {
			   JOptionPane.showMessageDialog(MainFrame.getInstance(), "The given WebLogic startup script file is not writable. Please make the selected file writable.", "Warning", JOptionPane.WARNING_MESSAGE);
			}
		} catch (Exception ex) {
			// Exceptions and both warning cases all end with the same action code, because control
			// falls through to the setAction call after the catch.
			event.setAction(3);
			JOptionPane.showMessageDialog(MainFrame.getInstance(), "There was an error validating your input.\nPlease verify the values you inputed and\ncontact support." , "Error", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		} // end catch
		// only users that didn't say do not modify script can get here
		event.setAction(3);
	} // end queryExit
 
	/**
	 * Listener used for the Help button
	 * @param evt the action event
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();

		// Only the help button is registered with this listener. The radio buttons report to
		// RadioListener.
		if (source.equals(helpButton)) {
			// The help path is built with the platform separator, for example
			// install\ModifyStartScriptHelp.htm on Windows and install/ModifyStartScriptHelp.htm
			// elsewhere. The dialog opens at the button's screen position.
			HelpDialog.showHelp(MainFrame.getInstance(), helpButton.getLocationOnScreen(), HELPFILE);
		} // end if
	}
	
	/**
	 *  Sets the status of the radio button and the script field
	 * @param isconnect sets the radio button label and the script in the field
	 */
	protected void setconnect(boolean isconnect) {
		// The label and the field are enabled only while modifying is chosen.
		modifyButton.setSelected(isconnect);
	    scriptLable.setEnabled(isconnect);
    	scriptField.setEnabled(isconnect);
 	}
 
	/**
	 *  Sets the status of the radio button and the script field 
	 */
	class RadioListener implements ActionListener {

		// Listener detects action on one of the radio buttons.  Set the fields
		// below the radio buttons to a specific status depending on the button
		// that was selected. 
		public void actionPerformed(ActionEvent e) 
		{
			// These commands must match the strings given to setActionCommand. Otherwise neither
			// branch runs, and the field's enabled state stops following the selection.
			Object action = e.getActionCommand();
			if (action.equals(notModifyString)) 
			{
				setconnect(false);
			} else if (action.equals(ModifyString)) 
			{
				setconnect(true);
			}
		}
	}
 

	public static void main(String[] args) {
	}
	
} // end class

/*
 * Asks for the web module context and stores it as the install.webSphere.webModule.context install
 * property. queryPanelEnter shows the saved value, falling back to a fixed prefix followed by
 * Constants.majorReleaseVersion only when the value is blank and the panel has not yet been left
 * successfully. queryPanelExit rejects a blank context, otherwise saves it and sets the static
 * isVisited flag, which all instances share.
 */
package com.valvatia.install.gui;

import com.valvatia.install.Constants;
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

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * WasDeployment
 *
 * prompts the user for websphere deployment settings: context.
 */
public class WasDeployment extends WizardPanel
implements ActionListener {

	/**
	 * Help page path relative to the working directory, built with the platform separator.
	 */
	static final String HELPFILE = 
		"install"+File.separatorChar+"WasDeploymentHelp.html";

	private transient Button helpButton;

	// widgets
	private transient JTextField contextField;
	
	//flag of having visited this panel
	private static boolean isVisited = false;
	/**
	 * Static, so it holds the label from the most recent createPanelUI call of any instance.
	 */
	private static MultiLineLabel textDisplay = null;
	/** 
	 * Constructor.
	 */
	public WasDeployment() {
		setBanner("Set WebSphere Deployment Parameter");
	}

	/** 
	 * createPanelUI
	 *
	 * Component code for this panel
	 */
	protected void createPanelUI(WizardPanelEvent evt) {
		JPanel p;
		try{
			super.createPanelUI( evt );
			getMainPanel().setLayout(new BorderLayout());
			setButtons( 0 );

			JPanel p5 = new JPanel(new BorderLayout());
			String text = "Please provide the following information to register the Automation Engine on WebSphere.";
			
			textDisplay = new MultiLineLabel(text);

			p5.add(textDisplay, BorderLayout.CENTER);
			JPanel p6 = new JPanel();
			helpButton = new Button("Help"); 
			p6.add(helpButton,BorderLayout.NORTH);
			p6.setCursor(Cursor.getDefaultCursor());
			p5.add(p6, BorderLayout.EAST);
			getMainPanel().add(p5, BorderLayout.NORTH);
			helpButton.addActionListener(this);

			p = new JPanel(); 	 //create a composite panel
			GridBagLayout gridbag = new GridBagLayout();
			p.setLayout(gridbag);

			//prompt for web application context
			JLabel contextLabel = new JLabel("Context: ");
			// Starts empty; queryPanelEnter supplies the text each time the panel is entered.
			contextField = new JTextField("");
			p.add( contextLabel,
					new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0,0,0,8),0,0 ));

			p.add( contextField,
					new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL, new Insets(5,0,0,0), 0,0));

			getMainPanel().add(p, WizardPanel.CONTENT_POSITION);

		}
		catch( Exception e ) { 
			System.out.print(e);
			e.printStackTrace();
		} 
	}

	/** 
	 * actionPerformed
	 *
	 * @param event
	 */
	public void actionPerformed(ActionEvent event ) { 
		Object source = event.getSource();
		if( source.equals( helpButton )) {
			HelpDialog.showHelp(
					MainFrame.getInstance(), 
					helpButton.getLocationOnScreen(), 
					HELPFILE );
		}
	} /* end of actionPerformed */

	/** 
	 * queryPanelEnter
	 * 
	 * set variables with info stored in the Setup class
	 * (loaded from the install properties file)
	 */
	public void queryPanelEnter(WizardPanelEvent evt) {
		
		// A missing property reads as an empty string, and the value is trimmed before the blank
		// check.
		String context = SetupSupport.getProp("install.webSphere.webModule.context","").trim();
		// Before the first successful exit, a blank saved context is replaced by the default;
		// afterwards the saved value is shown even if blank.
		if (!isVisited) {
			if (context.length() == 0) {
				contextField.setText("examplesoft"+Constants.majorReleaseVersion);
			}else{
				contextField.setText(context);
			}
		}else{
			contextField.setText(context);
		}
	} /* end of queryPanelEnter */

	/** 
	 * queryPanelExit
	 *
	 * @param evt 
	 */
	protected void queryPanelExit(WizardPanelEvent evt) {
		try{
			String context = contextField.getText().trim();
			// A context of only spaces trims to empty and is rejected with action 3, so nothing is
			// stored and isVisited keeps its value.
			if (context.length() == 0) {
				JOptionPane.showMessageDialog(MainFrame.getInstance(), "Web application context can't be empty","Error", JOptionPane.ERROR_MESSAGE);
				evt.setAction(3);
				return;
			}
			SetupSupport.setProp("install.webSphere.webModule.context",context);
			isVisited = true;

		}catch(Exception e) { 
			// Any unexpected exception sets action 3, shows a generic error and prints the stack
			// trace.
			evt.setAction(3);
			JOptionPane.showMessageDialog(MainFrame.getInstance(), "There was an error validating your input.\nPlease verify the values you entered and\ncontact support.","Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	} /* end of queryPanelExit */

} /* end of WasDeployment */

/*
 * Review page shown before configuration runs. On each entry it rebuilds a read-only text listing
 * the host and port install properties. It adds the WebLogic application settings or the WebSphere
 * context when SetupUtils reports that HTTP type; other types get only host and port. Values are
 * read from SetupSupport on each entry, so changes made on earlier pages appear when the user
 * comes back.
 */
package com.valvatia.install.gui;

import com.valvatia.install.Constants;
import com.valvatia.install.SetupUtils;
import com.valvatia.install.util.MainFrame;
import com.valvatia.install.util.MultiLineLabel;
import com.valvatia.install.util.WizardPanel;
import com.valvatia.install.util.WizardPanelEvent;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Font;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ConfigurationSummary extends WizardPanel implements ActionListener{

  private transient Button helpButton;
  static final String  HELPFILE = "install" + File.separatorChar + "ConfigSummaryPanelHelp.htm";
  private transient TextArea configurationText;


  public ConfigurationSummary() {
	setBanner( "Configuration Summary" );
  }

  
  protected void createPanelUI(WizardPanelEvent event) {
 	super.createPanelUI(event);

	JPanel p;
	getMainPanel().setLayout( new BorderLayout() );
	setButtons( 0 );


	helpButton = new Button( "Help");
	p = new JPanel( new BorderLayout() );
	String text = "Please review the information below and ensure it is correct.  Press 'Next' to configure Automation Engine or 'Back' to change parameters.";
	MultiLineLabel textDisplay = new MultiLineLabel( text );
	p.add( textDisplay, BorderLayout.CENTER );

	JPanel helpPanel = new JPanel();
	helpPanel.add( helpButton, BorderLayout.NORTH );
	p.add( helpPanel, BorderLayout.EAST );
	// Eight pixels of empty space under the header keep it apart from the text area.
	p.setBorder( BorderFactory.createEmptyBorder( 0, 0, 8, 0 ) );

	getMainPanel().add( p, BorderLayout.NORTH );
	helpButton.addActionListener( this );

	configurationText = new TextArea();
	getMainPanel().add( configurationText, BorderLayout.CENTER );
	// Keeps the text area's own font family but fixes it at plain style and 12-point size.
	configurationText.setFont( new Font( configurationText.getFont().getFamily(), Font.PLAIN, 12 ) );
	configurationText.setEditable( false );
	}


  protected void panelEntered( WizardPanelEvent event ) {

	StringBuffer s = new StringBuffer();

	s.append( "Automation Engine will be configured with the following\n" );
	s.append( "parameters:\n" );
	s.append( "\n" );

	//
	// servlet host and port
	//
	s.append( "TCP Host:");
	s.append( "                       " + SetupSupport.getProp("server.name") );
	s.append( "\n" );
	s.append( "TCP Port:") ;
	// On Windows one extra space goes before the port padding. The WebLogic rows below likewise
	// add six, one and two extra spaces on Windows.
	if ( SetupUtils.osIsWindows() ) s.append( " " );
	s.append( "                       "+ SetupSupport.getProp("server.http.port") );
	s.append( "\n" );

	//
	// weblogic config specific
	//
	s.append( "\n" );
	// getHttpType is called afresh for each test, so WebLogic is checked first and WebSphere only
	// when that fails.
	if ( SetupUtils.getHttpType() == Constants.HTTP_WEBLOGIC ) {
		s.append( "\n" );
		s.append( "Automation Engine will be added to the WebLogic Application Server:" );
		s.append( "\n" );

		s.append( "Application Name:               " );
		if ( SetupUtils.osIsWindows() ) s.append( "      " );
		s.append( SetupSupport.getProp("install.webLogic.application.name") );
		s.append( "\n" );

		s.append( "Web Application Name:           " );
		if ( SetupUtils.osIsWindows() ) s.append( " " );
		s.append( SetupSupport.getProp("install.webLogic.webAppComponent.name") );
		s.append( "\n" );


		s.append( "Web Application Target:         " );
		if ( SetupUtils.osIsWindows() ) s.append( "  " );
		s.append( SetupSupport.getProp("install.webLogic.webAppComponent.target") );
		s.append( "\n" );

		// This label has no padding, so the value follows the colon directly.
		s.append( "Web Application ServletReloadCheckSecs:" );
		s.append( SetupSupport.getProp("install.webLogic.webAppComponent.ServletReloadCheckSecs") );
		s.append( "\n" );
		s.append( "\n" );

	//
	// websphere config specific
	//
    } else if ( SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE ) {
		s.append( "\n" );
		s.append( "Automation Engine will be added to the WebSphere Application Server:" );
		s.append( "\n" );

		s.append( "context:                        " );
		s.append( SetupSupport.getProp("install.webSphere.webModule.context") );
		s.append( "\n" );
		s.append( "\n" );
	}



    // The whole text is replaced, not appended, so repeated visits never duplicate lines.
    configurationText.setText( s.toString() );

  }


  public void actionPerformed( ActionEvent e ) {
	  Object source = e.getSource();
	  if ( source.equals( helpButton ) ) {
	    HelpDialog.showHelp( MainFrame.getInstance(),
				 helpButton.getLocationOnScreen(),
				 HELPFILE );
	  } // help panel handling
  } // end actionPerformed

}

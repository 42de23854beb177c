/*
 * Final results page of the configuration wizard, driven by the InstallLogger counts. On entry it
 * writes a headline from the error and warning counts. It then fills a read-only text area: with
 * errors, it shows the logger's last record; without errors, it shows either a standalone finish
 * hint or numbered start-up steps chosen by the detected HTTP server type. createPanelUI must have
 * run first, since panelEntered writes into the label and text area it creates.
 */
package com.valvatia.install.gui;

import com.valvatia.BSConfig;
import com.valvatia.install.Constants;
import com.valvatia.install.InstallLogger;
import com.valvatia.install.SetupUtils;
import com.valvatia.install.util.MainFrame;
import com.valvatia.install.util.MultiLineLabel;
import com.valvatia.install.util.WizardPanel;
import com.valvatia.install.util.WizardPanelEvent;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JPanel;

public class ConfigurationResults extends WizardPanel implements ActionListener{

  private transient Button helpButton;
  static final String  HELPFILE = "install" + File.separatorChar + "ConfigResultsPanelHelp.htm";
  private transient MultiLineLabel textDisplay;
  private transient TextArea configurationText;


  public ConfigurationResults() {
	setBanner( "Configuration Results" );
  }


  protected void createPanelUI(WizardPanelEvent event) {
 	super.createPanelUI(event);

	JPanel p;
	getMainPanel().setLayout( new BorderLayout() );
	setButtons( 0 );

	helpButton = new Button( "Help");
	p = new JPanel( new BorderLayout() );
	textDisplay = new MultiLineLabel("");
	p.add( textDisplay, BorderLayout.CENTER );

	JPanel helpPanel = new JPanel();
	helpPanel.add( helpButton, BorderLayout.NORTH );
	p.add( helpPanel, BorderLayout.EAST );

	getMainPanel().add( p, BorderLayout.NORTH );
	helpButton.addActionListener( this );

	// Zero rows and columns leave the size to the BorderLayout centre, and with only a vertical
	// scrollbar the AWT text area wraps long lines.
	configurationText = new TextArea(null, 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
	getMainPanel().add( configurationText, BorderLayout.CENTER );
	configurationText.setEditable( false );
	}


  protected void queryPanelExit( WizardPanelEvent event ) {

	// Exit only flushes standard output and never calls event.setAction, so this page does no
	// input check on leaving.
	System.out.flush();

  }


  protected void panelEntered( WizardPanelEvent event ) {

      
      InstallLogger logger = InstallLogger.getInstance();
      int warningCount = logger.getWarningCount();
      int errorCount   = logger.getErrorCount();

      String logDir = BSConfig.getHomedir();
      // With a home directory of /opt/valvatia on Unix this gives /opt/valvatia/logs/install.log;
      // the path is only named in messages and is not read here.
      String logFileName = new String( logDir + File.separator + "logs" + File.separator + "install.log" );

      //  "configuration completed with 6 errors. Review the log below, correct the errors, and run setup again."
      StringBuffer s = new StringBuffer();
      // With 0 errors and 2 warnings the headline reads "Configuration was successful however 2
      // warnings were encountered. You should review the log file (...)". With 1 error it reads
      // "Configuration completed with 1 error. Review the log below, correct the errors, and run
      // setup again."
      if ( errorCount == 0 ) {
	  s.append( "Configuration" );
	  if ( warningCount == 0 ) {
	      s.append( " was successful!\n" );
	  } else {
	      s.append( " was successful however " + warningCount );
	      s.append( (warningCount == 1) ? " warning was " : " warnings were " );
	      s.append( "encountered.  You should review the log file " );
	      s.append("(" + logFileName + ").  ");
	  }
      } else {
	  s.append( "Configuration completed with " + errorCount );
	  s.append( (errorCount == 1) ? " error.  " : " errors.  " );
	  s.append( "Review the log below, correct the errors, and run setup again." );
      }

      textDisplay.setText( s.toString() );

      s = new StringBuffer();
      if ( errorCount > 0 ) {
	  try {
	      // Only the logger's last record is shown, not the whole log file. If fetching it throws,
	      // a pointer to the log file path plus the exception text take its place.
	      s.append( InstallLogger.getInstance().getLastRecord() );
	  } catch ( Exception e ) {
	      s.append( "Errors encountered during display of " + logFileName + ".\n" +
			"Please review this file for more information." );
	      s.append( "<" + e + ">" );
	  }
      } else {
	  // No errors...
	  if ( System.getProperty( "isStandalone", "false" ).equals( "true" ) ) {
	      s.append( "Press Finish to configure Valvatia Factory "
			+ Constants.majorReleaseVersion + " Designer." );
	  } else {
	      s.append( " * * * * * * *  Important Information  * * * * * * *\n" );
	      s.append( "To use Factory:\n" );
	      // i numbers the steps: the first HTTP type branch that matches adds step 1, and the
	      // tutorial line then becomes step 2.
	      int i = 1;
	      if ( SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE ) {
		  s.append( i++ ).append( ".  Start WebSphere Server\n" );
	      } else if ( SetupUtils.getHttpType() == Constants.HTTP_IPLANET ) {
		  s.append( i++ ).append( ".  Start IPlanet Application Server\n" );
	      } else if ( SetupUtils.getHttpType() == Constants.HTTP_TOMCAT ) {
		  s.append( i++ ).append( ".  Start Tomcat Application Server\n" );
	      } else if ( SetupUtils.getHttpType() == Constants.HTTP_WEBLOGIC ) {
		  s.append( i++ ).append( ".  Start WebLogic Server\n" );
	      } else {
		  s.append( i++ ).append( ".  Start your Application Server\n" );
	      }
          s.append( i++ ).append( ".  Review the tutorials and sample application to learn how to use Valvatia Factory "
                                  + Constants.majorReleaseVersion + " .");
          s.append( "\n" );
	  }
      }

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

/*
 * Progress page that saves the install properties and then runs the configuration in the
 * background. panelEntered disables Next, stores InstallProperties and, on success, starts a new
 * Configuring instance on its own thread. run starts InstallBS on another thread and polls the
 * logger's status into the warnings label every half second. The labels are static, so the worker
 * instance updates the labels built by the displayed panel. When the work ends or fails, the
 * finally block enables the next button and shows the warning and error counts.
 */
package com.valvatia.install.gui;

import com.valvatia.BSConfig;
import com.valvatia.install.Constants;
import com.valvatia.install.InstallBS;
import com.valvatia.install.InstallLogger;
import com.valvatia.install.InstallProperties;
import com.valvatia.install.util.WizardPanel;
import com.valvatia.install.util.WizardPanelEvent;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Configuring extends WizardPanel implements Runnable{


  private static JLabel workingImageLabel;
  private static JLabel doneImageLabel;
  private static JLabel doneLabel;
  private static JLabel warningsLabel;

  /**
   * The main constructor of the class
   */
  public Configuring() {
	setBanner(new StringBuffer("Configuring Valvatia Factory ").append(Constants.majorReleaseVersion).toString() );

  }

  /**
   * Creates the UI for this panel
   * @param event The wizard panel event associated with creation
   */
  protected void createPanelUI( WizardPanelEvent event ) {
	super.createPanelUI(event);
	getMainPanel().setLayout(new BorderLayout());
	setButtons(2);


	//
	// top animation
	//

	ImageIcon storyBoardImage = new ImageIcon( BSConfig.getHomedir() + "/install/storyboard.gif");
	workingImageLabel= new JLabel( storyBoardImage );
	getMainPanel().add(workingImageLabel,BorderLayout.NORTH);

	JPanel donePanel = new JPanel(new BorderLayout());
	doneLabel = new JLabel("Configuring Valvatia, please be patient..."); // default label text
	warningsLabel = new JLabel("                         ");
	donePanel.add(doneLabel,BorderLayout.NORTH);
	donePanel.add(warningsLabel,BorderLayout.SOUTH);
	getMainPanel().add(donePanel,BorderLayout.SOUTH);

  }

  protected void panelEntered( WizardPanelEvent event ) {
	getNextButton().setEnabled(false);

	workingImageLabel.grabFocus();

	try {
	    InstallProperties.getInstance().store();
	} catch ( IOException e ) {
		if ( doneImageLabel != null ) {
		    doneImageLabel.setVisible( true );
		}
		// A failed store stops here, so no worker starts and the Next button stays disabled.
		doneLabel.setText( "Configuration encountered a fatal error:" );
		warningsLabel.setText( "Error saving install properties to " + InstallProperties.instFile + "\n <" + e + ">");
		return;
	}

	  //  create a worker thread
      Configuring worker = new Configuring();
      new Thread(worker).start();
  }

  public void run()  {
      InstallLogger logger = InstallLogger.getInstance();

      try {


          //  run the configuration
          InstallBS sf = new InstallBS();
          Thread t= new Thread(sf);
          t.start();
          String oneSec,msg;
          // Polling begins after a 500 ms pause, and each join waits at most 500 ms, so the label
          // refreshes about twice a second until InstallBS finishes.
          Thread.sleep(500);
          while(t.isAlive()){
            // wait for 500 ms (half a second)
              t.join(500);
              msg=logger.getStatus();
              if (msg!=null)
              {
                  oneSec=msg;
                  
                  // Only the "Configuring generic models" status gets a percentage, for example
                  // "Configuring generic models (40% complete)" when percentLeft returns 40.
                  if (oneSec.equals("Configuring generic models")) oneSec=oneSec+" ("+logger.percentLeft()+"% complete)";
                  warningsLabel.setText(oneSec);
              }
          }
      }
      catch(Exception e) {
          System.out.println("thread exception " + e );
          e.printStackTrace();
      }  catch ( Error e ) {
          System.out.println( "thread error " + e );
          e.printStackTrace();
	} finally {
            getNextButton().setEnabled(true);

            int warningCount = logger.getWarningCount();

            doneLabel.setText( "Configuration completed with");
            // With 1 warning and 0 errors this shows "1 warning, 0 errors.  Press Next to
            // Continue."; with exactly one error the Press Next hint is left out.
            warningsLabel.setText( warningCount + ((warningCount == 1) ? " warning, " : " warnings, ") +
                            logger.getErrorCount() + ((logger.getErrorCount() == 1) ? " error." : " errors.  Press Next to Continue."));
        }
    }

}
//end Configuration

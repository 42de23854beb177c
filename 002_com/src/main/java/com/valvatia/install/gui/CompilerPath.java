/*
 * Wizard page that collects the Java compiler path. On entry it fills the text field from the
 * valvatia.methods.compiler install property. On the first visit, if that property is empty, it
 * asks SetupUtils to detect a path. On exit it stores the typed path back into that property only
 * when the file exists, and an empty or missing path shows an error dialog instead. The static
 * isVisited flag records one successful exit, so later entries show only the stored value.
 */
package com.valvatia.install.gui;

import com.valvatia.install.SetupUtils;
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
 * Wizard panel that asks for the Java compiler path and stores it as valvatia.methods.compiler.
 */
public class CompilerPath extends WizardPanel implements ActionListener{

  static final String  HELPFILE = "install" + File.separatorChar + "CompilerPathHelp.html";
  private transient Button helpButton;
  private transient JTextField pathField;
  /**
   * Static, so the flag is shared by every CompilerPath instance, and only a successful exit sets
   * it.
   */
  private static boolean isVisited = false;
  private static MultiLineLabel textDisplay = null;
  private static boolean isDebug = (new Boolean(System.getProperty("isDebug","false"))).booleanValue();

  public CompilerPath(){
 	setBanner( "Set compiler path" );

  }

  protected void createPanelUI(WizardPanelEvent event) {
    try{
 	super.createPanelUI(event);

	JPanel p;
	getMainPanel().setLayout( new BorderLayout() );
	setButtons( 0 );


	p = new JPanel( new BorderLayout() );
	String text = "Please provide the java compiler path, which will be used to compile Automation Engine Web Application.";

	textDisplay = new MultiLineLabel(  text );
	p.add( textDisplay, BorderLayout.CENTER );

	JPanel helpPanel = new JPanel();
	helpButton = new Button( "Help");
	helpPanel.add( helpButton, BorderLayout.NORTH );
	helpPanel.setCursor( Cursor.getDefaultCursor() );
	p.add( helpPanel, BorderLayout.EAST );

	getMainPanel().add( p, BorderLayout.NORTH );
	helpButton.addActionListener( this );

	JPanel pathPanel = new JPanel();
	GridBagLayout gridbag = new GridBagLayout();
	pathPanel.setLayout( gridbag );
	JLabel pathLabel = new JLabel( "Path: ");
	// Filled by queryPanelEnter and read by queryPanelExit, so createPanelUI must run before
	// either of them, since both call methods on this field.
	pathField = new JTextField( "" );
	pathPanel.add( pathLabel, new GridBagConstraints( 0, 2, 1, 1,
							  0.0, 0.0,
							  GridBagConstraints.WEST,
							  GridBagConstraints.NONE,
							  new Insets( 0, 0, 0, 8 ),
							  0, 0 ) );

	pathPanel.add( pathField, new GridBagConstraints( 1, 2, 1, 1,
							  1.0, 0.0,
							  GridBagConstraints.WEST,
							  GridBagConstraints.HORIZONTAL,
							  new Insets( 5, 0, 0, 0 ),
							  0, 0 ) );

 	getMainPanel().add(pathPanel, BorderLayout.SOUTH );
    }catch(Exception e){
	System.out.print(e);
	e.printStackTrace();
    }
  }



  public void actionPerformed( ActionEvent e ) {
	Object source = e.getSource();
	// Only the help button is registered with this listener, so events from any other source do
	// nothing.
	if ( source.equals( helpButton  ) ) {
	    HelpDialog.showHelp( MainFrame.getInstance(),
				 helpButton.getLocationOnScreen(),
				 HELPFILE );
	}// end help handling
  } // end actionPerformed


  public void queryPanelEnter( WizardPanelEvent event ){
      // A value that is empty after trimming counts as no path set.
      String compilerPath = SetupSupport.getProp("valvatia.methods.compiler", "").trim();
      if(!isVisited){
	  // on the first visit, look up a compiler path if none is set yet
	  if(compilerPath.length() == 0){
	      try{
		  // If detection throws, compilerPath keeps the empty value read above and the field is
		  // left blank; the stack trace is printed only when isDebug is set.
		  compilerPath = SetupUtils.getCompilerPath(SetupSupport.getInstallProps());
	      }catch(Exception e){
		  if(isDebug){
		      System.out.println("exception met retrieving compiler path");
		      e.printStackTrace();
		  }
	      }
	      pathField.setText(compilerPath);
	  }else{
	      pathField.setText(compilerPath);
	  }
      }else{
	  pathField.setText(compilerPath);
      }
  }
  /**
   * Check for completion and set install properties accordingly.
   */
  protected void queryPanelExit( WizardPanelEvent event ) {
      try {

	  // Surrounding spaces are dropped, so "  " counts as empty and " /usr/bin/javac " is checked
	  // and stored as "/usr/bin/javac".
	  String javaCompilerPath = pathField.getText().trim();
	  if(javaCompilerPath.length() == 0){
	      JOptionPane.showMessageDialog(
					    MainFrame.getInstance(),
					    "Compiler path can not be empty",
					    "Error",
					    JOptionPane.ERROR_MESSAGE );
	  }else{
	      File cp = new File(javaCompilerPath);
	      // Only a path that exists passes. The early return is the one path that skips the
	      // setAction(3) at the end; empty input, a missing file and any exception all reach it.
	      if(cp.exists()){
		  SetupSupport.setProp("valvatia.methods.compiler", javaCompilerPath);
		  isVisited = true;
		  return;
		  
	      }
	      else{
		  JOptionPane.showMessageDialog(
						MainFrame.getInstance(),
						"Compiler does not exist",
						"Error",
						JOptionPane.ERROR_MESSAGE );
		  }
		  
	  }
	  
      } catch ( Exception e ) {
	  // After an exception the action is set here before the dialog, and execution then falls
	  // through to set it again below.
	  event.setAction( 3 );
	  JOptionPane.showMessageDialog( MainFrame.getInstance(),
					 "There was an error validating your input.\nPlease verify the values you entered and\ncontact support.",
					 "Error",
					 JOptionPane.ERROR_MESSAGE );
	  e.printStackTrace();
      }
      event.setAction( 3 );
  }
    
  /**
   * Builds the panel and asks for its main panel without showing any window.
   */
  public static void main(String[] args){
      CompilerPath jsp = new CompilerPath();
      jsp.getMainPanel();
  }
 }

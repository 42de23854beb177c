/*
 * Collects the deployment settings for registering the engine on the application server, reading
 * existing server configuration through WlUtils and storing the answers as install properties.
 * createPanelUI builds the form, queryPanelEnter fills it, and queryPanelExit validates each field
 * in turn and writes it back with SetupSupport.setProp. The form's rows depend on whether WlUtils
 * reports an existing web-application node and on how many target servers it lists. The static
 * isVisited flag is set by queryPanelExit on each path that stores a target. Once set, later
 * entries reload the saved properties instead of computing defaults, and later exits skip the
 * low-reload confirmation.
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
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * WLDeployment
 *
 * prompts the user for weblogic deployment settings: application name, web application name,
 * ServletReloadCheckSecs and target servers.
 */
public class WLDeployment extends WizardPanel
implements ActionListener {

	/**
	 * Help page path relative to the working directory, built with the platform separator, so it
	 * reads install/WLDeploymentHelp.html on Unix.
	 */
	static final String HELPFILE = 
		"install"+File.separatorChar+"WLDeploymentHelp.html";

	private transient Button helpButton;

	// widgets
	private transient JTextField webNameField;
	private transient JTextField reloadField;
	private transient JTextField appNameField;
	private transient JList serverList;
	private transient DefaultListModel listModel;
	/**
	 * Server names from WlUtils, in the same order as listModel, so an index into the list widget
	 * is also an index into this list; queryPanelEnter and queryPanelExit both rely on that.
	 */
	private ArrayList serverNames;
	/**
	 * Number of comma-separated tokens in webAppServers; "s1,s2" gives 2 and an empty string gives
	 * 0, and exactly 1 makes queryPanelExit store webAppServers without reading the list
	 * selection.
	 */
	private int serversCount;

	/**
	 * Comma-separated server string from WlUtils, stored unchanged as the target when serversCount
	 * is 1.
	 */
	private String webAppServers = null;

	//flag of reload value checking
	private boolean reloadSatisfied = false;
	/**
	 * Static, so it holds the label from the most recent createPanelUI call of any instance, and
	 * that label is the one whose text queryPanelEnter replaces.
	 */
	private static MultiLineLabel textDisplay = null;

	/**
	 * Rebuilt from the current install properties in createPanelUI, queryPanelEnter and
	 * queryPanelExit, so each call reads what earlier panels stored.
	 */
	private transient WlUtils utils;

	//flag of having visited this panel
	private static boolean isVisited = false;
	/** 
	 * Constructor.
	 */
	public WLDeployment() {
		setBanner("Set WebLogic Deployment Parameter");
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
			utils = new WlUtils(SetupSupport.getInstallProps());
			getMainPanel().setLayout(new BorderLayout());
			setButtons( 0 );

			JPanel p5 = new JPanel(new BorderLayout());
			String oldReload = utils.getReload();
			// A blank or missing reload value is shown as 1 in the message only; the field itself
			// is filled later by queryPanelEnter.
			if (oldReload==null || oldReload.trim().length()==0) oldReload = "1";

			String text = "Please provide the following information to register the Automation Engine on WebLogic.  You are using a value of "+oldReload+" second";

			// Adds the plural only for a parsed value above 1: "5" gives "5 seconds", while "1" or
			// an unparsable value such as "abc" keeps "second".
			try{
				if (new Integer(oldReload).intValue()>1) text +="s";
			}catch (Exception e){
				if (isDebug) System.out.println("invalid reload: " + oldReload);
			}

			text +=" for ServletReloadCheckSecs. Examplesoft recommends that you set it to at least 300 seconds. Click 'Help' for detailed information. ";
			
			textDisplay = new MultiLineLabel(text);

			p5.add(textDisplay, BorderLayout.CENTER);
			JPanel p6 = new JPanel();
			helpButton = new Button("Help"); 
			p6.add(helpButton,BorderLayout.NORTH);
			p6.setCursor(Cursor.getDefaultCursor());
			p5.add(p6, BorderLayout.EAST);
			getMainPanel().add(p5, BorderLayout.NORTH);
			helpButton.addActionListener(this);

			Label appNameLabel; //application name
			Label webNameLabel; //web application name
			Label reloadLabel; //servlet reload time
			Label serversLabel; //servers
			appNameLabel   = new Label("Application Name:", Label.LEFT);
			webNameLabel   = new Label("Web Application Name:", Label.LEFT);
			reloadLabel   = new Label("ServletReloadCheckSecs:", Label.LEFT);
			if (SetupUtils.osIsWindows()){
				serversLabel   = new Label("Target Servers:        ", Label.LEFT);
			}else{
				serversLabel   = new Label("Target Servers:        ", Label.LEFT);
			}

			webNameField = new JTextField(80);
			reloadField = new JTextField(80);
			appNameField = new JTextField(80);

			listModel = new DefaultListModel();
			// Every server name is copied into the list model in order; with exactly one name it
			// is preselected, so queryPanelExit finds a selection without user action.
			serverNames = utils.getServerNames();
			if (isDebug) System.out.println("in wldeployment "+ serverNames);
			for (int i=0;i<serverNames.size();i++) {
				listModel.addElement(serverNames.get(i));
			}
			serverList =  new JList(listModel);
			serverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			if (listModel.size() == 1) serverList.setSelectedIndex(0);
			serverList.setVisibleRowCount(3);
			JScrollPane listScrollPane = new JScrollPane(serverList);

			webAppServers = utils.getWebAppServerNames();

			// The tokenizer only counts tokens here; the raw string is kept for the single-server
			// case in queryPanelExit.
			StringTokenizer st = new StringTokenizer(webAppServers,",");
			serversCount = st.countTokens();

			p = new JPanel(); 	 //create a composite panel
			GridBagLayout gridbag = new GridBagLayout();
			p.setLayout(gridbag);

			// With an existing web-application node, only the reload row is added, plus the server
			// list when more than one target server is configured. Otherwise all four rows are
			// added.
			if (utils.isWebAppNodeFound()) {  //existing web application: only reload time and servers are editable
				//build up the screen:
				p.add( reloadLabel,
						new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, 
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0,0,0,8), 0,0));
				p.add( reloadField,
						new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(5,0,0,0), 0,0));
				if (serversCount>1){ //more than one target server
					p.add( serversLabel,
							new GridBagConstraints( 0, 2, 1, 3, 0.0, 0.0,
									GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(0,0,0,8), 0,0 ));
					p.add( listScrollPane,
							new GridBagConstraints( 1, 2, 1, 3, 1.0, 0.0,
									GridBagConstraints.WEST,
									GridBagConstraints.HORIZONTAL, new Insets(5,0,0,0),0,0));
					getMainPanel().add(p, BorderLayout.SOUTH);
				}
				// The application name field is not placed on the form in this branch, but it
				// still holds the text set by queryPanelEnter, and queryPanelExit still reads and
				// validates it.
				appNameField.setVisible(false);
			}else { //no existing web application node
				//build up the screen:
				p.add( appNameLabel,
						new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0,0,0,8),0,0 ));

				p.add( appNameField,
						new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(5,0,0,0),0,0 ));

				p.add( webNameLabel,
						new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0,0,0,8),0,0 ));
				p.add( webNameField,
						new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL,new Insets(5,0,0,0), 0,0));
				p.add( reloadLabel,
						new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0,0,0,8),0,0 ));
				p.add( reloadField,
						new GridBagConstraints( 1, 3, 1, 1, 1.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(5,0,0,0), 0,0));
				p.add( serversLabel,
						new GridBagConstraints( 0, 4, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0,0,0,8),0,0 ));
				p.add( listScrollPane,
						new GridBagConstraints( 1, 4, 1, 1, 1.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(5,0,0,0), 0,0));
			}

			p.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
			getMainPanel().add(p, WizardPanel.CONTENT_POSITION);

		}
		catch( Exception e ) { 
			// Any failure while building only prints a stack trace; components created after the
			// failing step are not added.
			e.printStackTrace();}
		}

		/** 
		 * actionPerformed
		 *
		 * @param event
		 */
		public void actionPerformed( ActionEvent event) { 
			Object source = event.getSource();
			// Only the help button is registered with this listener.
			if( source.equals( helpButton )) {
				HelpDialog.showHelp( MainFrame.getInstance(),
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
			// On re-entry after a stored target, all fields come back from the properties saved on
			// the last exit. Each target token is looked up by name in serverNames, where a name
			// not in the list gives index -1.
			if (isVisited) {
				appNameField.setText( SetupSupport.getProp("install.webLogic.application.name")); 
				webNameField.setText( SetupSupport.getProp("install.webLogic.webAppComponent.name")); 
				reloadField.setText( SetupSupport.getProp("install.webLogic.webAppComponent.ServletReloadCheckSecs")); 
				StringTokenizer st = new StringTokenizer(SetupSupport.getProp("install.webLogic.webAppComponent.target"));
				int[] selectedIndices = new int[st.countTokens()];
				int i=0;
				while (st.hasMoreTokens()) {
					String server = st.nextToken().trim();
					selectedIndices[i++] = serverNames.indexOf(server);
				}
				serverList.setSelectedIndices(selectedIndices);
				serverList.ensureIndexIsVisible(selectedIndices[0]);
				return;
			}
		        
			try{
				// First entry: the application name comes from WlUtils, falling back to
				// WlUtils.getUniqueAppName when it is null or blank.
				utils = new WlUtils(SetupSupport.getInstallProps());
				
		        String appName = "";
		        appName = utils.getAppName();
		        if (appName ==null || appName.trim().length() == 0 ) appName = utils.getUniqueAppName();
		        appNameField.setText(appName);

				String webName = "";
				webName = utils.getWebName();
				// With no configured web name, the URI from WlUtils is used unless it already
				// appears among the existing web-application names; in that case the saved install
				// property is used instead.
				if ( webName == null || webName.trim().length() == 0) {
					boolean exceptionCreated = false;
					String uri = null;
					uri = utils.getUri();
					if (isDebug) System.out.println("uri: "+uri);
					if (exceptionCreated || isListed(utils.getWebAppNames(), uri)) {
						webName = SetupSupport.getProp("install.webLogic.webAppComponent.name");
					}else{
						webName = uri;
					}
				}
				webNameField.setText(webName);

				String reload = "";
				reload = utils.getReload();
				// A reload value of at least 300 replaces the message text and sets
				// reloadSatisfied. Any non-blank value, even an unparsable one treated as 0, is
				// shown unchanged. For example, "120" is shown as is, "abc" is shown but later
				// rejected by queryPanelExit, and a blank value puts 300 in the field.
				if ( reload != null && reload.trim().length() != 0 ) {
				    int reloadNum = 0;
				    try{
				        reloadNum = new Integer(reload).intValue();
				    }catch (NumberFormatException nfe){
				        if (isDebug) System.out.println("invalid reload: " + reload);
				    }
				    if (reloadNum >= 300){
				  	  String txt = "You are using a value greater than or equal to 300 seconds for ServletReloadCheckSecs.";
					  txt +=" This value meets Examplesoft's recommended setting for the parameter.";
					  // With one server the list is not consulted, so the message points straight
					  // to the next button.
					  if (serversCount == 1)
					  	txt +=" Please click the next button on this panel to continue.";
						else
						txt +=" Click the help button for detailed information.";
						textDisplay.setText(txt);
						reloadSatisfied = true;
					}

					reloadField.setText(reload);
				}else{
			        reloadField.setText("300");
			    }
			
			}catch (IOException ioe){
				// An IOException from WlUtils leaves any fields not yet filled with their previous
				// text.
				if (isDebug) ioe.printStackTrace();
			}

		} /* end of queryPanelEnter */

		private static final transient boolean isDebug;
		static {
			// Boolean parsing gives true only for the string "true" in any letter case; a missing
			// property defaults to false.
			isDebug = (new Boolean(System.getProperty("isDebug", "false"))).booleanValue();
		}

		public void setDebugValues() {
			appNameField.setText("factoryadmin"); 
			webNameField.setText("welcome"); 
			reloadField.setText("welcome"); 
		} /* end of setDebugValues */

		/** 
		 * queryPanelExit
		 *
		 * @param evt 
		 */
		protected void queryPanelExit(WizardPanelEvent evt) {
			try{ 
				utils = new WlUtils(SetupSupport.getInstallProps());
				// Checks run in field order, and each value is stored as soon as it passes. A
				// later failure shows a dialog, sets action 3 on the event and returns, but
				// earlier properties stay stored; for example, the application name is saved even
				// when the web name is empty.
				String appName = appNameField.getText().trim();
				if (appName.length() == 0) {
					JOptionPane.showMessageDialog(MainFrame.getInstance(), "Application name can't be empty","Error", JOptionPane.ERROR_MESSAGE);
					evt.setAction(3);
					return;
				}
				// The duplicate-name check applies only when WlUtils finds no existing web node;
				// isListed treats a null name list as containing nothing.
				if (utils.getWebNode() == null && isListed(utils.getAppNames(), appName) ) {
					JOptionPane.showMessageDialog(MainFrame.getInstance(), "Application name already exist in config.xml","Error", JOptionPane.ERROR_MESSAGE);
					evt.setAction(3);
					return;
				}

				SetupSupport.setProp("install.webLogic.application.name",appName);

				String webName = webNameField.getText().trim();
				if (webName.length() == 0) {
					JOptionPane.showMessageDialog(MainFrame.getInstance(), "Web application name can't be empty","Error", JOptionPane.ERROR_MESSAGE);
					evt.setAction(3);
					return;
				}

				if (utils.getWebNode() == null && isListed(utils.getWebAppNames(), webName)) {
					JOptionPane.showMessageDialog(MainFrame.getInstance(), "Web Application name already exist in config.xml","Error", JOptionPane.ERROR_MESSAGE);
					evt.setAction(3);
					return;
				}
				SetupSupport.setProp("install.webLogic.webAppComponent.name",webName);

				String reload = reloadField.getText().trim();
				int reloadNum = 0;
				try{
					// Parses the trimmed text as a decimal int, so "300s", an empty string or a
					// value beyond the int range is rejected here.
					reloadNum = new Integer(reload).intValue();
				}catch (Exception e){
					JOptionPane.showMessageDialog(MainFrame.getInstance(), "ServletReloadCheckSecs should be an integer, input is invalid: "+reload,"Error", JOptionPane.ERROR_MESSAGE);
					evt.setAction(3);
					return;
				}

				// The low-value confirmation appears only before the panel's first successful
				// exit. Only an explicit No stops here; closing the dialog returns CLOSED_OPTION,
				// which continues to storing the value.
				if (reloadNum<300 && !isVisited) {
	    	        	    String txt = "Examplesoft recommends that you set ServletReloadCheckSecs to at least 300 ";
	    	        		txt += "\nseconds, using a smaller value may adversely affect the engine's performance,";
	    	        	    txt += "\nare you sure you that you want to set it to " + reload +"?" ;
	    	        	    int choice = JOptionPane.showConfirmDialog(MainFrame.getInstance(), txt ,"Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
	    	        	    if (choice == JOptionPane.NO_OPTION) {
	    	        	      evt.setAction(3);
	    	        	      return;
	    	        	    }
				}
				SetupSupport.setProp("install.webLogic.webAppComponent.ServletReloadCheckSecs",reload);

				String target = "";
				// With exactly one configured server, its name is stored as the target and the
				// list selection is ignored.
				if (serversCount == 1) { //only one server
				    target = webAppServers;
				    SetupSupport.setProp("install.webLogic.webAppComponent.target", target);
					isVisited = true;
					return;
				}

				Object selectedServers[] = serverList.getSelectedValues();
				// With nothing selected, a list that shows a single row uses that row's server as
				// the target; otherwise the user must pick one.
				if (selectedServers.length == 0 ) {
					if (serverList.getFirstVisibleIndex() == serverList.getLastVisibleIndex()){
						selectedServers = new Object[1];
						selectedServers[0] = serverNames.get(serverList.getFirstVisibleIndex());
						target =(String) selectedServers[0];
						SetupSupport.setProp("install.webLogic.webAppComponent.target",target);
						isVisited = true;
						return;
					}else{
						JOptionPane.showMessageDialog(MainFrame.getInstance(), "You must select one server from the server list","Error", JOptionPane.ERROR_MESSAGE);
						evt.setAction(3);
						return;
					}
				}
				// Joins the selected names with commas and drops the trailing comma; for example,
				// s1 and s2 become "s1,s2,", then "s1,s2".
				for (int i=0;i<selectedServers.length;i++){
				  target += selectedServers[i]+",";
				}

				target = target.substring(0,target.length()-1);
				
				
				SetupSupport.setProp("install.webLogic.webAppComponent.target",target);
				isVisited = true;
				
					
			}catch(Exception e) {
				// Any other exception, such as a WlUtils read failure, also sets action 3 and
				// leaves isVisited unchanged.
				evt.setAction(3);
				JOptionPane.showMessageDialog(MainFrame.getInstance(), "There was an error validating your input.\nPlease verify the values you entered and\ncontact support.","Error", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		} /* end of queryPanelExit */

	// The name lists are null when config.xml could not be read, and then hold no name.
	private static boolean isListed(ArrayList names, String name) {
		return names != null && names.contains(name);
	}
} /* end of WLDeployment */

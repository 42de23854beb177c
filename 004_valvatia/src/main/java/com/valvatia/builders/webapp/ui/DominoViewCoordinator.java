/*
 * Coordinates builder editor inputs for a Domino view. It gathers connection settings, queries the
 * server through DominoUtil for database, view, form and agent names, and offers them as input
 * choices. getConnectionProperties merges a properties file from the Domino config directory with
 * server, user and password inputs; each list refresh builds a DominoUtil from the result and
 * releases it. processInputChange reruns the database or view refresh when GetDatabaseList or
 * DatabaseName changes, and toggles the credential and schema-form inputs. terminate stores the
 * password in its {obs} form, which getConnectionProperties reverses when reading.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.DominoUtil;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.Message;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DominoViewCoordinator extends WebAppBaseCoordinator {

	protected DynamicBuilderInputDefinition databaseNameInput;
	protected DynamicBuilderInputDefinition viewNameInput;
    protected DynamicBuilderInputDefinition credentialSelector;
    protected DynamicBuilderInputDefinition docSchemaFormNameInput;
	protected DynamicBuilderInputDefinition agentNameInput;
	protected DynamicBuilderInputDefinition connectionFile;



	public String initializeInputs(boolean isNewBuilderCall) {

		databaseNameInput =  context.findInputDefinition("DatabaseName");
		viewNameInput =  context.findInputDefinition("ViewName");
		docSchemaFormNameInput = context.findInputDefinition("DocSchemaFormName");
        credentialSelector = context.findInputDefinition("UseExecutionCredentials");
        connectionFile = context.findInputDefinition("ConnectionFile");
        connectionFile.setArgument("listDataObject", getPropertiesFileList());

        // The old option "false" is now "regen". The old option "true" is now "specified".
        String credType = credentialSelector.getString();
        if ( "false".equals(credType) )
            credentialSelector.setString("regen");
        else if ( "true".equals(credType) )
            credentialSelector.setString("specified");

        // Runs after the legacy mapping so that old saved calls show the right user and password
        // inputs.
        updateExecutionCredentials();

        // DocSchemaFormName is visible exactly when MakeDocumentVariable is checked, matching what
        // processInputChange does later.
        docSchemaFormNameInput.setVisible( context.findInputDefinition("MakeDocumentVariable").getBoolean() );

        return null;  // No error message
	}



	/**
	 * Always returns true, so the editor refreshes after any change.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if ( changed.getName().equals("GetDatabaseList") ) {
			// The name is read before the database list is refreshed. A non-empty choice then gets
			// its view list reloaded, with stale view, form and agent values cleared.
			String dbName = databaseNameInput.getString();
			updateDatabaseList(false);
            if ( dbName != null && dbName.length() > 0 )
    			updateViewList(dbName,true);
		}
		else if (changed == databaseNameInput ) {
			updateViewList(changed.getString(),true);
		}
        else if (changed.getName().equals("UseExecutionCredentials")) {
            updateExecutionCredentials();
        }
        else if (changed.getName().equals("MakeDocumentVariable")) {
            docSchemaFormNameInput.setVisible( changed.getBoolean() );
        }

		return(true);
	}

    /**
     * User name and password inputs show for specified or jaas; any other value, including regen
     * or null, hides them.
     */
    private void updateExecutionCredentials() {
        String type = credentialSelector.getString();
        if ( "specified".equals(type) || "jaas".equals(type) ) {
            context.findInputDefinition("ExecutionUserName").setVisible(true);
            context.findInputDefinition("ExecutionPassword").setVisible(true);
        }
        else {
            context.findInputDefinition("ExecutionUserName").setVisible(false);
            context.findInputDefinition("ExecutionPassword").setVisible(false);
        }
    }

	/**
	 * The finally block releases DominoUtil even if listing fails. Database names go to the
	 * listData argument, not listDataObject. With ignoreErrors false, a failure sets an editor
	 * error naming the server from the connection properties.
	 */
	protected void updateDatabaseList(boolean ignoreErrors) {
        Properties properties = getConnectionProperties();
		try {
			DominoUtil util = new DominoUtil(properties);
			try {
				List databaseList = util.getDatabaseNamesInternal();
				databaseNameInput.setArgument("listData", databaseList);
			}
			finally {
				util.cleanup();
			}
		}
		catch ( Exception e ) {
            if ( !ignoreErrors ) {
                String serverName = properties.getProperty("ServerName");
                String message = DominoMessages.getString("DominoViewCoordinator_unable_to_get_database_list_from_server") + serverName;
                context.setError(message);
                context.getError().addThrowable(e);
            }
		}
	}

	/**
	 * Loads view and form names for one database into their inputs, and processingInputChange
	 * decides whether selections that are now missing get cleared. Agent names load only when a
	 * subclass such as DominoPortletCoordinator has set agentNameInput, and that selection is
	 * checked in either mode. Any exception becomes an editor error naming both the server and the
	 * database.
	 */
	protected void updateViewList(String databaseName, boolean processingInputChange) {
        Properties properties = getConnectionProperties();
		try {
			DominoUtil util = new DominoUtil(properties);
			util.setDatabaseName(databaseName);
			List viewList = util.getViewNames();
			List formList = util.getFormNames();
			viewNameInput.setArgument("listDataObject", viewList);
			docSchemaFormNameInput.setArgument("listDataObject", formList);
			if (processingInputChange) {
				checkListInput(viewNameInput,viewList);
				checkListInput(docSchemaFormNameInput,formList);
			}
			if (agentNameInput != null) {
				List agentList = util.getAgentNames();
				agentNameInput.setArgument("listDataObject", agentList);
				checkListInput( agentNameInput, agentList );
			}
			util.cleanup();
		}
		catch ( Exception e ) {
            String serverName = properties.getProperty("ServerName");
            String message = DominoMessages.getString("DominoViewCoordinator_unable_to_get_information_from_server_1") + serverName
            				+ DominoMessages.getString("DominoViewCoordinator_unable_to_get_information_from_server_2") + databaseName;
			context.setError(message);
			context.getError().addThrowable(e);
		}
	}

	/**
	 * Clears a non-empty value that the list lacks, but only when the list has at least two
	 * entries, so an empty or blank-only list keeps the stored value. For example, value ColC with
	 * list ["", ColA, ColB] is cleared, while ColA is kept.
	 */
	protected void checkListInput(DynamicBuilderInputDefinition def, List list) {
		if (def == null) {
			return;
		}
		String currentValue = def.getString();
		if (currentValue == null || currentValue.length() == 0) {
			return;
		}
		if (list.size() <= 1) {
			return;
		}
		if (!list.contains(currentValue)) {
			def.setString("");
		}
	}

	/**
	 * The leading blank entry lets the connection file stay unset. Matching on .properties is case
	 * sensitive, and the file order is whatever File.listFiles returns, which is not sorted.
	 */
	public static List getPropertiesFileList() {
		List results = new ArrayList(); 
		results.add("");
		String directoryName = StringUtil.strcat(BSConfig.getHomedir(), ConfigLocation);
		File dir = new File(directoryName);
		File[] files = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return(name.endsWith(".properties"));
			}
		});
		// listFiles returns null when the config directory is missing
		if (files != null) {
			for (int x = 0; x < files.length; x++) {
				results.add(files[x].getName());
			}
		}
		return(results);
	}

	/**
	 * getPropertiesFileList and getConnectionProperties both resolve under the home directory plus
	 * this path, so each listed name loads from the same place.
	 */
	public static String ConfigLocation = "/config/domino_config/";
	

	 public void terminate()  {
	 	DynamicBuilderInputDefinition passwordDef = context.findInputDefinition("Password");
		if (passwordDef != null) {
			String password = passwordDef.getString();
			// The prefix check stops a value that is already obscured from being obscured again on
			// a later terminate.
			if (password != null && password.length() > 0 && !password.startsWith("{obs}")) {
				password = "{obs}" + BSConfig.obscurePropertyValue(password);
				passwordDef.setString(password);
			}
		}
	 }


    /**
     * File values load first, then any non-null ServerName, UserName or Password input replaces
     * them, with a warning on the builder call. A password with the {obs} prefix has the prefix
     * stripped and is passed to BSConfig.unObscureValue. A blank connection file skips loading,
     * leaving only the overrides.
     */
    public Properties getConnectionProperties() {
        Properties properties = new Properties();

        String connFile = context.findInputDefinition("ConnectionFile").getString();
        String serverName = context.findInputDefinition("ServerName").getString();
        String uName = context.findInputDefinition("UserName").getString();
        String pwd = context.findInputDefinition("Password").getString();

        String fileName = StringUtil.strcat(BSConfig.getHomedir(), ConfigLocation, connFile);
        BuilderCall builderCall = context.getBuilderCall();

        try {
            if (connFile != null && connFile.length() > 0) {
                File file = new File(fileName);
                FileInputStream fis = new FileInputStream(file);
                try {
                    properties.load(fis);
                }
                finally {
                    fis.close();
                }
            }

            if ((serverName != null || uName != null || pwd != null) && context.getBuilderCall() != null) {
                String message = DominoMessages.getString("DominoView_using_connection_override");
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
            }

            if (serverName != null)
                properties.put("ServerName", serverName);
            if (uName != null)
                properties.put("UserName", uName);
            if (pwd != null) {
                if ( pwd.startsWith("{obs}") )
                    pwd = BSConfig.unObscureValue(pwd.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
                properties.put("Password", pwd);
            }
        }
        catch (FileNotFoundException fnfe) {
            // A missing file is reported with its full path. The failure happens before any
            // override is put, and clearing then leaves empty properties, so later server lookups
            // run with no settings.
            if (builderCall != null) {
                String message = DominoMessages.getString("DominoView_no_connection_file");
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Message.format(message, fileName));
            }
            properties.clear();
        }
        catch (IOException ioe) {
            // A read error reports the path and the exception message, and also returns empty
            // properties.
            if (builderCall != null) {
                String message = DominoMessages.getString("DominoView_connection_file_error");
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Message.format(message, fileName, ioe.getMessage()));
            }
            properties.clear();
        }

        return properties;
    }
}

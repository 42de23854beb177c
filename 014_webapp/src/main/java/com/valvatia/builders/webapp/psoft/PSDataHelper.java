package com.valvatia.builders.webapp.psoft;

import com.valvatia.builders.webapp.PeopleSoftCIAccessBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class is a helper class for the builder methods to access PeopleSoft data through a component interface. The
 * connection settings and variable names are read from the builder properties on first use. By default each data
 * method connects on demand and disconnects when it is done; see setAutoDisconnect() and getPSAccess().
 **/

public class PSDataHelper extends BuilderHelper {
    private static final TracingLogger logger = TracingLogger.getInstance();
    /**
     * Filled by ci.find in findData and read by getInstanceKeys. disconnect() does not touch it,
     * so the keys of the last find stay available after the connection closes.
     */
    private List/*IXml*/getKeysList = new ArrayList();

    // Internal storage for build time properties, so that we don't need to refetch them all the time.
    private String name;
    private String connectionFile;
    private String hostServer;
    private String userName;
    private String password;
    private String componentName;
    private String runtimeCredentials;
    private String executionUserName;
    private String executionPassword;
    private String createKeysVarName;
    private String getKeysVarName;
    private String detailVarName;
    private String findKeysVarName;
    private String searchResultsVarName;
    /**
     * These are Boolean objects rather than primitives, so a null getDummyRows can mean the ci
     * setting is left alone. initialize sets the two history flags from the builder properties.
     */
    private Boolean getHistoryItems;
    private Boolean editHistoryItems;
    private Boolean getDummyRows;
    private String findBehavior;
    /**
     * This flag guards only the one-time property read. The connection is handled separately by
     * the psAccess null check, so reconnecting after disconnect() does not reread the properties.
     */
    private boolean initialized = false;

    /**
     * psAccess and ci are always set and cleared together. A null psAccess means the next
     * initialize opens a new connection.
     */
    private PSAccess psAccess;
    private CompInterface ci;
    private boolean addNewRows = false;
    private boolean deleteOldRows = false;
    private boolean autoDisconnect = true;

    /**
     * Use this method to retrieve data from PeopleSoft.
     * @param webAppAccess the webAppAccess variable passed into the builder methods.
     */
    public void getData(WebAppAccess webAppAccess) {
        logger.pushContext("getData");
        try {
            initialize(webAppAccess);

            // Set the standard (get history items, edit history items, etc. behavior).
            setStandardProperties(ci);

            // get the GetKeys passed in
            IXml getKeys = webAppAccess.getVariables().getXml(getKeysVarName);
            // If the variable was not set, pass in a blank GetKeys element.
            if (getKeys == null) {
                getKeys = XmlUtil.create("GetKeys");
            }

            // A null result becomes an exception, so the detail variable keeps its old value
            // instead of being set to null.
            IXml fieldData = ci.get(getKeys);
            if (fieldData == null) {
                String message = PeopleSoftMessages.getString("PSDataHelper.CouldNotGetInstance");
                throw new Exception(StringUtil.printf(message, componentName));
            }

            webAppAccess.getVariables().setXml(detailVarName, fieldData);

        }
        catch (Throwable t) {
            // rethrow the error, including any error messages from PeopleSoft.
            if (psAccess == null) {
                // psAccess is still null when initialize failed before a connection was created,
                // for example on a connection properties error, so there are no server messages to
                // attach.
                throw new WebAppRuntimeException(t);
            }
            else {
                throw new WebAppRuntimeException(t, psAccess.getMessages());
            }
        }
        finally {
            // This also runs after the rethrow, so a failed call still closes the connection.
            // disconnect() does nothing when no connection was made.
            if (autoDisconnect) {
                disconnect();
            }
            logger.popContext();
        }

    }

    /**
     * This method runs a find on the CI and stores the returned XML in the search results variable. The keys of the
     * found instances are collected and can be retrieved with the getInstanceKeys method of this class.
     * @param webAppAccess the webAppAccess variable passed into the builder methods.
     */
    public void findData(WebAppAccess webAppAccess) {
        logger.pushContext("findData");
        try {
            initialize(webAppAccess);

            // ci.find adds to the list it is given, so clearing it first keeps keys from an
            // earlier find out of getInstanceKeys.
            getKeysList.clear(); // Reset the getKeysList. We are going to populate it.

            // get the FindKeys passed in
            IXml findKeys = webAppAccess.getVariables().getXml(findKeysVarName);
            // If the variable was not set, pass in a blank FindKeys element.
            if (findKeys == null) {
                findKeys = XmlUtil.create("FindKeys");
            }

            IXml fieldData = ci.find(findKeys, findBehavior, getKeysList);
            webAppAccess.getVariables().setXml(searchResultsVarName, fieldData);

        }
        catch (Throwable t) {
            // rethrow the error, including any error messages from PeopleSoft.
            if (psAccess == null) {
                throw new WebAppRuntimeException(t);
            }
            else {
                throw new WebAppRuntimeException(t, psAccess.getMessages());
            }
        }
        finally {
            if (autoDisconnect) {
                disconnect();
            }
            logger.popContext();
        }

    }

    /**
     * Use this method to save data to PeopleSoft. The instance is located with the GetKeys variable and updated from
     * the detail variable. Use the save behavior methods (setSaveBehavior...) to prepare the behavior before calling
     * this method.
     * @param webAppAccess the webAppAccess variable passed into the builder methods.
     */
    public void saveData(WebAppAccess webAppAccess) {
        logger.pushContext("saveData");
        try {
            initialize(webAppAccess);

            // Set the standard (get history items, edit history items, etc. behavior).
            setStandardProperties(ci);

            // get the GetKeys passed in
            IXml getKeys = webAppAccess.getVariables().getXml(getKeysVarName);
            // If the variable was not set, pass in a blank GetKeys element.
            if (getKeys == null) {
                getKeys = XmlUtil.create("GetKeys");
            }

            IXml /*PSProperties*/updatedProperties = webAppAccess.getVariables().getXml(detailVarName);

            // Get the instance identified by the keys before applying the updates.
            IXml currentProperties = ci.get(getKeys);

            // write the updated and current properties to our log file if tracing is turned on.
            logger.write("The updated properties for the CI are:\n{0}", updatedProperties);
            logger.write("The current properties for the CI are:\n{0}", currentProperties);

            // The updates are applied after the get above; currentProperties itself is only
            // written to the trace log.
            ci.setProperties(updatedProperties, addNewRows, deleteOldRows);

            // A false return from save becomes an exception, which the catch below wraps together
            // with the server messages.
            if (!ci.save()) {
                String message = PeopleSoftMessages.getString("PSDataHelper.CouldNotSave");
                throw new Exception(StringUtil.printf(message, componentName));
            }
        }
        catch (Throwable t) {
            // rethrow the error, including any error messages from PeopleSoft.
            if (psAccess == null) {
                throw new WebAppRuntimeException(t);
            }
            else {
                throw new WebAppRuntimeException(t, psAccess.getMessages());
            }
        }
        finally {
            if (autoDisconnect) {
                disconnect();
            }
            logger.popContext();
        }

    }

    /**
     * Use this method to create a new row of data in PeopleSoft from the CreateKeys variable.
     * @param webAppAccess the webAppAccess variable passed into the builder methods.
     */
    public void createData(WebAppAccess webAppAccess) {
        logger.pushContext("createData");
        try {

            initialize(webAppAccess);

            // Set the standard (get history items, edit history items, etc. behavior).
            setStandardProperties(ci);

            // get the CreateKeys passed in
            IXml createKeys = webAppAccess.getVariables().getXml(createKeysVarName);
            // If the variable was not set, pass in a blank CreateKeys element.
            if (createKeys == null) {
                createKeys = XmlUtil.create("CreateKeys");
            }

            if (!ci.create(createKeys)) {
                String message = PeopleSoftMessages.getString("PSDataHelper.CreateFailed");
                throw new Exception(StringUtil.printf(message, componentName));
            }
        }
        catch (Throwable t) {
            // rethrow the error, including any error messages from PeopleSoft.
            if (psAccess == null) {
                throw new WebAppRuntimeException(t);
            }
            else {
                throw new WebAppRuntimeException(t, psAccess.getMessages());
            }
        }
        finally {
            if (autoDisconnect) {
                disconnect();
            }
            logger.popContext();
        }

    }

    /**
     * This is a simple wrapper around the API for invoking methods on component interfaces.
     * @param webAppAccess the webAppAccess variable passed into the builder methods.
     * @param methodName the name of the CI method to invoke.
     * @param arguments the arguments for the method.
     * @return the result of the method call.
     */
    public Object invokeMethod(WebAppAccess webAppAccess, String methodName, Object[] arguments) {
        logger.pushContext("invokeMethod");
        try {

            initialize(webAppAccess);

            // The finally block runs after this value is computed, so with autoDisconnect on, the
            // connection is already closed when the caller receives the result.
            return ci.invokeMethod(methodName, arguments);
        }
        catch (Throwable t) {
            // rethrow the error, including any error messages from PeopleSoft.
            if (psAccess == null) {
                throw new WebAppRuntimeException(t);
            }
            else {
                throw new WebAppRuntimeException(t, psAccess.getMessages());
            }
        }
        finally {
            if (autoDisconnect) {
                disconnect();
            }
            logger.popContext();
        }

    }

    /**
     * This method sets the behavior of subsequent save operations. Defaults are false, false.
     * @param addNewRows should PeopleSoft add newly inserted rows to the component.
     * @param deleteOldRows should PeopleSoft delete rows from the component.
     */
    public void setSaveBehavior(boolean addNewRows, boolean deleteOldRows) {
        this.addNewRows = addNewRows;
        this.deleteOldRows = deleteOldRows;
    }

    /**
     * This method sets the history items behavior of subsequent operations.
     * @param getHistoryItems should PeopleSoft return historical data.
     * @param editHistoryItems should PeopleSoft allow updates of historical data.
     */
    public void setHistoryItemsBehavior(boolean getHistoryItems, boolean editHistoryItems) {
        // The first time initialize runs, it overwrites both flags from the builder properties, so
        // a call made before the first data method is lost. Later calls persist across reconnects.
        this.getHistoryItems = new Boolean(getHistoryItems);
        this.editHistoryItems = new Boolean(editHistoryItems);
    }

    /**
     * This method sets the dummy rows behavior of subsequent operations. If it is never called, the CI setting is
     * left alone.
     * @param getDummyRows should PeopleSoft include a blank row at the bottom of returned collections.
     */
    public void setGetDummyRowsBehavior(boolean getDummyRows) {
        // This class never resets the value, so once it is set, every later getData, saveData and
        // createData applies it.
        this.getDummyRows = new Boolean(getDummyRows);
    }

    /**
     * @return the current value of the auto disconnect behavior.
     */
    public boolean getAutoDisconnect() {
        return autoDisconnect;
    }

    /**
     * Sets whether or not the getData, saveData, etc. methods should disconnect from the PeopleSoft server when they
     * are done. Turn it off if you need to make multiple requests over the same connection, and call disconnect() when
     * you are finished.
     * @param autoDisconnect true turns on autodisconnect, false turns it off.
     */
    public void setAutoDisconnect(boolean autoDisconnect) {
        this.autoDisconnect = autoDisconnect;
    }

    /**
     * This method returns the getKeys for the requested instance of the last findData() call.
     * @param instanceNumber the zero based instance number to return.
     * @return the getKeys for the requested instance, or null if the number is out of range.
     */
    public IXml getInstanceKeys(int instanceNumber) {
        // Example: after a find that collected 3 keys, 0 to 2 return them and -1 or 3 return null.
        // Before any find the list is empty, so every number gives null.
        return instanceNumber >= 0 && instanceNumber < getKeysList.size()
                ? (IXml) getKeysList.get(instanceNumber)
                : null;
    }

    /**
     * This method returns the PSAccess object for the configured PeopleSoft account. Use this method if you need to do
     * your own processing of CIs. The helper gives up its reference to the returned object, so later helper calls open
     * a new connection.
     * @param webAppAccess the webAppAccess variable passed into the builder methods.
     * @return the PSAccess object for the account, caller is responsible for calling disconnect on this object.
     */
    public PSAccess getPSAccess(WebAppAccess webAppAccess) {
        initialize(webAppAccess);
        // With autoDisconnect off, this may be a connection already used by earlier calls.
        // Clearing the fields below means disconnect() and later helper calls no longer touch it.
        PSAccess exportedPSAccess = psAccess;
        // null them out so we don't fall into the trap of using this object.
        psAccess = null;
        // Reset the ci
        ci = null;
        // Return the object as exported.
        return exportedPSAccess;
    }

    /**
     * This disconnects the internal use of the PSAccess object (if present). If autoDisconnect is left on - this method
     * gets called automatically at the end of each data handler (getData(), etc.). Normally - only call this method if
     * you have turned autoDisconnect off and you are finished with your PeopleSoft transaction.
     */
    public void disconnect() {
        // This is a no-op when not connected, so it may be called repeatedly or after getPSAccess.
        if (psAccess != null) {
            psAccess.disconnect();
            psAccess = null;
            ci = null;
        }
    }

    /**
     * This method initializes the internal storage and connects if needed. It can be safely called multiple times.
     */
    private void initialize(WebAppAccess webAppAccess) {
        // If we have hit this once, don't do it again
        if (!initialized) {
            name = (String) getProperty(webAppAccess, "Name");
            connectionFile = PeopleSoftCIAccessBuilder
                    .suppressBlankString((String) getProperty(webAppAccess, "ConnectionFile"));
            hostServer = PeopleSoftCIAccessBuilder
                    .suppressBlankString((String) getProperty(webAppAccess, "HostServer"));
            userName = PeopleSoftCIAccessBuilder.suppressBlankString((String) getProperty(webAppAccess, "UserName"));
            password = PeopleSoftCIAccessBuilder.suppressBlankString((String) getProperty(webAppAccess, "Password"));

            componentName = PeopleSoftCIAccessBuilder
                    .suppressBlankString((String) getProperty(webAppAccess, "ComponentName"));
            runtimeCredentials = PeopleSoftCIAccessBuilder
                    .suppressBlankString((String) getProperty(webAppAccess, "RuntimeCredentials"));

            executionUserName = PeopleSoftCIAccessBuilder
                    .suppressBlankString((String) getIndirectValue(webAppAccess, "ExecutionUserName"));
            executionPassword = PeopleSoftCIAccessBuilder
                    .suppressBlankString((String) getIndirectValue(webAppAccess, "ExecutionPassword"));

            // The comparison ignores case. The execution values replace the configured ones even
            // when they are null; a null user name or password is then left out of the overrides
            // below.
            if ("specified".equalsIgnoreCase(runtimeCredentials)) {
                userName = executionUserName;
                password = executionPassword;
            }
            // new Boolean(String) is true only for "true" in any letter case. A null or any other
            // value gives false.
            getHistoryItems = new Boolean((String) getProperty(webAppAccess, "GetBehavior"));
            editHistoryItems = new Boolean((String) getProperty(webAppAccess, "EditBehavior"));
            findBehavior = (String) getProperty(webAppAccess, "FindBehavior");

            // All variable names derive from the Name property and stay fixed for the life of this
            // helper once read.
            createKeysVarName = PeopleSoftCIAccessBuilder.getCreateKeysVarName(name);
            getKeysVarName = PeopleSoftCIAccessBuilder.getGetKeysVarName(name);
            detailVarName = PeopleSoftCIAccessBuilder.getDetailVarName(name);
            findKeysVarName = PeopleSoftCIAccessBuilder.getFindKeysVarName(name);
            searchResultsVarName = PeopleSoftCIAccessBuilder.getSearchResultsVarName(name);

            initialized = true;
        }
        // If the psAccess is not loaded, load it.
        if (psAccess == null) {
            Properties properties = new Properties();
            Properties overrides = new Properties();
            // Only non-null values are put into the overrides.
            if (hostServer != null) {
                overrides.setProperty("HostServer", hostServer);
            }
            if (userName != null) {
                overrides.setProperty("UserName", userName);
            }
            if (password != null) {
                overrides.setProperty("Password", password);
            }
            // A non-null return is an error message. It is thrown before psAccess is assigned, so
            // the data methods wrap it without server messages.
            String errorMessage = PSAccess.getConnectionProperties(connectionFile, properties, overrides);
            if (errorMessage != null) {
                throw new RuntimeException(errorMessage);
            }
            psAccess = new PSAccess(properties);
            // A new ci is fetched on every new connection, so the settings from
            // setStandardProperties are applied again by each data method that calls it.
            ci = psAccess.getCompInterface(componentName);
        }
    }

    /**
     * This method sets the standard properties (GetHistoryItems, EditHistoryItems and GetDummyRows) on the CI. A
     * failure to set one of them is only written to the trace log.
     */
    private void setStandardProperties(CompInterface ci) {
        logger.pushContext("setStandardProperties");
        try {
            // Each property is set in its own try, so one failure neither skips the others nor
            // fails the operation. psAccess is non-null here because initialize connected just
            // before.
            ci.setProperty("GetHistoryItems", getHistoryItems);
        }
        catch (Exception e) {
            logger.write("Setting of GetHistoryItems to {0} failed.", getHistoryItems);
            logger.write("The error messages from the server are:\n{0}", psAccess.getMessages());
        }
        try {
            ci.setProperty("EditHistoryItems", editHistoryItems);
        }
        catch (Exception e) {
            logger.write("Setting of EditHistoryItems to {0} failed.", editHistoryItems);
            logger.write("The error messages from the server are:\n{0}", psAccess.getMessages());
        }
        try {
            // Null means setGetDummyRowsBehavior was never called, so the ci keeps its own
            // setting.
            if (getDummyRows != null) {
                ci.setProperty("GetDummyRows", getDummyRows);
            }
        }
        catch (Exception e) {
            logger.write("Setting of GetDummyRows to {0} failed.", getDummyRows);
            logger.write("The error messages from the server are:\n{0}", psAccess.getMessages());
        }
        logger.popContext();
    }

}

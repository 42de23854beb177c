/*
 * Runs PeopleSoft component interface operations for one builder. The builder's properties are
 * read once, and a PSAccess connection and CompInterface are opened whenever none is held.
 * getData, findData, saveData, createData and invokeMethod read their key XML from webapp
 * variables named after the builder, call the component interface, and store the results back into
 * variables. A failure is rethrown as a WebAppRuntimeException that carries the connection's
 * messages, and the connection is closed in finally unless autoDisconnect is off. getPSAccess
 * hands the open connection to the caller and forgets it, so disconnect will not close it.
 */
package com.valvatia.builders.webapp.psoft;

import com.valvatia.builders.webapp.PeopleSoftCIAccessBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.util.IDataAccess;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

public class PSDataHelper extends BuilderHelper
{
	private static final String	BUNDLE_NAME	= "com.valvatia.builders.webapp.psoft.package";
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
	/**
	 * Holds the instance keys from the most recent findData, which getInstanceKeys reads.
	 */
	private List getKeysList = new ArrayList();
	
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
	
	private Boolean getHistoryItems;
	private Boolean editHistoryItems;
	private String findBehavior;
	
	/**
	 * Set once the builder properties have been read; the connection fields are reopened
	 * separately whenever psAccess is null.
	 */
	private boolean initialized = false;
	private PSAccess psAccess;
	private CompInterface ci;
	private boolean	addNewRows = false;
	private boolean	deleteOldRows = false;
    /**
     * When true, each public operation closes the connection in its finally block; when false, the
     * connection stays open across calls until disconnect is called.
     */
    private boolean autoDisconnect = true;
	
	public void getData(WebAppAccess webAppAccess)
	{
		try
		{
			initialize(webAppAccess);
            setStandardProperties(ci);
            IXml getKeys = ((IDataAccess)webAppAccess.getVariables()).getXml(getKeysVarName);
            // A missing variable is replaced by an empty GetKeys element rather than causing a
            // failure.
            if (getKeys == null)
                getKeys = XmlUtil.create("GetKeys");
            
            IXml fieldData = ci.get(getKeys);
            // A null result from ci.get means no instance was returned, and the error message
            // names the component.
            if (fieldData == null)
            {
            	String message = resourceBundle.getString("PSDataHelper.CouldNotGetInstance"); //$NON-NLS-1$
            	throw new Exception(StringUtil.printf(message, componentName));
            }
            ((IDataAccess)webAppAccess.getVariables()).setXml(detailVarName, fieldData);
		}
		catch(Throwable t)
		{
			// The catch block runs before finally, so the messages are read from psAccess while
			// the connection is still held.
			if (psAccess == null)
                throw new WebAppRuntimeException(t);
			else
				throw new WebAppRuntimeException(t, psAccess.getMessages());
		}
		finally
		{
            if (autoDisconnect)
                disconnect();
		}
	}

	public void findData(WebAppAccess webAppAccess)
	{	
		try
		{
			initialize(webAppAccess);
            // Cleared first so the list holds only this search's keys; it is passed to ci.find,
            // and getInstanceKeys later reads it by index.
            getKeysList.clear();
            IXml findKeys = ((IDataAccess)webAppAccess.getVariables()).getXml(findKeysVarName);
            if (findKeys == null)
                findKeys = XmlUtil.create("FindKeys");
        	
            IXml fieldData = ci.find(findKeys, findBehavior, getKeysList);
            ((IDataAccess)webAppAccess.getVariables()).setXml(searchResultsVarName, fieldData);
		}
		catch(Throwable t)
		{
			if (psAccess == null)
                throw new WebAppRuntimeException(t);
			else
				throw new WebAppRuntimeException(t, psAccess.getMessages());
		}
		finally
		{
            if (autoDisconnect)
                disconnect();
		}
	}

	public void saveData(WebAppAccess webAppAccess)
	{
		try
		{
			initialize(webAppAccess);
            setStandardProperties(ci);
            IXml getKeys = ((IDataAccess)webAppAccess.getVariables()).getXml(getKeysVarName);
            if (getKeys == null)
                getKeys = XmlUtil.create("GetKeys");
            IXml updatedProperties = ((IDataAccess)webAppAccess.getVariables()).getXml(detailVarName);
           	// Loading the instance first gives setProperties a current instance to apply the
           	// edited detail XML to, using the add and delete row flags from setSaveBehavior.
           	ci.get(getKeys);
			ci.setProperties(updatedProperties, addNewRows, deleteOldRows);
			if (!ci.save())
			{
            	String message = resourceBundle.getString("PSDataHelper.CouldNotSave"); //$NON-NLS-1$
            	throw new Exception(StringUtil.printf(message, componentName));
			}
		}
		catch(Throwable t)
		{
			if (psAccess == null)
                throw new WebAppRuntimeException(t);
			else
				throw new WebAppRuntimeException(t, psAccess.getMessages());
		}
		finally
		{
            if (autoDisconnect)
                disconnect();
		}
	}

	public void createData(WebAppAccess webAppAccess)
	{
		try
		{
			initialize(webAppAccess);
            setStandardProperties(ci);
            IXml createKeys = ((IDataAccess)webAppAccess.getVariables()).getXml(createKeysVarName);
            if (createKeys == null)
                createKeys = XmlUtil.create("CreateKeys");
        	
			if (!ci.create(createKeys))
			{
            	String message = resourceBundle.getString("PSDataHelper.CreateFailed"); //$NON-NLS-1$
            	throw new Exception(StringUtil.printf(message, componentName));
			}
		}
		catch(Throwable t)
		{
			if (psAccess == null)
                throw new WebAppRuntimeException(t);
			else
				throw new WebAppRuntimeException(t, psAccess.getMessages());
		}
		finally
		{
            if (autoDisconnect)
                disconnect();
		}
	}

	public Object invokeMethod(WebAppAccess webAppAccess, String methodName, Object [] arguments)
	{	
		try
		{
			initialize(webAppAccess);
			// Returns whatever the component interface method returns; the finally block still
			// disconnects afterwards when autoDisconnect is on.
			return ci.invokeMethod(methodName, arguments);
		}
		catch(Throwable t)
		{
			if (psAccess == null)
                throw new WebAppRuntimeException(t);
			else
				throw new WebAppRuntimeException(t, psAccess.getMessages());
		}
		finally
		{
            if (autoDisconnect)
                disconnect();
		}
	}
	
	public void setSaveBehavior(boolean addNewRows, boolean deleteOldRows)
	{
		this.addNewRows = addNewRows;
		this.deleteOldRows = deleteOldRows;
	}
	
	/**
	 * Values set before the first operation are overwritten when initialize first reads
	 * GetBehavior and EditBehavior; only calls made after that point take effect.
	 */
	public void setHistoryItemsBehavior(boolean getHistoryItems, boolean editHistoryItems)
	{
		this.getHistoryItems = new Boolean(getHistoryItems);
		this.editHistoryItems = new Boolean(editHistoryItems);
	}

    public boolean getAutoDisconnect()
    {
        return autoDisconnect;
    }

    public void setAutoDisconnect(boolean autoDisconnect)
    {
        this.autoDisconnect = autoDisconnect;
    }
    
    public IXml getInstanceKeys(int instanceNumber)
    {
        // An out-of-range index gives null. With three results, indexes 0 to 2 return keys and
        // index 3 returns null.
        if (instanceNumber < 0 ||instanceNumber >= getKeysList.size())
            return null;
        return (IXml)getKeysList.get(instanceNumber);
    }

    public PSAccess getPSAccess(WebAppAccess webAppAccess)
    {
        initialize(webAppAccess);
        // The connection is opened if needed and then detached. Clearing psAccess and ci means a
        // later disconnect here leaves it open and the next operation opens a new one, so the
        // caller owns the returned connection.
        PSAccess exportedPSAccess = psAccess;
        psAccess = null;
        ci = null;
        return exportedPSAccess;
    }
    
    public void disconnect()
	{
		// Does nothing when no connection is held, so it may follow getPSAccess or an earlier
		// disconnect.
		if(psAccess != null)
		{
            psAccess.disconnect();
            psAccess = null;
            ci = null;
		}
	}

	private void initialize(WebAppAccess webAppAccess)
	{
		if (!initialized)
		{
			name = (String)getProperty(webAppAccess, "Name"); //$NON-NLS-1$
    		connectionFile = PeopleSoftCIAccessBuilder.suppressBlankString((String)getProperty(webAppAccess, "ConnectionFile")); //$NON-NLS-1$
            hostServer = PeopleSoftCIAccessBuilder.suppressBlankString((String)getProperty(webAppAccess, "HostServer")); //$NON-NLS-1$
    		userName = PeopleSoftCIAccessBuilder.suppressBlankString((String)getProperty(webAppAccess, "UserName")); //$NON-NLS-1$
    		password = PeopleSoftCIAccessBuilder.suppressBlankString((String)getProperty(webAppAccess, "Password")); //$NON-NLS-1$
    		componentName = PeopleSoftCIAccessBuilder.suppressBlankString((String)getProperty(webAppAccess, "ComponentName")); //$NON-NLS-1$
    		runtimeCredentials = PeopleSoftCIAccessBuilder.suppressBlankString((String)getProperty(webAppAccess, "RuntimeCredentials")); //$NON-NLS-1$
    		executionUserName = PeopleSoftCIAccessBuilder.suppressBlankString((String)getIndirectValue(webAppAccess, "ExecutionUserName")); //$NON-NLS-1$
    		executionPassword = PeopleSoftCIAccessBuilder.suppressBlankString((String)getIndirectValue(webAppAccess, "ExecutionPassword")); //$NON-NLS-1$
    		// When RuntimeCredentials is "specified", the execution credentials replace the
    		// configured ones, even when they are null.
    		if ("specified".equalsIgnoreCase(runtimeCredentials)) //$NON-NLS-1$
    		{
    			userName = executionUserName;
    			password = executionPassword;
    		}
    		// Boolean(String) is true only for a case-insensitive "true"; a null or any other
    		// string gives false.
    		getHistoryItems = new Boolean((String)getProperty(webAppAccess, "GetBehavior")); //$NON-NLS-1$
    		editHistoryItems = new Boolean((String)getProperty(webAppAccess, "EditBehavior")); //$NON-NLS-1$
			findBehavior = (String)getProperty(webAppAccess, "FindBehavior"); //$NON-NLS-1$
			
	        createKeysVarName = PeopleSoftCIAccessBuilder.getCreateKeysVarName(name);
	        getKeysVarName = PeopleSoftCIAccessBuilder.getGetKeysVarName(name);
	        detailVarName = PeopleSoftCIAccessBuilder.getDetailVarName(name);
	        findKeysVarName = PeopleSoftCIAccessBuilder.getFindKeysVarName(name);
	        searchResultsVarName = PeopleSoftCIAccessBuilder.getSearchResultsVarName(name);
			initialized = true;
		}
        // Runs on every call, not only the first, so a new connection opens after disconnect or
        // getPSAccess.
        if (psAccess == null)
        {
            Properties properties = new Properties();
            Properties overrides = new Properties();
            // Only non-null host and credential values are added as overrides to the connection
            // file's properties.
            if (hostServer != null)
                overrides.setProperty("HostServer", hostServer);
            if (userName != null)
                overrides.setProperty("UserName", userName);
            if (password != null)
                overrides.setProperty("Password", password);
            String errorMessage = PSAccess.getConnectionProperties(connectionFile, properties, overrides);
            // A non-null message from getConnectionProperties stops the call before any connection
            // is made.
            if (errorMessage != null)
                throw new RuntimeException(errorMessage);
            psAccess = new PSAccess(properties);
            ci = psAccess.getCompInterface(componentName);
        }
	}
	
	private void setStandardProperties(CompInterface ci)
	{
		// A failure to set either history property does not stop the operation; the messages are
		// fetched from psAccess and discarded.
		try
		{
			ci.setProperty("GetHistoryItems", getHistoryItems); //$NON-NLS-1$
		}
		catch(Exception ignore)
		{	
			psAccess.getMessages();
		}
		
		try
		{
			ci.setProperty("EditHistoryItems", editHistoryItems); //$NON-NLS-1$
		}
		catch(Exception ignore)
		{		
			psAccess.getMessages();
		}
	}
}

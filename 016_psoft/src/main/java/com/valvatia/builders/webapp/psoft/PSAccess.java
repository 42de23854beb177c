/*
 * Connects to a component interface server through a pooled session and exposes lookups built on
 * it. The constructor takes host, user and password from a Properties object and borrows a session
 * from PSSessionPool; disconnect returns it, after which every session-backed call fails. Static
 * helpers list and load connection .properties files under the home directory's config folder.
 * getConnectionProperties loads a file, then applies overrides, and reports problems as a returned
 * message rather than an exception.
 */
package com.valvatia.builders.webapp.psoft;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import psft.pt8.joa.IClassInfo;
import psft.pt8.joa.INamespace;
import psft.pt8.joa.IObject;
import psft.pt8.joa.IPSMessage;
import psft.pt8.joa.IPSMessageCollection;
import psft.pt8.joa.ISession;
import psft.pt8.joa.JOAException;

public class PSAccess {
	
    // This directory is relative to BSConfig.getHomedir()
    public static String ConfigLocation = "/config/peoplesoft_config/";

    private String hostServer;
    private String userName;
    private String password;
    private PSSessionWrapper sessionWrapper;
    
    public PSAccess(Properties properties) 
    {
        if (properties != null)
        {
	        this.hostServer = properties.getProperty("HostServer");
	        this.userName   = properties.getProperty("UserName");
	        this.password   = properties.getProperty("Password");
	        
	        // The session is borrowed from the pool here and held until disconnect hands it back.
	        this.sessionWrapper = PSSessionPool.getSession(hostServer, userName, password, true);
        }
        else
        {
            String message = PeopleSoftMessages.getString("PSAccess.NoConnectionPopertiesSupplied");
            throw new RuntimeException(message);
        }
    }
    
    public CompInterface getCompInterface(String componentName)
    {
        return new CompInterface(getComponent(componentName));
    }
    
    public List getCompInterfaceList() 
    {
        List ciList = new ArrayList();
        try 
        {
            INamespace nameSpace = getSession().getNamespace("CompIntfc");
            for (int i = 0; i < nameSpace.getCount(); i++)
            {
                IClassInfo classInfo = nameSpace.item(i);
                // Only classes that expose a compIntfcName property are listed; other entries in
                // the namespace are skipped.
                if (classInfo.getPropertyByName("compIntfcName") != null) {
                    ciList.add(classInfo.getName());
                }
            }
            return ciList;

        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public String getCompInterfaceSchema(String componentName,
    		String namespaceURI,String findBehavior) 
    {
    	CompInterfaceSchemaMaker schemaMaker = 
    		new CompInterfaceSchemaMaker(getComponent(componentName), namespaceURI, findBehavior);
        return schemaMaker.getSchema();
    }
    
    public List getSearchResultsTagList(String componentName, String findBehavior)
    {
    	CompInterfaceSchemaMaker schemaMaker = 
    		new CompInterfaceSchemaMaker(getComponent(componentName), null, findBehavior);
        return schemaMaker.getSearchResultsTagList();
    }

    public IObject getComponent(String name) 
    {
        try 
        {
            Object object =	getSession().getComponent(name);
            return (IObject) object;
        } 
        catch (JOAException e)
        {
            throw new WrappedException(e);
        }
    }

    /**
     * Synchronized with getSession so a disconnect cannot interleave with a session lookup. A
     * second call does nothing because the wrapper is already null.
     */
    public synchronized void disconnect()
    {
    	if (this.sessionWrapper != null)
    	{
	    	PSSessionPool.returnSession(this.sessionWrapper);
	    	this.sessionWrapper = null;
    	}
    }
    
    /**
     * Each message's text is followed by the platform line separator. The collection is cleared
     * afterwards, so the next call returns only messages raised since this one.
     */
    public String getMessages() 
    {
        final String NL = System.getProperty("line.separator");
        StringBuffer messages = new StringBuffer();
        IPSMessageCollection messageCollection = getSession().getPSMessages();
        for (int i = 0; i < messageCollection.getCount(); i++) {
            IPSMessage message = messageCollection.item(i);
            if (message != null) {
                messages.append(message.getText());
                messages.append(NL);
            }
        }
        messageCollection.deleteAll();
        return messages.toString();
    }
    
    public static List getPropertiesFileList() {
        List results = new ArrayList();
        String directoryName = StringUtil.strcat(BSConfig.getHomedir(), ConfigLocation);
        File dir = new File(directoryName);
        File [] files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".properties");
            }
        });
        // The leading empty entry comes before any file names and is present even when the
        // directory has no matching files.
        results.add("");
        // listFiles returns null when the directory is missing
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                results.add(files[i].getName());
            }
        }
        return results;
    }

    /**
     * Returns null on success or a message on failure. File values are loaded first and then
     * overwritten by matching override keys, so overrides win. The empty-properties check runs
     * only when overrides is non-null and the file load succeeded.
     */
    public static String getConnectionProperties(String connectionFile, Properties properties, Properties overrides) {
        String errorMessage = null;
        if (connectionFile != null) {
            String fileName = StringUtil.strcat(BSConfig.getHomedir(), ConfigLocation, connectionFile);
            errorMessage = readConnectionProperties(fileName, properties);
        }
        if (errorMessage == null && overrides != null) {
            Enumeration i = overrides.propertyNames();
            while (i.hasMoreElements()) {
                String name = (String) i.nextElement();
                String value = (String) overrides.get(name);
                properties.setProperty(name, value);
            }
	        if (properties.size() == 0)
	        {
	            errorMessage = PeopleSoftMessages.getString("PSAccess.ConnectionPropertiesMustBeSpecified");
	        }
        }
        return errorMessage;
    }

    private static String readConnectionProperties(String fileName, Properties properties) {
        String errorMessage = null;
        try {
            File file = new File(fileName);
            FileInputStream fis = new FileInputStream(file);
            try {
                properties.load(fis);
            } finally {
                // The stream is closed even when load fails. A missing file becomes a returned
                // message; any other failure is rethrown wrapped.
                fis.close();
            }
        } catch (FileNotFoundException fnfe) {
            errorMessage = StringUtil.printf(PeopleSoftMessages.getString("PSAccess.ConnectionFileNotFound"), fileName);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
        return errorMessage;
    }

    private synchronized ISession getSession()
    {
    	// Throws once disconnect has released the session, or if one was never obtained.
    	if (sessionWrapper == null)
    	{
            String message = PeopleSoftMessages.getString("PSAccess.SessionIsInvalid");
            throw new RuntimeException(message);
    	}
    	
        return sessionWrapper.getSession();
    }
}

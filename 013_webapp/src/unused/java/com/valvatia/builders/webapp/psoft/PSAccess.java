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
import java.util.ResourceBundle;

import psft.pt8.joa.IClassInfo;
import psft.pt8.joa.INamespace;
import psft.pt8.joa.IObject;
import psft.pt8.joa.IPSMessage;
import psft.pt8.joa.IPSMessageCollection;
import psft.pt8.joa.ISession;
import psft.pt8.joa.JOAException;

/**
 * Provides access to the PeopleTools access layer.
 *
 */
public class PSAccess
{
  private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.psoft.package"; //$NON-NLS-1$

  private static final ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

  // TODO: This should be placed in a central location.
  public static String ConfigLocation = "/config/peoplesoft_config/";
  
  private String hostServer;
  private String userName;
  private String password;
  private PSSessionWrapper sessionWrapper;

  /**
   * Takes a session from the pool at once, so every instance holds one until disconnect. Null
   * properties fail immediately with a bundled message.
   */
  public PSAccess(Properties properties)
  {
    if (properties != null)
    {
      hostServer = properties.getProperty("HostServer");
      userName = properties.getProperty("UserName");
      password = properties.getProperty("Password");
      // Keys missing from properties are passed on as null.
      sessionWrapper = PSSessionPool.getSession(hostServer, userName, password, true);
    }
    else
    {
      String message = resourceBundle.getString("PSAccess.NoConnectionPopertiesSupplied");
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
      for ( int i = 0; i < nameSpace.getCount(); i++ )
      {
        IClassInfo classInfo = nameSpace.item(i);
        // Only namespace entries that have a compIntfcName property are counted as component
        // interfaces.
        if ( classInfo.getPropertyByName("compIntfcName") != null )
        {
          ciList.add(classInfo.getName());
        }
      }
      return ciList;
    }
    catch (Exception e)
    {
      throw new WrappedException(e);
    }
  }
  
  public String getCompInterfaceSchema(String componentName, String namespaceURI, String findBehavior)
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
      Object object = getSession().getComponent(name);
      // The cast assumes the session returns an IObject for a component name.
      return (IObject) object;
    }
    catch (JOAException e)
    {
      throw new WrappedException(e);
    }
  }
 
 
  /**
   * Synchronized together with getSession so the wrapper cannot be cleared mid-read. A second call
   * is a no-op, and after disconnect every session-based call throws.
   */
  public synchronized void disconnect()
  {
    if (sessionWrapper != null)
    {
      PSSessionPool.returnSession(sessionWrapper);
      sessionWrapper = null;
    }
  }
  
  /**
   * Return any the available messages. Note that calling this will clear
   * the messages currently in place.
   * @return the error messages.
   */
  public String getMessages()
  {
    String NL = System.getProperty("line.separator");
    StringBuffer messages = new StringBuffer();
    IPSMessageCollection messageCollection = getSession().getPSMessages();
    for ( int i = 0; i < messageCollection.getCount(); i++ )
    {
      IPSMessage message = messageCollection.item(i);
      if ( message != null )
      {
        messages.append(message.getText());
        messages.append(NL);
      }
    }
    // Clearing after reading means each message is reported only once.
    messageCollection.deleteAll();
    return messages.toString();
  }
  
  /**
   * Return a list of the file names that can be used to connect to PeopleTools on directory
   *  $BWHOME/config/peoplesoft_config.
   */
  public static List getPropertiesFileList()
  {
    List results = new ArrayList();
    String directoryName = StringUtil.strcat(BSConfig.getHomedir(), ConfigLocation);
    File dir = new File(directoryName);
    File[] files = dir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
          return name.endsWith(".properties");
      }
    });
    // The list always starts with an empty name, even when the directory is missing.
    results.add("");
    // listFiles returns null when the directory does not exist
    if (files != null)
    {
      for (int i = 0; i < files.length; i++) {
        results.add(files[i].getName());
      }
    }
    return results;
  }
  
  /**
   * Get the connection properties from two different sources. If connectionFile is null,
   * it is ignored.
   * @param connectionFile the name of the file with connection info. If this is null it is ignored.
   * @param properties where to put the file properties
   * @param overrides the properties to overwrite the connection file properties
   * @return any errors that occurred.
   */
  public static String getConnectionProperties(String connectionFile, 
    Properties properties, Properties overrides)
  {
    String errorMessage = null;
    if (connectionFile != null)
    {
      String fileName = StringUtil.strcat(BSConfig.getHomedir(), ConfigLocation, connectionFile);
      errorMessage = readConnectionProperties(fileName, properties);
    }
    // Overrides apply only when no file was named or it was read without error, and they replace
    // file values with the same key. When overrides is null, an empty result is not reported as an
    // error.
    if (errorMessage == null && overrides != null)
    {
      
      Enumeration propertyNames = overrides.propertyNames();
      while ( propertyNames.hasMoreElements() )
      {
        String name = (String) propertyNames.nextElement();
        String value = (String) overrides.get(name);
        properties.setProperty(name, value);
      }
      if (properties.size() == 0)
      {
        errorMessage = resourceBundle.getString("PSAccess.ConnectionPropertiesMustBeSpecified");
      }
    }
    return errorMessage;
  }
  
  /**
   * Internal method to get connection properties from a file.
   * @param fileName the file to read
   * @param properties where to load the values
   */
  private static String readConnectionProperties(String fileName, Properties properties)
  {
    String errorMessage = null;
    try
    {
      File file = new File(fileName);
      FileInputStream fis = new FileInputStream(file);
      try
      {
        properties.load(fis);
      }
      finally
      {
        fis.close();
      }
    }
    catch (FileNotFoundException fnfe)
    {
      // A missing file comes back as a message. Any other read failure is thrown.
      errorMessage = StringUtil.printf(
        resourceBundle.getString("PSAccess.ConnectionFileNotFound"), fileName);
    }
    catch (Exception e)
    {
      throw new WrappedException(e);
    }
    return errorMessage;
  }

  /**
   * Fails with a bundled message once disconnect has released the session.
   */
  private synchronized ISession getSession()
  {
    if (sessionWrapper == null)
    {
      String message = resourceBundle.getString("PSAccess.SessionIsInvalid"); //$NON-NLS-1$
      throw new RuntimeException(message);
    }
    return sessionWrapper.getSession();
  }

}

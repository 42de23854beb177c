package com.valvatia.profiles;

import com.valvatia.BSConfig;
import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.util.ExtensionFilenameFilter;
import com.valvatia.util.GenericClassFactory;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Looks for the ProfileSelection handlers in the filesystem.  The root for these
 * is the directory property valvatia.profileSelectionHandlers.directory.  If the
 * property is unset or empty, the directory config/selection_handlers under the
 * home directory is used.
 */

public class ProfileSelectionHandlerManager
  {
  static final private  WEFSecurityManager secm
    = WEFSecurityManager.getInstance(ProfileSelectionHandlerManager.class);

  public static final String HANDLER_DIRECTORY_PROPERTY = "valvatia.profileSelectionHandlers.directory";
  private static final String HANDLER_DIRECTORY_DEFAULT = "selection_handlers";
  private static final String SELECTION = "Selection";
  private static final String SEGMENT_LIST = "SegmentList";
  private static final String PROPERTIES = "Properties";
  private static final String NAME = "name";
  private static final String CLASS = "class";
  private static final String FILE_EXTENSION = "xml";
  /**
   * Static, so it is shared by every instance and keyed by handler name. Entries are never
   * removed, so a handler file edited after its name was first looked up is not re-read.
   */
  private static Map handlerCache = new Hashtable();

  
  private File handlerDirectory;
  
  /**
   * Creates an instance of a SelectionHandlerManager, initialized to
   * scan the directory defined by the handler directory property.
   */

  public ProfileSelectionHandlerManager()
    {
    
    // Get the property
    String dirName = BSConfig.getProperty(HANDLER_DIRECTORY_PROPERTY);
    
    // If it's empty, build the default path
    if (dirName == null || dirName.length() == 0)
      {
      // Example: with home directory /opt/app this is /opt/app/config/selection_handlers.
      dirName =
        BSConfig.getHomedir()
          + File.separatorChar
          + "config"
        	+	File.separatorChar
          + HANDLER_DIRECTORY_DEFAULT;
      }
    
    // Resolve the directory
    handlerDirectory = new File(secm.checkAccess(dirName));

    // Create it if it doesn't exist
    if (!directoryExistChecked && !handlerDirectory.exists())
    {
	    handlerDirectory.mkdirs();
    	directoryExistChecked = true;
    }
    }
  
  /**
   * Returns an Iterator containing the Selection List handlers that have been
   * discovered.
   */
  
  public Iterator getHandlers()
    {
    // Collects handler names, not their definitions. Files that don't parse to an element, or
    // whose root has no name or an empty name, are skipped. A name found in two files is listed
    // twice.
    List list = new ArrayList();
    File [] handlerFiles = handlerDirectory.listFiles(
        new ExtensionFilenameFilter(FILE_EXTENSION));

    for (int i = 0; i < handlerFiles.length; ++i)
      {
      Reader reader = null;
      try
        {
        File f = handlerFiles[i];
        FileInputStream fis1 = new FileInputStream(f);
        // UTF-8 is given explicitly so parsing does not depend on the platform's default charset.
        InputStreamReader fis = new InputStreamReader(fis1, "UTF-8");  // We need encoding
        reader = new BufferedReader(fis);
        IXml tdHandler = XmlUtil.parseXml(reader);
        if (tdHandler != null)
          {
          String name = tdHandler.getAttribute(NAME);
          if (name != null && name.length() > 0)
            {
            list.add(name);
            }
          }
        }
      catch (Exception e)
        {
        // Any failure to open or parse one file ends the whole listing with a WrappedException.
        throw new WrappedException(e);
        }
      finally
        {
        try
          {
          if (reader != null)
            {
            reader.close();
            }
          }
        catch (Exception e)
          {
          throw new WrappedException(e);
          }
        }
      }
    return list.iterator();
    }

  /**
   * Instantiates an instance of the ProfileSelection handler named by 'name'.  
   * 'name' corresponds to the 'name' attribute of the root element in the .xml 
   * file defining the handler.
   */
  
  public ProfileSelection loadSelectionHandler(String name)
    {
    // Never returns null. An unknown name throws with message key
    // ProfileSelectionHandlerManager.1. A missing Selection element or an empty class attribute
    // throws with key .0.
    String handlerClass = null; 
    IXml tdHandler = getHandler(name);
    ProfileSelection ps = null;
    if (tdHandler != null)
      {
      IXml tdSelection = tdHandler.findElement(SELECTION);
      if (tdSelection != null)
        {
        handlerClass = tdSelection.getAttribute(CLASS);          
        }
      // The tdSelection check also keeps the findElement call below from running on null.
      if (handlerClass == null || handlerClass.length() == 0
          || tdSelection == null)
        {
        throw new WebAppRuntimeException(
          StringUtil.printf(ProfileRes.getString("ProfileSelectionHandlerManager.0"), name));                  
        }
      ps = (ProfileSelection) GenericClassFactory.loadDynamicClass(handlerClass);
      IXml tdProperties = tdSelection.findElement(PROPERTIES);
      Map properties = getProperties(tdProperties);
      // init always receives a map, the shared empty map when no properties are defined.
      ps.init(properties);
      }
    else
      {
      throw new WebAppRuntimeException(
        StringUtil.printf(ProfileRes.getString("ProfileSelectionHandlerManager.1"), name));                        
      }
    return ps;
    }

  /**
  * Instantiates an instance of the SegmentList handler named by 'name'.  
  * 'name' corresponds to the 'name' attribute of the root element in the .xml 
  * file defining the handler.
  */
 
 public SegmentList loadSegmentListHandler(String name)
   {
   // Unlike loadSelectionHandler, this returns null instead of throwing when the handler, its
   // SegmentList element or its class attribute is missing.
   String handlerClass = null; 
   IXml tdHandler = getHandler(name);
   SegmentList sl = null;
   if (tdHandler != null)
     {
     IXml tdSegmentList = tdHandler.findElement(SEGMENT_LIST);
     if (tdSegmentList != null)
       {
       handlerClass = tdSegmentList.getAttribute(CLASS);          
       if (handlerClass != null && handlerClass.length() > 0)
         {
         sl = (SegmentList) GenericClassFactory.loadDynamicClass(handlerClass);
         IXml tdProperties = tdSegmentList.findElement(PROPERTIES);
         Map properties = getProperties(tdProperties);
         sl.init(properties);
         }                  
       }
     }
   return sl;
   }
  
  /**
   * getHandler returns the cached handler definition for 'name', or scans
   * the handler directory for the first file whose root element contains
   * a 'name' attribute equal to its 'name' parameter and caches it.
   *
   */

  public IXml getHandler(String name)
    {
    // The cache is checked before the directory is scanned. name must be non-null, because
    // Hashtable.get(null) throws NullPointerException.
    IXml tdHandler = null;
    tdHandler = (IXml) handlerCache.get(name);
    if (tdHandler != null)
    {
     return tdHandler;
    }
    File [] handlerFiles = handlerDirectory.listFiles(
        new ExtensionFilenameFilter(FILE_EXTENSION));

    // listFiles gives no ordering guarantee, so when two files share a name, which one is found
    // and cached first is not fixed.
    for (int i = 0; i < handlerFiles.length; ++i)
      {
    	Reader reader = null;
    	try
        {
        File f = handlerFiles[i];
        FileInputStream fis1 = new FileInputStream(f);
        InputStreamReader fis = new InputStreamReader(fis1, "UTF-8");  // We need encoding
        reader = new BufferedReader(fis);
        tdHandler = XmlUtil.parseXml(reader);
        if (tdHandler == null)
          {
          // The finally block still runs on continue, so the reader is closed.
          continue;
          }
        String elemName = tdHandler.getAttribute(NAME);
        if (elemName != null && elemName.equals(name))
          {
          handlerCache.put(name, tdHandler);
          return tdHandler;
          }
        }
      catch (Exception e)
        {
        // A parse or read error in any file aborts the lookup, even when a later file would have
        // matched.
        throw new WrappedException(e);
        }
      finally
        {
        try
          {
          if (reader != null)
            {
            reader.close();
            }
          }
        catch (Exception e)
          {
          throw new WrappedException(e);
          }
        }
      }
    return null;
    }
  
  private Map getProperties(IXml tdProperties)
    {
    if (tdProperties == null)
      {
      // Returns the shared static emptyMap, not a new map.
      return emptyMap;
      }
    IXml tdProperty = tdProperties.getFirstChildElement();
    if (tdProperty == null)
      {
      return emptyMap;
      }
    Map map = new HashMap();
    while (tdProperty != null)
      {
      String name = tdProperty.getAttribute(NAME);
      // Properties without a name are dropped. A repeated name keeps the value of its last
      // occurrence.
      if (name != null && name.length() > 0)
        {
        String value = tdProperty.getText();
        map.put(name, value);
        }
      tdProperty = tdProperty.getNextSiblingElement();
      }
    return map;
    }
    
 
  private static final Map emptyMap = new HashMap();
  private static boolean directoryExistChecked = false;
  }

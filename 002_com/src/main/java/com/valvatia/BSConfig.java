package com.valvatia;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.servlet.ObjectLifeCycleHandler;
import com.valvatia.util.BSUtil;
import com.valvatia.util.IObscure;
import com.valvatia.util.Message;
import com.valvatia.util.ObscureFactory;
import com.valvatia.util.ObservableProperties;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class encapsulates access to configuration data.
 */
public class BSConfig implements Observer,
    ObjectLifeCycleHandler.ShutdownAwareObject {
   // Valvatia system properties defined at startup
  /**
   *  valvatia system property naming the override properties file
   */
  private static final String bowstOverrideToken =
      "valvatia.overrideProperties";
  private static final BSBootstrapConfig bootstrapConfig;

  static {
    // Loaded when the class is initialized. initHomeDir and getProperty use it as a source of
    // property values.
    bootstrapConfig = BSBootstrapConfig.getInstance();
  }

  // Valvatia system properties determined at runtime
  /**
   * valvatia system defined property used to specify the root directory for the runtime system
   */
  public static final String RUNTIME_ROOT_DIRECTORY = "valvatia.rootDirectory";
  /**
   * valvatia system defined property used to specify the application context corresponding to this runtime
   */
  public static final String RUNTIME_APPCONTEXT = "runtime.appContext";
  /**
   * valvatia system defined property used to specify the servlet path for the runtime admin servlet
   */
  public static final String RUNTIME_ADMINSERVLETPATH = "runtime.adminServletPath";
  /**
   * valvatia system defined property used to specify server information
   */
  public static final String RUNTIME_SERVERINFO = "runtime.serverInfo";
  /**
   * valvatia system defined property used to determine if the runtime system is running on a Valvatia server
   */
  public static final String RUNTIME_RUNNINGONSERVER = "runtime.runningOnServer";
  public static final String IN_THIRD_PARTY_CONTAINER = "true";
  public static final String IN_VALVATIA_CONTAINER = "false";
  /**
   * Boolean property specifying whether or not property files should spawn observer thread.
   */
  public static final String enableObserverThreadsProperty = 
      "valvatia.properties.enableObserverThreads";

  // Server container runtime system properties determined at runtime
  /**
   * valvatia system defined property used to determine if the runtime system is hosted under a 3rd party container
   */
  public static final String RUNTIME_CONTAINER_HOSTED = "runtime.container.hosted";
  /**
   * valvatia system defined property used to specify the provider of an app server other than the valvatia server
   */
  public static final String RUNTIME_CONTAINER_PROVIDER = "runtime.container.provider";
  /**
   * valvatia system defined property used to specify the implementation of an app server other than the valvatia server
   */
  public static final String RUNTIME_CONTAINER_IMPLEMENTATION = "runtime.container.implementation";
  /**
   * valvatia system defined property used to specify the version of an app server other than the valvatia server
   */
  public static final String RUNTIME_CONTAINER_VERSION = "runtime.container.version";
  public static final String WEBLOGIC_CONTAINER_PROVIDER = "BEA";
  public static final String WEBSPHERE_CONTAINER_PROVIDER = "IBM";
  public static final String SUNONE_CONTAINER_PROVIDER = "Sun";
  public static final String APACHE_CONTAINER_PROVIDER = "Apache";
  public static final String UNKNOWN_CONTAINER_PROVIDER = "Unknown";

  public static final String WEBLOGIC_CONTAINER_IMPLEMENTATION = "WebLogic";
  public static final String WEBSPHERE_CONTAINER_IMPLEMENTATION = "WebSphere";
  public static final String SUNONE_CONTAINER_IMPLEMENTATION = "ONE";
  public static final String TOMCAT_CONTAINER_IMPLEMENTATION = "Tomcat";
  public static final String UNKNOWN_CONTAINER_IMPLEMENTATION = "Unknown";

  public static final String UNKNOWN_CONTAINER_VERSION = "Unknown";

  public static final String UNKNOWN_APPCONTEXT = "Unknown";
  public static final String DEFAULT_APPCONTEXT = "Unknown";

  // properties file base names
  public static final String OVERRIDE_BASE_FILENAME = "override";
  public static final String VALVATIA_BASE_FILENAME = "valvatia";
  public static final String SERVER_BASE_FILENAME = "server";
  public static final String CLUSTER_BASE_FILENAME = "cluster";
  public static final String LOGGING_BASE_FILENAME = "logging";
  public static final String PORTAL_BASE_FILENAME = "portal";

  /**
   * variable that expands to the valvatia root directory
   */
  private static final String bowstDirExpander = "${valvatia.rootDirectory}";
  
  public static final String OBSCURED_VALUE_PREFIX = "{obs}";
  public static final int    OBSCURED_VALUE_PREFIX_LEN = OBSCURED_VALUE_PREFIX.length();
  public static final String EXPORT_VALUE_PREFIX = "{export}";
  public static final int    EXPORT_VALUE_PREFIX_LEN = EXPORT_VALUE_PREFIX.length();
  
  // data members
  private static ObservableProperties overrideProperties = null;
  private static ObservableProperties valvatiaProperties = null;
  private static ObservableProperties serverProperties = null;
  private static ObservableProperties clusterProperties = null;
  private static ObservableProperties loggingProperties = null;
  private static Hashtable propertyCache = new Hashtable();

  private static BSConfig BSC = null;
  private static File homeDir = null;
  private static ValueOverride valueOverride = null;
  private static String homeDirCanonical = null;
  private static String htmlRootDir = null;
  private static String strVersion = null;
  /**
   * Measured from the time this class is loaded, not from any later initialization.
   */
  private static long startTime = System.currentTimeMillis();

  private static boolean initialized = false;
  private static int POLL_FREQUENCY = 5000;
  static final String kVersionError = BowRes.getString(
      "BSConfig.0");

  private static final WEFSecurityManager secm =
    WEFSecurityManager.getInstance(BSConfig.class);

  /**
   * Get the singleton BSConfig instance
   */
  public static BSConfig getInstance() {
    if (BSC == null)
      createInstance();

    return BSC;
  }

  /**
   * Creates the singleton BSConfig instance. Once the instance has been created
   * it cannot be mutated.
   */
  synchronized public static void createInstance() {
    // Checked again under the class lock so that concurrent first calls create and register only
    // one instance, which then receives the shutdown callback.
    if (BSC == null) {
      // if none exists, create initial one
      BSC = new BSConfig();

      // register this class as a shutdown aware object
      ObjectLifeCycleHandler.registerObject(BSC);
    }
  }

  /**
   * Allows startup process to specify overrides for some properties
   */
  public static void setValueOverride(ValueOverride overrider) {
    // Once an override is set, getProperty no longer reads the cache.
    valueOverride = overrider;
  }

  /**
   * Gets the value override. This may be null if not specified.
   */
  public static ValueOverride getValueOverride() {
    return valueOverride;
  }

  /**
   * force configuration to reload properties from disk for all files
   */
  synchronized public static void reloadProperties()
      throws IOException {
    if (!initialized)
      initConfigProperties();
    else {
      // Only an override file that was present at load time is refreshed. A file created later is
      // not picked up here; reset() loads it.
      if (overrideProperties != null) {
        overrideProperties.refreshFromFile();
      }

      valvatiaProperties.refreshFromFile();
      serverProperties.refreshFromFile();
      clusterProperties.refreshFromFile();
      loggingProperties.refreshFromFile();
    }
  }

  /**
   * force configuration to reload properties from disk
   */
  synchronized public static void reloadProperties(String baseFileName)
      throws IOException {
    if (baseFileName == null)
      return;

    if (!initialized)
      initConfigProperties();
    else {
      // A base name that matches none of the five files is ignored without an error.
      if (baseFileName.equals(VALVATIA_BASE_FILENAME))
        valvatiaProperties.refreshFromFile();

      else if (baseFileName.equals(SERVER_BASE_FILENAME))
        serverProperties.refreshFromFile();
      else if (baseFileName.equals(CLUSTER_BASE_FILENAME))
        clusterProperties.refreshFromFile();
      else if (baseFileName.equals(LOGGING_BASE_FILENAME))
        loggingProperties.refreshFromFile();
      else if (baseFileName.equals(OVERRIDE_BASE_FILENAME)) {
        if (overrideProperties != null) {
          overrideProperties.refreshFromFile();
        }
      }
    }
  }

  /**
   * Export properties from a given file to System property space.
   * Properties whose value has the {export} prefix are exported to the system
   * property name space. An exported value may additionally carry the {obs} prefix,
   * in which case it is unobscured first. A blank value removes the system property.
   * 
   * @param props - the properties whose name/values will be replace as system properties 
   */
  private static void exportPropertiesToSystem(ObservableProperties props) {
  	if (props != null) {
        Iterator names = props.keySet().iterator();
        while (names.hasNext()) {
          String name = (String) names.next();
          String value = props.getProperty(name);
          // Only values starting with "{export}" (8 chars) are copied. An optional "{obs}" (5
          // chars) may follow it. For example, "{export}{obs}…" drops 13 characters before the
          // rest is unobscured.
          if (value.startsWith(EXPORT_VALUE_PREFIX)) {
            value = value.substring(EXPORT_VALUE_PREFIX_LEN);
            if (value.startsWith(OBSCURED_VALUE_PREFIX)) {
            	value = unObscureValue(value.substring(OBSCURED_VALUE_PREFIX_LEN));
            }
            // A value that is blank after the prefixes are stripped, or that fails to unobscure,
            // turns into a clearProperty rather than a set.
            if (value != null && value.trim().length() == 0) value = null;
            //Append the current value to elements of a stack seperated by a '|'
            if (name.equals("java.protocol.handler.pkgs")) {
                String systemHandlerValue = System.getProperty(name);
                if(value != null && systemHandlerValue != null)
                    value = StringUtil.strcat(systemHandlerValue, "|", value);
            }
            if (value == null)
              System.clearProperty(name);
            else
              System.setProperty(name, value);
          }
        }
  	}
  }
  
  /**
   * Loads up all the properties files used for configuration lookups
   * and registers this singleton as observer of each of them, so that
   * all lookups for config properties are done via this singleton object.
   */
  synchronized private static void initConfigProperties() {
    if (initialized) {
      return;
    }
    
    String overrideFile = null;
    boolean silentOverride = false;

    try {
      // The flag is read from the override file with a plain Properties before any
      // ObservableProperties exists, because the constructors below need it. Any failure,
      // including a missing file, leaves it false.
      boolean enableObserverThreads = getEnableObserverThreads();
      BSConfig bsc = getInstance();

      valvatiaProperties = new ObservableProperties(
          getConfigFilePath(VALVATIA_BASE_FILENAME + ".properties"),
          BowRes.getString("BSConfig.1"),
          enableObserverThreads, POLL_FREQUENCY);

      valvatiaProperties.addObserver(bsc);

      serverProperties = new ObservableProperties(
          getConfigFilePath(SERVER_BASE_FILENAME + ".properties"),
          BowRes.getString("BSConfig.2"),
          enableObserverThreads, POLL_FREQUENCY);

      serverProperties.addObserver(bsc);

      clusterProperties = new ObservableProperties(
          getConfigFilePath(CLUSTER_BASE_FILENAME + ".properties"),
          BowRes.getString("BSConfig.3"),
          enableObserverThreads, POLL_FREQUENCY);

      clusterProperties.addObserver(bsc);

      loggingProperties = new ObservableProperties(
          getConfigFilePath(LOGGING_BASE_FILENAME + ".properties"),
          BowRes.getString("BSConfig.4"),
          enableObserverThreads, POLL_FREQUENCY);

      loggingProperties.addObserver(bsc);

      try {
        overrideProperties = null;
        // The system property may point to an override file anywhere. When it is unset or empty,
        // config/override.properties under the home directory is used.
        overrideFile = System.getProperty(bowstOverrideToken);
        if (overrideFile == null ||
             overrideFile.length() ==0) {
          overrideFile =
              getConfigFilePath(OVERRIDE_BASE_FILENAME + ".properties");
        }

        // a "{silent}" prefix on the file name suppresses logging of the overrides
        silentOverride = overrideFile.toLowerCase().startsWith("{silent}");
        // The 8 stripped here is the length of "{silent}". For example,
        // "{SILENT}/x/override.properties" is both silent and resolves to
        // "/x/override.properties", because the prefix test runs on a lower-cased copy.
        overrideFile = secm.checkAccess(
            (silentOverride) ? overrideFile.substring(8) : overrideFile);

        // A missing override file is not an error. overrideProperties stays null, and every lookup
        // skips it.
        if (new File(overrideFile).exists()) {
          overrideProperties = new ObservableProperties(overrideFile,
              BowRes.getString("BSConfig.5"),
              enableObserverThreads, POLL_FREQUENCY);

          overrideProperties.addObserver(bsc);
        }
      }
      catch (IOException ioe) {

        // the override file could not be loaded, so drop it but tell someone

        String message = Message.format(BowRes.res(),
              "OverrrideLoadError",
              new Date().toString(),
              overrideFile, ioe.getMessage());
        System.out.println(message);
        ioe.printStackTrace(System.out);

        if (overrideProperties != null) {
          overrideProperties.deleteObserver(bsc);
          overrideProperties = null;
        }
      }

      // check for override properties

      if (overrideProperties != null) {

        // overrides are only logged when logOverrideProperties is set to true

        silentOverride = silentOverride ||
            (!overrideProperties.getPropertyBoolean(
            "valvatia.logOverrideProperties"));
      }

      if (overrideProperties != null &&
          overrideProperties.size() > 0 &&
          ((!silentOverride))) {
        String NL = System.getProperty("line.separator");

        Iterator names = overrideProperties.keySet().iterator();
        StringBuffer message = new StringBuffer();
        message.append(
            Message.format(BowRes.res(),
            "OverrridePropertiesInEffect",
            new Date().toString(),
            overrideFile));

        message.append(NL);

        while (names.hasNext()) {
          String name = (String) names.next();
          String value = overrideProperties.getProperty(name);
          message.append('\t');
          message.append(name);
          message.append("=");
          message.append(value);
          message.append(NL);
        }

        System.out.println(message);
      }

      // The flag must be set before initHomeDir and initHtmlRoot run. initHtmlRoot calls
      // getProperty, which would re-enter this method on the same thread, since the lock is
      // reentrant, and load everything again.
      initialized = true;
      
      initHomeDir();
      initHtmlRoot();
      
      // Only server.properties is exported to system properties. {export} values in the other
      // files are never copied.
      exportPropertiesToSystem(serverProperties);
      
    }
    catch (IOException e) {
      String msg = BowRes.res("InitializationError");
      LogEvent.writeLogEntryMsgWithThrowable(
          Severity.ERROR,
          Component.CONFIG,
          msg, e);
    }
  }
  
  /**
   * returns true if the startup property indicates that observerThreads should start for a properties file.
   */
  private static boolean getEnableObserverThreads()
  {
  	boolean enableObserverThreads = false;
  	FileInputStream fis = null;

    try 
    {
      String overrideFileName = StringUtil.normalize(
          System.getProperty(bowstOverrideToken));
      if (overrideFileName == null){
        overrideFileName =
            getConfigFilePath(OVERRIDE_BASE_FILENAME + ".properties");
      }

      Properties overrideProperties = new Properties();
      fis = new FileInputStream(overrideFileName);
      overrideProperties.load(fis);
      enableObserverThreads =
        Boolean.valueOf(overrideProperties.getProperty(
  			      enableObserverThreadsProperty, "false"));
    }
    catch (FileNotFoundException e)
    {
      // ignore
    }
    catch (Exception e)
    {
      // ignore (any exception should disable)
    }
    finally
    {
    	if (fis != null)
    	{
    		try{ fis.close(); }
    		catch(Throwable t){}
    	}
    }
    return enableObserverThreads;
  }

  /**
   * Property files have been reloaded, need to destroy
   * the cache of properties that had already been read
   * since the value in the new file may have changed
   */
  public void update (Observable obj,
                      Object arg) {
    // Any reload of any observed file clears the whole cache, not just the keys from that file.
    propertyCache.clear();
  }

  /**
   * Get a property with the specified key from the
   * configuration data that was loaded from
   * the different properties files.
   *
   * @return property value
   */
  public static String getProperty(String key) {
    String retval = null;

    // A non-null value from the ValueOverride wins outright. It skips initialization, the files
    // and the cache, and only gets the root directory variable expanded.
    if (valueOverride != null) {
      retval = valueOverride.getProperty(key);

      if (retval != null) {
        return StringUtil.replace(retval,
            bowstDirExpander,
            getCurrentHomeDirectory());
      }
    }

    if (!initialized)
      initConfigProperties();

    // The cache is read only when no ValueOverride is installed, because an override can change
    // what a key resolves to. A cached value is returned without walking the files again, until
    // update() or completeReset() clears the cache.
    if (valueOverride == null &&
        (retval = (String) propertyCache.get(key)) != null)
      return retval;

    // Lookup precedence is override file, valvatia, server, logging, cluster, bootstrap
    // configuration, then JVM system property. The first non-null value wins, so an empty string
    // in an earlier file still hides later sources.
    if (overrideProperties != null) {
      retval = overrideProperties.getProperty(key);
    }

    if (retval == null)
      retval = valvatiaProperties.getProperty(key);

    if (retval == null)
      retval = serverProperties.getProperty(key);

    if (retval == null) 
      retval = loggingProperties.getProperty(key);

    if (retval == null)
      retval = clusterProperties.getProperty(key);

    if (retval == null)
      retval = bootstrapConfig.getProperty(key);

    if (retval == null)
      retval = secm.checkSystemPropertyAccess(System.getProperty(key));

    // do property expansion for value being returned.

    // cache the retval so we don't do the expansion again

    if (retval != null) {
      String newValue = StringUtil.replace(retval,
          bowstDirExpander,
          getCurrentHomeDirectory());

      // This is a reference comparison, not equals(). Only values for which replace returned a
      // different String object are cached. Values it hands back unchanged are looked up through
      // the file chain again on every call.
      if (newValue != retval) {
        propertyCache.put(key, newValue);
        retval = newValue;
      }
    }

    return retval;
  }

  /**
   * Get a property with the specified key from the
   * configuration data. This is the same
   * as above version except that a default
   * value can be supplied
   *
   * @return property value
   */
  public static String getProperty(String key, String defaultVal) {
    String val = getProperty(key);

    if (val == null) {
      return defaultVal;
    }

    return val;
  }

  /**
   * Takes the string argument and obscures the value using the (obscuring) object instance
   * specified in the value of the valvatia property valvatia.settings.stringObscureHandler
   * 
   * @param value -- Value that needs obscuring
   * @return the obscured value 
   */
  public static String obscurePropertyValue(String value) {
    String obscuredValue = null;
    
    // A null input returns null without touching the factory. Each failure after that is logged
    // and also yields null.
    if (value != null) {
      ObscureFactory obscureFactory = null;
      try {
        obscureFactory = ObscureFactory.getInstance();
      } catch (Exception e) {
        String msg = StringUtil.printf(BowRes.getString("BSConfig.6"),//$NON-NLS-1$
            "ObscureFactory"); //$NON-NLS-1$
        LogEvent.writeLogEntryMsgWithThrowable(Severity.SEVERE,
            Component.CONFIG,
            msg,
            e);
        return null;
      }
      if (obscureFactory == null) {
        LogEvent.writeLogEntry(Severity.SEVERE,
            Component.CONFIG,
            StringUtil.printf(BowRes.getString("BSConfig.7"), "ObscureFactory"));//$NON-NLS-1$; //$NON-NLS-2$
        return null;
      }

      IObscure obscureHandler = (IObscure) obscureFactory.createHandler();
      if (obscureHandler == null) {
        LogEvent.writeLogEntry(Severity.SEVERE,
            Component.CONFIG,
            StringUtil.printf(BowRes.getString("BSConfig.8"),
            "IObscure", "valvatia.settings.stringObscureHandler")); //$NON-NLS-1$ //$NON-NLS-2$
        return null;
      }
      obscuredValue = obscureHandler.obscure(value);
    }
    return obscuredValue;
  }
  
  /**
   * The unobscured value of the supplied property.
   * 
   * The property value is deobscured using the handler configured by the
   * valvatia property valvatia.settings.stringObscureHandler.
   * In case of errors/exceptions during the process returns null. 
   * All such errors are written to the log.
   * @param key the property name for the desired property value
   * @return the property value,  or null in case of failure
   */
  public static String getObscuredProperty(String key) {
  	// The whole stored value is unobscured. No {obs} prefix is stripped here, unlike in
  	// exportPropertiesToSystem.
  	String value = getProperty(key);
  	if ( value != null ) {
      value = unObscureValue(value);
  	}
    return value;
  }
  
  /**
   * The result is null on any failure, including a missing factory, a missing handler, or an
   * exception while unobscuring. Each case is logged.
   */
  public static String unObscureValue(String obscuredValue) {
    String retValue = null;
    try {
      ObscureFactory obscureFactory = ObscureFactory.getInstance();
      if (obscureFactory == null) {
        LogEvent.writeLogEntry(Severity.SEVERE,
            Component.CONFIG,
            StringUtil.printf(BowRes.getString("BSConfig.9"), "ObscureFactory"));//$NON-NLS-1$; //$NON-NLS-2$
        return null;
      }

      IObscure obscureHandler = (IObscure) obscureFactory.createHandler();
      if (obscureHandler == null) {
        LogEvent.writeLogEntry(Severity.SEVERE,
            Component.CONFIG,
            StringUtil.printf(BowRes.getString("BSConfig.10"), //$NON-NLS-1$
            "IObscure", "valvatia.settings.stringObscureHandler")); //$NON-NLS-1$ //$NON-NLS-2$
        return null;
      }
      retValue = obscureHandler.unobscure(obscuredValue);
    } catch (Exception e) {
      LogEvent.writeLogEntry(Severity.SEVERE,
          Component.CONFIG,
          StringUtil.printf(BowRes.getString("BSConfig.11"), //$NON-NLS-1$
          obscuredValue)); //$NON-NLS-1$
      retValue = null;
    }
    return retValue;
  }

  /**
   *
   * Get a list of key,value pairs
   * with the specified key prefix in the
   * format prefix.something. The prefix
   * is removed from the key names in the
   * map returned
   *
   * @param prefix key prefix
   *
   * @return map of properties
   */
  public static Map getPropertiesList(String prefix) {
    if (!initialized)
      initConfigProperties();

    // The files are not merged. The first non-empty result among valvatia, server, logging and
    // cluster is used, and override entries are then laid over it with putAll.
    Map m = BSUtil.getPropertiesList(valvatiaProperties, prefix);

    if (m == null || m.isEmpty()) 
      m = BSUtil.getPropertiesList(serverProperties, prefix);

    if (m == null || m.isEmpty()) 
      m = BSUtil.getPropertiesList(loggingProperties, prefix);

    if (m == null || m.isEmpty()) 
      m = BSUtil.getPropertiesList(clusterProperties, prefix);

    Map mOverride = BSUtil.getPropertiesList(overrideProperties, prefix);

    if (mOverride != null && !mOverride.isEmpty()) {
      m.putAll(mOverride);
    }

    return (m);
  }

  /**
   * Return value of a boolean configuration data element specified by key
   * @param key
   * @return true only if the value is "true" in any case
   */
  public static boolean getPropertyBoolean(String key) {
    String strValue = BSConfig.getProperty(key);
    // Only "true", in any case and after trimming, counts as true. A missing value or any other
    // text gives false.
    boolean retVal = (strValue != null) &&
        ((strValue.trim()).equalsIgnoreCase("true")) ? true : false;

    return retVal;
  }

  /**
   * return value of  a boolean configuration data element specified by
   * key.
   *
   * <p>The value can be specified using any case:
   * <ul>
   * <li>true
   * <li>True
   * <li>TRuE
   * </ul>
   *
   * If value is not properly specified return default value
   *
   * @param key
   * @param defaultValue
   */
  public static boolean getPropertyBoolean(String key, boolean defaultValue) {
    String strValue = BSConfig.getProperty(key);
    // An empty or unrecognized value, such as "yes" or "1", returns the default rather than false.
    if (strValue == null || strValue.length() == 0) {
      return defaultValue;
    }

    strValue = strValue.trim();

    if ("true".equalsIgnoreCase(strValue)) {
      return true;
    }
    else if ("false".equalsIgnoreCase(strValue)) {
      return false;
    }

    return defaultValue;
  }

  /**
   * Return value of an integer configuration data element specified by key.
   * @param key
   * @return Integer object representing configuration element
   */
  public static Integer getPropertyInt(String key) {
    Integer retval = null;
    String sVal = BSConfig.getProperty(key);
    // The result is null when the value is missing, empty, not an integer, or outside int range.
    // Parse failures are logged.
    if (sVal != null && sVal.length() > 0) {
      try {
        sVal = sVal.trim();
        retval = new Integer(sVal);
      }
      catch (NumberFormatException nfe) {
        LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,
            Component.CONFIG,
            StringUtil.printf(BowRes.getString("BSConfig.12"), //$NON-NLS-1$
            key, sVal), nfe);
      }
    }
    return retval;
  }

  /**
   * return int value of a configuration data element specified by key
   *
   * If the value of the key is not a number return the default number
   * @param key
   * @param defaultValue
   */
  public static int getPropertyInt(String key, int defaultValue) {
    // Unparseable or out-of-range values are logged and fall back to the default.
    int retval = defaultValue;
    String sVal = BSConfig.getProperty(key);
    if (sVal != null && sVal.length() > 0) {
      try {
        sVal = sVal.trim();
        retval = Integer.parseInt(sVal);
      }
      catch (NumberFormatException nfe) {
        LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,
            Component.CONFIG,
            StringUtil.printf(BowRes.getString("BSConfig.13"), //$NON-NLS-1$
            key, sVal), nfe);
      }
    }
    return retval;
  }

  /**
   * Return value of long configuration data element specified by key
   *
   * If value of key is not long return default value
   * @param key
   * @param defaultValue
   */
  public static long getPropertyLong(String key, long defaultValue) {
    long retval = defaultValue;
    String sVal = BSConfig.getProperty(key);

    if (sVal != null && sVal.length() > 0) {
      sVal = sVal.trim();
      try {
        retval = Long.parseLong(sVal);
      }
      catch (NumberFormatException nfe) {
        LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,
            Component.CONFIG,
            StringUtil.printf(BowRes.getString("BSConfig.14"),//$NON-NLS-1$
            key, sVal), nfe);
      }
    }

    return retval;
  }

  /**
   * Return a list of strings corresponding to the value of a configuration data element specified by key
   * The value for the key is delimited with the specified delimiter characters.
   * If empty tokens are to be suppressed, then only return string values that are not empty/null/length = 0.
   * If the value is empty, the default value is returned.
   * 
   * @param key                   refers to the configuration value desired
   * @param delimiterChars        characters used to parse the value of the key
   * @param suppressEmptyStrings  if true only return non-empty tokens
   * @param defaultValue          used if the value is empty
   * @return The set of strings found from parsing the value corresponding to the key. Returns defaultValue if the value is empty.
   */
  public static Set<String> getPropertySet(String key, String delimiterChars, boolean suppressEmptyStrings, Set<String> defaultValue) {
    
    // When the value is empty, the caller's defaultValue instance is returned as is, and it may be
    // null. Otherwise a new set is built, and duplicate tokens collapse into one entry.
    Set<String> set = defaultValue;
    
    String unparsedValues = BSConfig.getProperty(key);
    if (!StringUtil.isEmpty(unparsedValues)) {
      set = new HashSet<String>();
      StringTokenizer tokenizer = new StringTokenizer( unparsedValues, delimiterChars );
      while (tokenizer.hasMoreTokens()) {
        String value = tokenizer.nextToken();
        if (StringUtil.isEmpty(value) && suppressEmptyStrings) {
          continue;
        }
        set.add(value);
      }
    }
    return set;
  }

  /**
   * Initialize home dir. This is done based on the
   * valvatia.rootDirectory property of the bootstrap configuration
   * or the system property of the same name. This
   * value cannot be changed once set.
   */
  synchronized private static void initHomeDir() {
    if (homeDir != null)
      return;

    String rootFromBootstrap =
        bootstrapConfig.getProperty(RUNTIME_ROOT_DIRECTORY);
    
    String rootFromSystem = System.getProperty(RUNTIME_ROOT_DIRECTORY);

    // The root directory must come from the bootstrap configuration or the system property. If
    // both are given they must be equal. Either failure throws a RuntimeException after printing
    // the message.
    if (rootFromBootstrap == null && rootFromSystem == null) {
      String message = StringUtil.printf(BowRes.getString("BSConfig.15"),//$NON-NLS-1$
      		RUNTIME_ROOT_DIRECTORY);
      System.out.println(message);
      throw new RuntimeException(message);
    }

    else if (rootFromBootstrap != null && rootFromSystem != null) {
      if (!rootFromBootstrap.equals(rootFromSystem)) {
        String message = StringUtil.printf(BowRes.getString("BSConfig.17"),//$NON-NLS-1$
        		RUNTIME_ROOT_DIRECTORY,
        		rootFromBootstrap, rootFromSystem);
        System.out.println(message);
        throw new RuntimeException(message);
      }
      else {
        String message = StringUtil.printf(BowRes.getString("BSConfig.16"),//$NON-NLS-1$
        		RUNTIME_ROOT_DIRECTORY, rootFromBootstrap);
        System.out.println(message);
      }
    }

    // When both sources are present they are equal, so the bootstrap value is used whenever it
    // exists.
    if (rootFromBootstrap != null) {
      homeDir = new File(secm.checkAccess(rootFromBootstrap));
    }
    else {
      homeDir = new File(secm.checkAccess(rootFromSystem));
    }

    try {
      homeDirCanonical = homeDir.getCanonicalPath();
    }
    catch (IOException e) {
      // "UNKNOWN" replaces the canonical path when it cannot be resolved. Later expansions of the
      // root directory variable then insert that text.
      homeDirCanonical = "UNKNOWN";
    }

    // The path must name an existing directory, or startup fails with a RuntimeException.
    if (!homeDir.isDirectory()) {
      throw new RuntimeException(StringUtil.printf(BowRes.getString("BSConfig.18"), homeDir.getPath()));//$NON-NLS-1$
    }
  }

  /**
   * Get a ObservableProperties object given one
   * of the property file base names.
   *
   * @return the properties object, or null for an unknown name
   */
  public static ObservableProperties getPropertiesObject(String prop) {
    // The override entry may be null when no override file exists. Unknown names also return null.
    if (!initialized)
      initConfigProperties();

    if (prop.equals(VALVATIA_BASE_FILENAME))
      return valvatiaProperties;
    else if (prop.equals(SERVER_BASE_FILENAME))
      return serverProperties;
    else if (prop.equals(CLUSTER_BASE_FILENAME))
      return clusterProperties;
    else if (prop.equals(LOGGING_BASE_FILENAME))
      return loggingProperties;
    else if (prop.equals(OVERRIDE_BASE_FILENAME))
      return overrideProperties;

    return null;
  }

  /**
   * Get home dir for valvatia installation
   */
  public static String getHomedir() {
    String overridenValue;

    // A non-null home directory from the ValueOverride takes precedence over the configured one.
    // initHomeDir may throw when no usable root is configured.
    if (valueOverride != null &&
        (overridenValue = valueOverride.getHomedir()) != null)
      return overridenValue;

    if (homeDir == null)
      initHomeDir();

    return homeDir.getPath();
  }

  /**
   * Get canonical home dir for valvatia installation
   */
  public static String getHomedirCanonical() {
    String overridenValue;

    if (valueOverride != null &&
        (overridenValue = valueOverride.getHomedirCanonical()) != null) {
      return overridenValue;
    }

    if (homeDir == null) {
      initHomeDir();
    }

    return homeDirCanonical;
  }

  /**
   * @return the location of the HTML root directory
   */
  public static String getHtmlRootDir() {
    String overridenValue;

    if (valueOverride != null &&
        (overridenValue = valueOverride.getHtmlRootDir()) != null)
      return overridenValue;

    // The HTML root is set during property initialization, so it is initialized first unless the
    // ValueOverride supplies it.
    if (!initialized)
      initConfigProperties();

    return htmlRootDir;
  }

  /**
   * Gets the version, which is looked up once and then cached.
   */
  public static String getVersion() {
    // Once a non-null version is found it is kept for the process lifetime. A null result is
    // looked up again on the next call.
    if (strVersion == null)
       strVersion = ServerVersion.getCurrentVersion();
    return strVersion;
  }

  public static boolean isRunningOnServer() {
    return getPropertyBoolean(RUNTIME_RUNNINGONSERVER);
  }

  public static String getConfigFilePath(String baseFileName) {
    // Building any path here calls getHomedir, which initializes the home directory on first use.
    // For example, home "/opt/ws" and "valvatia.properties" give
    // "/opt/ws/config/valvatia.properties".
    return
      getHomedir() + 
      File.separatorChar + 
      "config" + File.separatorChar + baseFileName;
  }

  /**
   *
   * @return start time in milliseconds
   */
  public static long getStartTime() {
    return startTime;
  }

  /**
   * Get the up time of the server displays the up time in the format
   * "days day(s) hh:mm". i.e "0 day(s) 21:25", a server up for 21 hours and 25 minutes
   * @return up time as String
   */
  public static String getServerUpTime() {
    long timeDiff = System.currentTimeMillis() - startTime;

    // Integer division peels off whole days, then hours, then minutes. Seconds are dropped. For
    // example, 163,500,000 ms gives 1 day (86,400,000), then 21 hours (75,600,000), then 25
    // minutes, so the result is "1 day(s) 21:25".
    long days = timeDiff / (1000 * 60 * 60 * 24);
    timeDiff = timeDiff % (1000 * 60 * 60 * 24);

    long hours = timeDiff / (1000 * 60 * 60);
    timeDiff = timeDiff % (1000 * 60 * 60);

    long minutes = timeDiff / (1000 * 60);
    DecimalFormat timeFormat = new DecimalFormat();
    // Pads hours and minutes to two digits, so 5 minutes shows as "05".
    timeFormat.setMinimumIntegerDigits(2);

    String upTime =
        days + " day(s) " + timeFormat.format(hours) + ":" +
        timeFormat.format(minutes);

    return upTime;
  }

  /**
   * Initializes the HTML root directory from the server.htmlRoot property
   */
  private static void initHtmlRoot() {
    String tmp = BSConfig.getProperty("server.htmlRoot");
    // "UNKNOWN" stands in for a missing or empty server.htmlRoot, and also for a path that cannot
    // be canonicalized.
    if ((tmp == null) || (tmp.length() == 0))
      htmlRootDir = "UNKNOWN";
    else {
      File f = new File(tmp);
      try {
        htmlRootDir = f.getCanonicalPath();
      }
      catch (IOException e) {
        htmlRootDir = "UNKNOWN";
      }
    }
  }

  /**
   *  Determine whether the version described by sAvailVersion meets the requirement described by
   *  sReqVersion. Return a String describing why the requirement is not met, or null if the requirement is met
   *  A user locale-dependent error string is returned if an error is found
   *
   *   The version strings can contain digits 0..9, the dot (.) character, or an alphabetic character
   *   at the end of one of the dot-separated groups of digits.
   *   The alphabetic characters are compared case-insensitively.
   */
  public static String testVersion(String sReqVersion) {
    try {
      String sAvailVersion = getVersion();

      // if we have no version available or requested, then this is development and always matches
      if (sReqVersion == null || sAvailVersion == null)
        return null;

      // A null return means the requirement is met. Tokens are split on space and dot and compared
      // left to right, and the first differing part decides. For example, requiring "5.1b" against
      // available "5.1c" is met, because c > b. Requiring "5.2" against "5.1" fails. Requiring
      // "5.1a" against "5.1" fails. Requiring "5.1" against "5.1a" is met.
      StringTokenizer reqVersion = new StringTokenizer(sReqVersion, " .");
      StringTokenizer availVersion = new StringTokenizer(sAvailVersion, " .");
      int numReqTokens = reqVersion.countTokens();

      for (int i = 0; i < numReqTokens; i++) {
        String sReqToken = "";
        int reqVersionPart = -1;
        char reqAlphaUpgrade = '\0';

        try {
          sReqToken = reqVersion.nextToken();
          reqVersionPart = Integer.parseInt(sReqToken);
        }
        catch (NumberFormatException e) {
          // Only the first letter is kept, and digits before it are parsed. For example, "12b"
          // gives part 12 with upgrade 'b'. If a letter comes first, parsing "" throws, and the
          // outer catch turns that into the version error.
          for (int k = 0; k < sReqToken.length() && reqAlphaUpgrade == '\0';
              k++) {
            char c = sReqToken.charAt(k);
            if (Character.isLetter(c)) {
              reqAlphaUpgrade = c;
              sReqToken = sReqToken.substring(0, k);
              reqVersionPart = Integer.parseInt(sReqToken);
            }
          }
          // A token that is not an integer and holds no letter is treated as met, and no further
          // parts are checked.
          if (reqAlphaUpgrade == '\0')
            // all-alpha version string requirement is currently unimplemented,
            // so an all-alpha requirement is treated as met
            return null;
        }

        String sAvailToken = "";
        int availVersionPart = -1;
        char availAlphaUpgrade = '\0';

        try {
          sAvailToken = availVersion.nextToken();
          availVersionPart = Integer.parseInt(sAvailToken);
        }
        catch (NumberFormatException e) {
          // a development version tagged NewDevelopment or main meets any requirement

          if (sAvailToken.equals("NewDevelopment") ||
              sAvailToken.equalsIgnoreCase("main"))
            return null;
          for (int j = 0; j < sAvailToken.length() && availAlphaUpgrade ==
              '\0';
                                                  j++) {
            if (Character.isLetterOrDigit(sAvailToken.charAt(j))) {
              if (!Character.isDigit(sAvailToken.charAt(j))) {
                availAlphaUpgrade = sAvailToken.charAt(j);
                sAvailToken = sAvailToken.substring(0, j);
                availVersionPart = Integer.parseInt(sAvailToken);
              }
            }
          }
          if (availAlphaUpgrade == '\0')
            // all-alpha version string requirement is currently unimplemented,
            // so if string is all alpha then fail the match
            return StringUtil.printf(BSConfig.kVersionError,
                                        sReqVersion
                                        );
        }
        catch (NoSuchElementException e) {
          // if a requirement specified more version parts than are in the actual version,
          // then the requirement is not met

          return StringUtil.printf(BSConfig.kVersionError,
                                      sReqVersion
                                      );
        }

        if (availVersionPart < reqVersionPart ||
            (availVersionPart == reqVersionPart &&
             reqAlphaUpgrade != '\0' && availAlphaUpgrade == '\0')) {
          return StringUtil.printf(BSConfig.kVersionError,
                                      sReqVersion
                                      );
        }
        if (availVersionPart > reqVersionPart ||
            (reqAlphaUpgrade == '\0' && availAlphaUpgrade != '\0')) {
          return null;
        }

        // at this point the version parts of both are the same, so check for alpha
        // part upgrades
        if (availAlphaUpgrade == '\0' || reqAlphaUpgrade == '\0') {
          // Nothing to compare here, continue with the next version part
        }
        else {
          availAlphaUpgrade = Character.toLowerCase(availAlphaUpgrade);
          reqAlphaUpgrade = Character.toLowerCase(reqAlphaUpgrade);
          if (availAlphaUpgrade > reqAlphaUpgrade) {
            return null;
          }
          else if (availAlphaUpgrade < reqAlphaUpgrade)
            return StringUtil.printf(BSConfig.kVersionError,
                                        sReqVersion
                                        );
          // else, the parts are equal, so continue with the next version part
        }
      }
      // Every requested part matched. Extra parts in the available version do not matter, so "5.1"
      // is met by "5.1.7".
      return null;
    }
    catch (Exception e) {
      return StringUtil.printf(BSConfig.kVersionError,
                                  sReqVersion
                                  );

    }
  }

  /**
   * Marks the loaded properties for removal and re initializes
   */
  public static void reset() {
    // The cache is not cleared here, so values already cached survive a reset; completeReset
    // clears them first. The new property objects register this singleton as their observer again.
    if (overrideProperties != null) {
      overrideProperties.markForRemove();

    }

    valvatiaProperties.markForRemove();
    serverProperties.markForRemove();
    clusterProperties.markForRemove();
    loggingProperties.markForRemove();
    
    initialized = false;
    homeDir = null;

    initConfigProperties();
  }

  /**
   * Shuts down and releases the loaded properties
   */
  public void shutdown() {
    // After shutdown, initialized is false and the files are null, so the next lookup through
    // getProperty loads everything again.
    if (overrideProperties != null) {
      overrideProperties.shutdown();
      overrideProperties = null;
    }

    if (valvatiaProperties != null) {
      valvatiaProperties.shutdown();
      valvatiaProperties = null;
    }

    if (serverProperties != null) {
      serverProperties.shutdown();
      serverProperties = null;
    }

    if (clusterProperties != null) {
      clusterProperties.shutdown();
      clusterProperties = null;
    }

    if (loggingProperties != null) {
      loggingProperties.shutdown();
      loggingProperties = null;
    }

    initialized = false;
    homeDir = null;
  }

  /**
   * Clears the cached values of the properties loaded and initializes everything from scratch
   */
  public static void completeReset() {
    propertyCache.clear();
    reset();
  }

  private static String getCurrentHomeDirectory() {

    String currentHome = null;
    // The override's canonical home, when present, is what the root directory variable expands to.
    if (valueOverride != null) {
      currentHome = valueOverride.getHomedirCanonical();
    }

    if (currentHome == null) {
      currentHome = homeDirCanonical;
    }

    return currentHome;
  }

  /**
   * Lets you override some configuration values; each method
   * returns null when there is no override
   */
  public static class ValueOverride {

    public String getProperty(String key) {
	    return null;
    }

    public String getHomedir() {
	    return null;
    }

    public String getHomedirCanonical() {
	    return null;
    }

    public String getHtmlRootDir() {
	    return null;
    }
  }
}

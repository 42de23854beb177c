/*
 * Extends log4j's PropertyConfigurator so that every properties-based configuration first passes
 * through dynamicallyLoadValvatiaProperties. That step creates a logs directory under
 * valvatia.rootDirectory, rewrites "/logs/" paths on WebSphere and sets valvatia.rootDirectory in
 * the properties. The static configure methods and the watchdog both run a new instance's
 * doConfigure, which log4j routes into the overridden doConfigure(Properties, LoggerRepository).
 * The nested watchdog polls the file, reconfigures it when it changes and closes appenders when
 * the application shuts down.
 */
package com.valvatia.appserver.log4j;

import com.valvatia.BSConfig;
import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.servlet.ObjectLifeCycleHandler;
import com.valvatia.util.ClusterUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.spi.LoggerRepository;

public class ValvatiaPropertyConfigurator extends PropertyConfigurator {
  private static final WEFSecurityManager secm = WEFSecurityManager.getInstance(ValvatiaPropertyConfigurator.class);

  // Watches the log4j file for changes and re-configures logging.
  static class ValvatiaPropertyWatchdog extends FileWatchdog implements ObjectLifeCycleHandler.ShutdownAwareObject {
    /**
     * Read once when the class loads; when true, shutdown stops all of log4j rather than only the
     * Valvatia and Axis appenders.
     */
    protected final static boolean completeShutdown = BSConfig.getPropertyBoolean("logging.log4j.completeShutdown");

    /**
     * Registration with ObjectLifeCycleHandler is what lets shutdown() be called on this watchdog.
     */
    ValvatiaPropertyWatchdog(String filename) {
      super(filename);
      ObjectLifeCycleHandler.registerObject(this);
    }

    /**
     * Call the {@link PropertyConfigurator#doConfigure} method to re-configure log4j.
     */
    public void doOnChange() {
      new ValvatiaPropertyConfigurator().doConfigure(filename, LogManager.getLoggerRepository());
    }

    @Override
    public void shutdown() throws Exception {
      if (completeShutdown) {
        LogManager.shutdown();
      } else {
    	// close the appenders of the Valvatia and Axis loggers only
    	Enumeration illEnum = LogManager.getCurrentLoggers();
    	while (illEnum.hasMoreElements()) {
    	  Logger logger = (Logger) illEnum.nextElement();
    	  // Lower-cased so the "valvatia" and "org.apache.axis" matches ignore case.
    	  String loggerName = logger.getName().toLowerCase();
    	  // A substring test, so "com.valvatia.x", "valvatia.system.regen.m" and
    	  // "org.apache.axis.client" all match.
    	  if (loggerName.indexOf("valvatia") > -1 || loggerName.indexOf("org.apache.axis") > -1) {
    		Enumeration aeEnum = logger.getAllAppenders();
    		while (aeEnum.hasMoreElements()) {
    		  Appender appender = (Appender) aeEnum.nextElement();
    		  appender.close(); 
    		}
    	  }
    	}
    	// The root logger is excluded by the name filter above, so its "General" appender is
    	// closed separately.
    	Appender general = LogManager.getRootLogger().getAppender("General");
    	if (general != null) {
    	  general.close();
    	}
      }
      stop();
    }
  }

  /**
   * Reads configuration information from a file into the current logger repository.
   */
  public static void configure(String configFilename) {
    new ValvatiaPropertyConfigurator().doConfigure(configFilename,
												    LogManager.getLoggerRepository());
  }
  public static void configure(URL configURL) {
	new ValvatiaPropertyConfigurator().doConfigure(configURL,
														      LogManager.getLoggerRepository());
  }

  public static void configure(Properties properties) {
	new ValvatiaPropertyConfigurator().doConfigure(properties,
														   LogManager.getLoggerRepository());
  }

  /**
   * The delay is in ms. Because configuration runs through FileWatchdog and doOnChange, it goes
   * through the overridden doConfigure like a direct call.
   */
  public static void configureAndWatch(String configFilename, long delay) {
    ValvatiaPropertyWatchdog watchDog = new ValvatiaPropertyWatchdog(configFilename);
    watchDog.setDelay(delay);
    watchDog.start();
  }



  /**
   * Prepares the properties in place before log4j parses them.
   */
  public static void dynamicallyLoadValvatiaProperties(Properties properties) {
      String rootDirectory = BSConfig.getProperty("valvatia.rootDirectory");
	  File dir = new File(secm.checkAccess(rootDirectory)); 
	  if (dir.exists()) {
	      try {
	      		// Only the last level is created, and a mkdir failure or an IOException from
	      		// getCanonicalPath is silently ignored.
	      		String logsName = dir.getCanonicalPath() + File.separator + "logs";
	      		logsName = ClusterUtils.getClusterUniquePath(logsName);
    	  		File logs = new File(logsName);
    	  		if (!logs.exists())
        	  		logs.mkdir();	
	  	  }
	  	  catch (IOException e) {
	  	  }	  	
	  }	  
	  // dynamically add clusterunique path, if it exists 
  	  if (ClusterUtils.isWebSphere()) {
  	     // setValue replaces values without changing keys, so it is allowed while iterating the
  	     // entry set.
  	     Iterator<Map.Entry<Object, Object>> iterator = properties.entrySet().iterator();
		 while (iterator.hasNext()) {
			 Map.Entry<Object, Object> entry = iterator.next();
	   		 Object value = entry.getValue();
	   		 if (value instanceof String) {
	   		 	String	stringValue = (String) value;
	     		if (stringValue.indexOf("/logs/") != -1) {
					entry.setValue(ClusterUtils.insertClusterUniquePath(stringValue,"/logs/"));
	     		}
			 }
	   	 }
  	  }
	  // Properties rejects a null value, so this needs valvatia.rootDirectory to be set.
	  properties.setProperty("valvatia.rootDirectory", rootDirectory);
  }

  @Override
  public void doConfigure(Properties properties, LoggerRepository hierarchy) {
    // The properties must be adjusted before super.doConfigure, or the appenders would be created
    // with the unadjusted paths.
    dynamicallyLoadValvatiaProperties(properties);
	super.doConfigure(properties, hierarchy);
  }

}

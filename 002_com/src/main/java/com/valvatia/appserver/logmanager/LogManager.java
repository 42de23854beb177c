package com.valvatia.appserver.logmanager;

import com.valvatia.BSConfig;
import com.valvatia.servlet.ObjectLifeCycleHandler;
import com.valvatia.util.ObservableProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 *
 * Log event manager.
 *
 **/

public class LogManager implements Observer, ObjectLifeCycleHandler.ShutdownAwareObject {

    private ObservableProperties policy = null;

    private static volatile LogManager logManager = null;

    private ServerStatsThread serverThread = null;
    private EventThread       eventThread  = null;

    /**
     * Drivers by name, built on first use by getDriver and closed by close().
     */
    private Hashtable drivers = new Hashtable();


    /**
     * Read once at class load. Only "true", in any case, enables the debug prints.
     */
    private final static boolean isDebug = (new Boolean(System.getProperty("isDebug", "false"))).booleanValue();



    /******************************************************************************
     *                                                                             *
     *      LogManager()                                                           *
     *                                                                             *
     *      Constructs the log manager and starts its threads.  Registers itself   *
     *      as observer of the logging properties and with the object life cycle   *
     *      handler.                                                               *
     *                                                                             *
     ******************************************************************************/

          private LogManager() {
                  // The threads are started before this registers as an observer of the logging
                  // properties and for shutdown.
                  init();

                  ObservableProperties loggingProps = BSConfig.getPropertiesObject("logging");
                  loggingProps.addObserver(this);

                  ObjectLifeCycleHandler.registerObject(this);
        }

    /**
     * Also called on every change to the logging properties, rebuilding both threads.
     */
    private void init() {

           policy = BSConfig.getPropertiesObject("logging");
           // Stops the threads of the published instance. During the first construction logManager
           // is still null, so this does nothing.
           stop();
           serverThread = null;
           eventThread  = new EventThread(this, policy);
           eventThread.start();
           // The server stats thread runs when the property is unset or is anything other than
           // "false" in any case. Otherwise serverThread stays null.
           String enabled = BSConfig.getProperty("logging.serverStats.enabled");
           if (enabled == null) {
                /* if the serverstats.enabled property is not defined, default to on */
            serverThread = new ServerStatsThread(this, policy);
                serverThread.start();
           }
           else if (!enabled.equalsIgnoreCase("false")) {
                serverThread = new ServerStatsThread(this, policy);
                serverThread.start();
           }
    }

/**********************************************************************************
*                 update(Observable obs, Object arg)                              *
**********************************************************************************/
    public void update(Observable obs, Object arg) {
        init();
        // LogEvent holds its own references, so they are repointed at the new thread's queue and
        // lock. Without this, writes would still go to the old thread.
        LogEvent.update(eventThread, eventThread.getLogQueue(), eventThread.getLock());
   }

/**********************************************************************************
*                         flush()                                                 *
**********************************************************************************/
    public void flush() {
   }

/**********************************************************************************
*                         close()                                                 *
**********************************************************************************/
    public void close() {
        if (serverThread != null)
            serverThread.close();

        if (eventThread != null)
            eventThread.close();

        synchronized (drivers) {
            for (Iterator i = drivers.values().iterator(); i.hasNext();)
                ((ILogDriver) i.next()).close();
            drivers.clear();
        }
   }

    /**
     * Returns the driver configured under logging.driver.&lt;name&gt;, creating it on first use
     * from its class property and initialising it with the properties under that prefix.
     * @param driverName the driver name
     * @return the driver, or null if the name is null or its class cannot be instantiated
     */
    public ILogDriver getDriver(String driverName) {
        if (driverName == null)
            return null;
        synchronized (drivers) {
            ILogDriver driver = (ILogDriver) drivers.get(driverName);
            if (driver == null) {
                String prefix = "logging.driver." + driverName;
                try {
                    driver = (ILogDriver) Class.forName(policy.getProperty(prefix + ".class")).newInstance();
                } catch (Exception e) {
                    System.out.println(e.toString());
                    return null;
                }
                Properties props = new Properties();
                props.putAll(policy.getPropertiesList(prefix));
                for (Iterator i = props.keySet().iterator(); i.hasNext();) {
                    String key = (String) i.next();
                    props.setProperty(key, BSConfig.getProperty(prefix + "." + key));
                }
                driver.init(props);
                drivers.put(driverName, driver);
            }
            return driver;
        }
    }

/**********************************************************************************
*                       stop()                                                    *
**********************************************************************************/
    public static void stop() {

        if (logManager == null)
            return;

        logManager.stopInstance();
        if (isDebug) System.out.println("logmanager stopped");

   }

    /**
     * Lets each thread clean up before closing it. Unlike shutdown(), the references are kept.
     */
    public void stopInstance() {
        if (serverThread != null)
            serverThread.cleanUp();

        if (eventThread != null)
            eventThread.cleanUp();

        close();

    }

    /**
     * Also clears the singleton, so the next getHandle() builds a new manager with fresh threads.
     */
    public void shutdown() {

        BSConfig.getPropertiesObject("logging").deleteObserver(this);
        stopInstance();

        serverThread = null;
        eventThread = null;
        logManager = null;

    }

    public ServerStatsThread getServerStatsThread() {
        return serverThread;
    }

    public EventThread getEventThread() {
        return eventThread;
    }

    /**
     * Always returns null; no notification thread is created here.
     */
    public NotificationThread getNotificationThread() {
        return null;
    }


    /**
     * Unsynchronized fast path. createLogManager checks again under the class lock, so only one
     * instance is built.
     */
    public static LogManager getHandle() {
        if (logManager == null)
            createLogManager();
        return logManager;
    }    
    private static synchronized void createLogManager() {
    	if (logManager == null) {
    	    logManager = new LogManager();
    	}        
    }

    /**
     * Returns a boolean indicating if the server stats thread is turned on
     **/

    public boolean serverStatsOn() {

        return (serverThread == null) ? false : true;
    }

   /**
     * Returns the log content.
     * @param categoryName the log category name.
     * @return the content of the log, or null if the category has no file appender.
     */
  public static String getLogContent(String categoryName) {
       // Only the first FileAppender found is read. Returns null when the logger has none.
       Logger logger = Logger.getLogger(categoryName);

       String content = null;

       if (logger != null) {

             Enumeration e = logger.getAllAppenders();

             while (e.hasMoreElements()) {
                 Appender appender = (Appender) e.nextElement();

                 if (appender instanceof FileAppender) {
                   FileAppender fa = (FileAppender) appender;
                   return loadFile(fa.getFile());
                 }
             }

       }
       return content;
   }

  
   /**
       * Returns the log content based on sink name
       * @param driverName the name of the sink.
       * @return the content of the log, an empty string for an unknown sink.
       */
   public static String getContent(String driverName) {
        // A null name throws NullPointerException.
        if (driverName.equals("serverStatsSink"))
            return getContent(1);
        else
        if (driverName.equals("eventSink"))
            return getContent(2);
        return "";
    }

   /**
     * Returns the log content based on category
     * @param category the category id.
     * @return the content of the log, an empty string for an unknown category.
     */
   public static String getContent(int category) {
        switch (category) {
            case 1:
                return getLogContent("valvatia.system.server.logging.serverStats");
            case 2:
                return getLogContent("valvatia.system.server.logging.event");
        }
        return "";
    }

    /**
     * Loads a file.
     * @param path file path.
     * @return the content of the file.
     */

    private static String loadFile(String path) {
        // On any open or read error, the lines read so far (possibly none) are returned. Every
        // line ends with "\n", whatever separator the file used.
        String data = "";
        try {

            FileReader fr = new FileReader(path);
            BufferedReader br =
                new BufferedReader(fr);
            String line;

            while((line = br.readLine()) != null)
                data += line + "\n";
            fr.close();
        }
        catch (Exception e) {
            //do nothing, just return an empty string.
        }

        return data;
    }


   /*
    * Returns whether or not the log is filtered
    *
    **/

    public boolean isEventFiltered(long EVENT) {

        // True when a destination accepts the event, as decided by LogEvent.okToWrite.
        return LogEvent.okToWrite(EVENT);
    }

    /**
     * Returns true unless the "runtime.container.hosted" property is "true".
     */
    public static boolean isBowHttp() {

    	String isHosted = BSConfig.getProperty("runtime.container.hosted");
        // Only the exact, case-sensitive value "true" counts as hosted.
        return (isHosted == null || !isHosted.equals("true"));

    }    
    

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("--------   Log Manager  -------------\n");

        if (serverThread != null)
            sb.append(serverThread.toString());

        if (eventThread != null)
            sb.append(eventThread.toString());

       return sb.toString();
   }

}

package com.valvatia.util;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.security.framework.WEFSecurityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.Set;

/**
 * Read-only Map view of a properties file. A daemon thread can optionally poll the file; when the
 * modification time grows, it reloads the file and notifies Observers. Every read locks on props,
 * and every mutator throws UnsupportedOperationException.
 */
public class ObservableProperties extends Observable implements Map
{
    private Properties props;
    private File propFile;
    private volatile long fileLastModified;
    private int pollInterval = 0;
    private Thread observerThread;

    private boolean markForRemove = false;

    private static final WEFSecurityManager secm = WEFSecurityManager.getInstance(ObservableProperties.class);
    
    public ObservableProperties(String filename, String fileHeader) throws IOException
    {
       this(filename, fileHeader, false, 0);
    }

    public ObservableProperties(String filename, String fileHeader, boolean startWatchingThread, int pollFreqMillis)
    throws IOException
    {
        // The header is used only as the name of the watcher thread.
        String header = fileHeader == null ? "Properties File" : fileHeader;

        //throw a runtime security error, if the filename is forbidden
        propFile = new File(secm.checkAccess(filename));

        // A missing file is created empty so the first load succeeds. createNewFile throws
        // IOException if the parent directory does not exist.
        if (!propFile.exists())
        {
           propFile.createNewFile();
        }
        
        // Checked after the creation step, so an existing directory is rejected here.
        if (propFile.isDirectory()) {
            String msg = StringUtil.printf(Messages.getString("ObservableProperties.0"),
                filename);
            throw new ObservablePropertiesException(msg);
        }

        // The timestamp is taken before the initial load, so a change made during the load is
        // picked up by the first poll.
        fileLastModified = propFile.lastModified();
        props = new Properties();

        // Each load replaces the in-memory entries with the file's contents, so keys deleted
        // from the file are dropped.
        refreshFromFile();

        if (startWatchingThread) {
            // Must not be negative, because Thread.sleep rejects negative values.
            pollInterval = pollFreqMillis;
            Runnable r = new Runnable() {
                public void run() {
                    runLoop();
                }
            };

            observerThread = new Thread(r, header);
            // Daemon, so the watcher never keeps the JVM alive; shutdown() stops it explicitly.
            observerThread.setDaemon(true);
            observerThread.setPriority(Thread.MIN_PRIORITY);
            observerThread.start();
        }
    }

    private void runLoop()
    {
        while (!markForRemove)
        {
            try
            {
                long current = propFile.lastModified();
                // Only a strictly newer timestamp triggers a reload; an older one is ignored.
                if (current > fileLastModified)
                {
                    try
                    {
                        // Re-Load properties
                        refreshFromFile();

                        // Notify observers that a change occurred.
                        setChanged();
                        // setChanged is required or notifyObservers does nothing. Observers run on
                        // the watcher thread, after the reload has finished.
                        notifyObservers();
                    }
                    catch( IOException e )
                    {
                        LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
                    }
                    finally
                    {
                        // Advances even when the reload failed, so a broken file is not retried
                        // until it changes again.
                        fileLastModified = current;
                    }
                }

                Thread.sleep(pollInterval);
            } catch (InterruptedException ie) {
                // The interrupt from shutdown() ends the sleep early. The loop then exits because
                // the flag was set before the interrupt.
                ; // We're signaling for shutdown.
            } catch (Exception ex) {
                LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, ex);
            }
        }
    }


    public void refreshFromFile() throws IOException
    {
        // All readers lock this same object, so none of them sees a half-loaded file.
        synchronized(props)
        {
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(propFile);
                Properties loaded = new Properties();
                loaded.load(fis);
                props.clear();
                props.putAll(loaded);
            } finally {
                if( fis != null) fis.close();
            }
        }
    }

    /**
     * Sets the given properties, writes all properties back to the file and notifies Observers.
     * The file's new timestamp is recorded so the watcher thread does not reload it again.
     *
     * @param changes the keys and values to set
     */
    public void changeProperties(Map changes) throws IOException
    {
        synchronized(props)
        {
            props.putAll(changes);
            FileOutputStream fos = new FileOutputStream(propFile);
            try {
                props.store(fos, null);
            } finally {
                fos.close();
            }
            fileLastModified = propFile.lastModified();
        }
        setChanged();
        notifyObservers();
    }

    public void markForRemove ()
    {
        markForRemove = true;
    }

    public void shutdown ()
    {
        // The flag is set before the interrupt so that the woken thread sees it and leaves the
        // loop.
        markForRemove();

        if (observerThread != null) {
            observerThread.interrupt();
            observerThread = null;
        }
    }

    public String getProperty(String key)
    {
        String value = null;

        synchronized(props)
        {
           value=props.getProperty(key);
        }
        
        return value;
    }

    public String getProperty(String key, String defaultValue)
    {
        String value = null;

        synchronized(props)
        {
           value = props.getProperty(key, defaultValue);
        }
        
        return value;
    }

    public Properties getProps()
    {
    	Properties propstmp = null;

        synchronized(props)
        {
           // A shallow snapshot that callers may change without affecting this map.
           propstmp = (Properties)props.clone();
        }
        
        return propstmp;
    }

    /**
     * Return a Map containing all properties whose keys start
     * with a given prefix. Keys will be included exactly as they
     * appear in the property file, including the prefix
     *
     * @param prefix the key prefix
     *
     * @return a Map containing all properties whose keys start
     * with a given prefix.
     */
    public Map getPropertiesList(String prefix)
    {
       Map map = null;

       synchronized(props)
       {
          map = BSUtil.getPropertiesList(props, prefix);
       }

       return map;
    }

    /**
     * returns the property with key as a boolean.
     * @param key the key of the property to be checked for a boolean value.
     * @return boolean true, if the property value is "true" (ignoring case),
     *                 false otherwise.
     */
    public boolean getPropertyBoolean(String key)
    {
         boolean isBool = false;

         synchronized(props)
         {
            String strValue = props.getProperty(key);

            // Only "true", in any case, gives true; "yes" or "1" give false.
            isBool = (strValue != null && strValue.equalsIgnoreCase("true"));
         }
         return isBool;
    }

    /**
     * return the property with key as integer
     * @param key the key of the property to be checked for an integer value.
     * @param defaultValue if the property is not set or not a valid int, return
     * this value
     * @return int, if the key indicates an int value,
     *              defaultValue otherwise.
     */
    public int getPropertyInt(String key, int defaultValue)
    {
         int retval = defaultValue;
         String sVal = getProperty(key);
         // A missing or empty value quietly keeps the default. An unparsable value is logged and
         // also gives the default, e.g. "12" gives 12 and "12.5" gives defaultValue.
         if ((sVal != null) && (sVal.length() > 0)) { 
            try
            {
               retval = Integer.parseInt(sVal);
            } catch (NumberFormatException nfe)
            {
               String msg = StringUtil.printf(Messages.getString("ObservableProperties.1"), key, sVal);
               LogEvent.writeLogEntryMsgWithThrowable(2, 1, msg, nfe);
            }
         }
         return retval;
    }

    /**
     * Map implementation.
     */

    public int size() {
       int theSize = 0;

       synchronized(props)
       {
         theSize = props.size();
       }

       return theSize;
    }

    public boolean isEmpty() {
       boolean bIsEmpty = false;

       synchronized(props)
       {
         bIsEmpty = props.isEmpty();
       }

       return bIsEmpty;
    }

    public boolean containsKey(Object key) {
       boolean bContainsKey = false;

       synchronized(props)
       {
         bContainsKey = props.containsKey(key);
       }

       return bContainsKey;
    }

    public boolean containsValue(Object value) {
       boolean bContainsValue = false;

       synchronized(props)
       {
         bContainsValue = props.containsValue(value);
       }

       return bContainsValue;
    }

    public Object get(Object key) {
       Object objOut = null;

       synchronized(props)
       {
         objOut = props.get(key);
       }

       return objOut;
    }

    /**
      * Get the Set of keys currently in the the internal properties
      * object. This is not a copy, but rather a reference to the actual
      * Set being maintained by the underlying object. Caution should be
      * made when manipulating the set, for instance you should wrap
      * any activity over the Set within a synch on the internal object
      * to avoid concurrent reading/modification of the internal object.
      * <p>
      * example:
      * <code><pre>
      * public List getKeys() {
      *   synchronized(props) {
      *     return ArrayUtil.asList(props.keySet().toArray());
      *   }
      * }
      * </pre></code>
      *
      * @return the set of keys currently in the internal properties object
      */
    public Set keySet() {
       Set setOut = null;

       synchronized(props)
       {
         setOut = props.keySet();
       }

       return setOut;
    }

    /**
      * Get the Collection of values currently in the the internal properties
      * object. This is not a copy, but rather a reference to the actual
      * Collection being maintained by the underlying object. Caution should be
      * expressed when manipulating the collection, for instance you should wrap
      * any activity over the collection within a synch on the internal object
      * to avoid concurrent reading/modification of the internal object. Further
      * more, it is not recommended that you modify any elements directly.
      * <p>
      * example:
      * <code><pre>
      * public List getValues() {
      *   synchronized(props) {
      *     return ArrayUtil.asList(props.values().toArray());
      *   }
      * }
      * </pre></code>
      *
      * @return the values currently in the internal properties object
      */
    public Collection values() {
       Collection collOut = null;

       synchronized(props)
       {
         collOut=props.values();
       }

       return collOut;
    }

    public Set entrySet() {
       Set setOut = null;

       synchronized(props)
       {
         setOut = props.entrySet();
       }

       return setOut;
    }

    public boolean equals(Object o) {
       boolean bEquals=false;

       synchronized(props)
       {
         bEquals = props.equals(o);
       }
       
       return bEquals;
    }

    public int hashCode() {
       int hashOut=0;
       synchronized(props)
       {
         hashOut = props.hashCode();
       }

       return hashOut;
    }

    public Object put(Object key, Object value) {
        // Content changes only through the file, never through the Map interface.
        throw new UnsupportedOperationException();
    }
    public Object remove(Object key) {
        throw new UnsupportedOperationException();
    }
    public void putAll(Map t) {
        throw new UnsupportedOperationException();
    }
    public void clear() {
        throw new UnsupportedOperationException();
    }

}

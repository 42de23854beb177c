/*
 * Keeps the logging policy as one Properties singleton loaded from config/logging.properties under
 * the home directory. The file is created if missing, and an error is thrown if the path is a
 * directory. A daemon poll thread compares the file's modification time with the last one seen;
 * when it is newer it reloads and notifies Observers. Writing back through storeToFile records the
 * new time, so the poller does not mistake its own write for an external change.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.BSConfig;
import com.valvatia.util.ObservablePropertiesException;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;

public class LogPolicy extends Observable {

    private Properties policy = new Properties();
    private File       policyFile;
    private volatile long    fileLastModified;
    private Thread pollThread;
    /**
     * Volatile together with the double check in getInstance, so the constructor runs once and
     * other threads see the finished object.
     */
    private static volatile LogPolicy logPolicy = null;
    private static volatile Object lock = new Object();

     public static LogPolicy getInstance() {
        
        if ( logPolicy == null) {
           synchronized( lock ) {
             if ( logPolicy == null) {
               String filename = BSConfig.getHomedir() + File.separatorChar + "config" + File.separatorChar + "logging.properties";
               try {
                 // On IOException the field stays null and null is returned; a later call tries
                 // again.
                 logPolicy = new LogPolicy(filename);
               }
               catch (IOException e) {
                e.printStackTrace();
               }
             }
           }
        }
        return logPolicy;
     }


     private LogPolicy(String filename) throws IOException {         
         policyFile = new File(filename);
         if (!policyFile.exists()) {
            policyFile.createNewFile();
         }

         if (policyFile.isDirectory()) {
            String extStrPattern = Messages.getString("LogPolicy.0");
            String extStrMessage = StringUtil.printf(extStrPattern , filename);
            throw new ObservablePropertiesException(extStrMessage);
         }

         // Recorded before the first load, so the poller only reacts to later changes.
         fileLastModified = policyFile.lastModified();
         refreshFromFile();
         
         Runnable r = new Runnable() {
             public void run() {
                 runLoop();
             }
         };
         pollThread = new Thread(r,"Logging Properties Poll");
         pollThread.setDaemon(true);
         // Daemon status means the poll thread does not keep the JVM alive; minimum priority keeps
         // polling out of the way.
         pollThread.setPriority(Thread.MIN_PRIORITY);
         pollThread.start();
     }

     /**
      * Synchronized because wait(3000) needs this object's monitor; the wait gives roughly a
      * three-second poll interval.
      */
     private synchronized void runLoop() {
         while (true) {
             try {
                 long current = policyFile.lastModified();
                 if (current > fileLastModified) {
                     try {
                     refreshFromFile();
                     setChanged();
                     notifyObservers();
                     // Updated only after a successful reload, so a failed read is retried on the
                     // next poll.
                     fileLastModified = current;
                     }
                     catch (IOException e) {
                        e.printStackTrace();
                     }
                 }
                 wait(3000);
             }
             catch (Exception e) {
                 System.out.println("Can't initialize log policy");
                 e.printStackTrace();
             }
         }
     }     

     private void refreshFromFile() throws IOException {
         FileInputStream in = null;
         try {
             in = new FileInputStream(policyFile);
             // Properties.load merges into the existing map, so keys removed from the file keep
             // their previous values.
             policy.load(in);
         }
         finally {
             if (in != null) {
               in.close();
             }
         }
     }    


     public Properties getPolicy() {
         return policy;
     }

     /**
      * Writes the current policy to the file; an IOException is logged as an ERROR under
      * Component.SERVER.
      */
     public void changeProperties( Hashtable ht )  {         
        try {        
          storeToFile();
        }
        catch (IOException e) {
           LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
        }
     }

     private void storeToFile() throws IOException {
         FileOutputStream out = new FileOutputStream(policyFile);
         try {
             policy.store(out, null );
         }
         finally {
             out.close();
         }
         fileLastModified = policyFile.lastModified();         
     }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("--------   Log Policy (cleaned) -------------\n");

        Properties serialPolicy = policy;

        sb.append(serialPolicy.toString() +"\n");
        sb.append("Policy file: " + policyFile.getAbsolutePath());
        sb.append("\n");
        return sb.toString();
   }
}

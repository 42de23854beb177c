package com.valvatia.appserver.logmanager;

import java.util.Properties;

/**
 * DefaultConsoleDriver prints log entries to the console.
 *
 * @see ILogDriver
 */
public class DefaultConsoleDriver implements ILogDriver {

    /**
     * Constructor.
     */
    public DefaultConsoleDriver() {
    }



    /**
     * print the message from the log thread to the console.
     * This method, invoked when a log is dispatched to this driver, prints the message to the standard output stream.
     */
    public void notify(Object log) {
        // A null log throws here.
        System.out.println(log.toString());
    }


    /**
     * NO OP close for the console driver.
     */
    public void close() {
    }


    /**
     * NO OP init for the log driver.
     */
    public void init(Properties props) {
    }



    /**
     * get the log data of this driver.
     * @return always null, the console keeps no log data.
     */
    public String getContent() {
        // Callers must handle null, because console output is not kept.
        return null;
    }


    /**
     * Return the console driver description to the user.
     */
    public String toString() {
        return "This is the default console listener, it prints "
                 + "the log information on console window." + System.getProperty("line.separator");
    }
    
    /**
     * Nothing is buffered, because println writes each entry at once.
     */
    public void flush() {
    }
}

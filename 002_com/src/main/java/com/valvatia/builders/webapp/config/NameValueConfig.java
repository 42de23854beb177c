/*
 * Reads a Java properties file and turns it into an XML document with a Configuration root holding
 * one child per key, with that key's value as its text. load calls readFile to parse the file into
 * props, then builds the XML and stores it with setValue. Read failures are added to the inherited
 * error list and logged, not thrown.
 */
package com.valvatia.builders.webapp.config;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class NameValueConfig extends ConfigBase
{

    protected static final String ROOT_NODE_NAME = "Configuration";
    protected static final String FILE_NOT_FOUND_MESSAGE = 
    	Messages.getString("NameValueConfig.File_not_found___2"); //$NON-NLS-1$
    
    /**
     * Held as a field so the finally block in readFile can close it.
     */
    protected FileInputStream fis = null;
    /**
     * props is replaced after each successful load, so a key removed from the file is dropped
     * after a reload.
     */
    private Properties props = new Properties();
    
    /**
     * Returns true on every path, so load always goes on to build XML. After a failed read, props
     * still holds the last successful contents, or is empty before any.
     */
    protected boolean readFile(String fileName, boolean reload)
     {
		traceOut("NameValueConfig:readFile( String, boolean ) - begin");

	 	try
        {
           	this.fileName = fileName;
           	File file = new File(fileName);
           	fis = new FileInputStream(file);
           	// Parsing into a new Properties and swapping it in only after load succeeds keeps the
           	// previous keys if reading fails partway.
           	Properties loaded = new Properties();
           	loaded.load(fis);
           	props = loaded;
           	fis.close();
        }
        catch(FileNotFoundException fnfe)
        {
           	addError(StringUtil.printf(FILE_NOT_FOUND_MESSAGE, 
           							fileName));
    	    LogEvent.writeLogEntry(Severity.SEVERE, Component.MODEL, 
    							   fnfe);
        }
        catch(IOException ioe)
        {
            addError(ioe.getMessage());
            LogEvent.writeLogEntry(Severity.SEVERE, Component.MODEL, 
            					   ioe);
			ioe.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch(IOException closeEx)
                {
                    LogEvent.writeLogEntry(Severity.SEVERE, Component.MODEL, closeEx);
                }
            }
        }

		traceOut("NameValueConfig:readFile( String, boolean ) - end");
        return true;
 	}
    
    
	 public void load(String fileName, boolean reload)
	 {
		traceOut("NameValueConfig:load( String, boolean ) - begin");

        if(!readFile(fileName, reload))
            return;
        
        // Properties is hash-based, so the child order in the XML need not follow the order of
        // lines in the file.
        Enumeration names = props.propertyNames();
        
        IXml xml = XmlUtil.create(ROOT_NODE_NAME);
        
        while (names.hasMoreElements()) {
           String name = (String)names.nextElement();
           String value = props.getProperty(name);
           debugOut(name+"--"+value);
           // For example, a line timeout=30 adds a timeout child whose text is 30.
           xml.addChildWithText(name,value);
        }
        
        // Replaces the whole value on each load, so keys missing from the new file disappear from
        // the XML.
        setValue(xml);
		debugOut("config.. "+configValue);
		traceOut("NameValueConfig:load( String, boolean ) - end");
	 }

	
}

/*
 * Loads an XML file into the inherited configValue, reading it with the character encoding
 * detected from the file. A missing file or an I/O failure is added to the error list and logged,
 * and the previous value stays in place. A parse result with no root name is added as an error and
 * then thrown as WebAppRuntimeException. The reader or stream is closed on every path.
 */
package com.valvatia.builders.webapp.config;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.DetectCharacterEncoding;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class XmlConfig extends ConfigBase
{

    protected static final String FILE_NOT_FOUND_MESSAGE = 
    	Messages.getString("XmlConfig.File_not_found___1");         //$NON-NLS-1$
    /**
     * One shared detector instance serves all XmlConfig objects.
     */
    protected static final DetectCharacterEncoding detector = DetectCharacterEncoding.getInstance();

    public void load(String fileName)
    {
    	load(fileName,false);
    }

	 public void load(String fileName, boolean reload)
	 {


		 FileInputStream in = null;
		 Reader reader = null;
		 try {
            this.fileName = fileName;
            
            // determine the encoding of the xml file since it might not be UTF-8
            File file = new File(fileName);
            // Passing the detected encoding to InputStreamReader lets files that are not UTF-8
            // decode correctly.
            String encoding = detector.getEncoding(file, null);
            
            
           	in = new FileInputStream(fileName);
			reader = new InputStreamReader( in, encoding );
            IXml xml = XmlUtil.parseXml(reader);
            
            // Checked before setValue, so an unparsable document never replaces the current value.
            if (xml == null || xml.getName() == null) {
            	final String msg = StringUtil.printf(Messages.getString("XmlConfig.File_does_not_contain_valid_XML."), fileName); //$NON-NLS-1$
            	addError(msg);
            	throw new WebAppRuntimeException(msg);
            }
            
            setValue(xml);
           	
           
        } catch(FileNotFoundException fnfe)
        {
           	addError(StringUtil.printf(FILE_NOT_FOUND_MESSAGE, 
           							fileName));
    	    LogEvent.writeLogEntry(Severity.SEVERE, Component.MODEL, 
    			   fnfe.toString());
        } catch(IOException ioe)
        {
            addError(ioe.getMessage());
            LogEvent.writeLogEntry(Severity.SEVERE, Component.MODEL, 
            					   ioe.toString());
        } finally {
        	// Closing the InputStreamReader also closes the stream it wraps, so the stream is
        	// closed directly only when the reader was never created.
        	if (reader != null) {
        		try {
        			reader.close();
        		} catch (Exception e) {
        			// do nothing
        		}
        	} else if (in != null) {
        		try {
        			in.close();
        		} catch (Exception e) {
        			// do nothing
        		}
        	}
        	
        }
	 }
	
}

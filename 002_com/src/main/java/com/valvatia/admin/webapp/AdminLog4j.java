package com.valvatia.admin.webapp;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Controller class to display log4j configuration.
 */
public class AdminLog4j extends AdminBase
{
    // Property naming the log4j config file
	private static final String PROPERTY_LOG4J_CONFIG_FILE = "valvatia.logging.log4j.configFile";
    
	private static final String VARNAME_CONTENTS = "contents";
	private static final String VARNAME_MAXLENGTH = "maxlength";

    // Input parameter
    private static final String INPUT_CONTENTS  = "contents";

    private boolean isPropertiesFile = true;

/**
 * Initialization event 
 */	
	public void initialize(WebAppAccess webAppAccess)
	{
		resetMessage(webAppAccess);
        loadContent(webAppAccess);
		renderPage(webAppAccess);
	}

/**
 * Read config file and return contents
 */
    private String getConfigFile(WebAppAccess webAppAccess)
    {
        StringBuffer contents = new StringBuffer();
        String path = getConfigFilePath(webAppAccess);
        // The error has already been reported
        if (path == null)
            return contents.toString();
        BufferedReader br = null;

        try
        {
            FileReader fr = new FileReader(path);
            br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null)
                contents.append(line + "\n");
        }
        catch (IOException e)
        {
            handleException(webAppAccess, e);
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                { /* ignore */ }
            }
        }
        
        return contents.toString();
    }

/**
 * Update config file with textarea contents.
 * Validate file contents.
 */
    public void updateConfigFile(WebAppAccess webAppAccess)
    {
        resetMessage(webAppAccess);
		RequestInputs inputs = webAppAccess.getRequestInputs();
		if (inputs != null)
		{
			String contents = inputs.getInputValue(INPUT_CONTENTS);
            // Make sure the file contents is not empty
            if (validateContents(webAppAccess,contents) == false)
            {
                // Display contents to be modified:
                Variables variables = webAppAccess.getVariables();
                if (variables != null)
                    variables.setString(VARNAME_CONTENTS, contents);
                return;
            }
            
			// Write the contents to the config file
            String path = getConfigFilePath(webAppAccess);
			if (path != null)
			{
				OutputStreamWriter writer = null;
				try
				{
					FileOutputStream fos = new FileOutputStream(path);
					if (fos != null)
					{
						writer = new OutputStreamWriter(fos);
						if (writer != null)
							writer.write(contents);
					}
				}
				catch(IOException e)
				{
					handleException(webAppAccess, e);
				}
				finally
				{
					if (writer != null)
					{
						try
						{
							writer.close();
                        }
						catch (IOException e)
                        { /* ignore */ }
					}
				}
			}
            loadContent(webAppAccess);
		}
    }
    
/**
 * Utility function for getting log4j config file within property file
 */
	private String getConfigFilePath(WebAppAccess webAppAccess)
	{
        String path = BSConfig.getProperty(PROPERTY_LOG4J_CONFIG_FILE);
		if (path == null || path.length() == 0)
		{
			String msg = Message.format(AdminWebAppRes.res(), "LOG4J_PROPERTY_NOT_DEFINED", PROPERTY_LOG4J_CONFIG_FILE);
			displayMessage(webAppAccess, msg);
			LogEvent.writeLogEntry(Severity.ERROR, Component.ADMIN, msg);
            return null;
		}
		else
		{
            // Check the file type: .properties or .xml
            if (path.endsWith(".properties") == true)
                isPropertiesFile = true;
            else if (path.endsWith(".xml") == true)
                isPropertiesFile = false;
            else
            {
                String msg = Message.format(AdminWebAppRes.res(), "LOG4J_INVALID_FILE_EXT", path);
                displayMessage(webAppAccess, msg);
                LogEvent.writeLogEntry(Severity.ERROR, Component.ADMIN, msg);
                return null;
            }
			return path;
		}
	}

/**
 * Utility function for loading log4j configuration
 */
	private void loadContent(WebAppAccess webAppAccess)
	{
		Variables variables = webAppAccess.getVariables();
		if (variables != null)
		{
			String contents = getConfigFile(webAppAccess); 
            if (contents != null)
            {
                // Textarea maxlength: twice the content length, at least 10,000
			    int maxlength = contents.length() * 2;
			    if (maxlength < 10000)
				    maxlength = 10000;
			    variables.setString(VARNAME_MAXLENGTH, String.valueOf(maxlength));
            }
			variables.setString(VARNAME_CONTENTS, contents);
		}
	}

/**
 * Utility function for validating config file format
 */
    private boolean validateContents(WebAppAccess webAppAccess, String contents)
    {
        // Check it is not empty
        if (contents == null || contents.length() == 0)
        {
			displayMessage(webAppAccess, AdminWebAppRes.res("LOG4J_EMPTY_CONFIG"));
            return false;
        }
        
        if (isPropertiesFile == false)
        {
            // Let's try to parse the contents to see if they are in a valid format
            IXml xmlContents = null;
            try
            {
                xmlContents = XmlUtil.parseXml(contents);
            }
			catch(IOException e)
			{
				handleException(webAppAccess, e);
                return false;
			}
            if (xmlContents == null)
            {
                displayMessage(webAppAccess, AdminWebAppRes.res("LOG4J_EMPTY_CONFIG"));
                return false;
            }
        }
        return true;
    }
	
}

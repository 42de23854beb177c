package com.valvatia.admin.webapp;

import com.valvatia.appserver.logmanager.LogAdmin;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;

import java.util.Iterator;
import java.util.Vector;

/**
 * Controller class to display the event logs and statistics
 * for the factory.
 */
public class AdminLogs extends AdminBase
{
	// Variable Names
	private static final String VARNAME_LOG_FILES  = "logFiles";
	private static final String VARNAME_SELECTED_LOG_TYPE  = "selectedLogType";
	private static final String VARNAME_SELECTED_FILE_LIST  = "selectedFileList";
	private static final String VARNAME_FILE_TEXT  = "fileText";

    // Input parameters
    private static final String INPUT_LOG_TYPE  = "logType";
    private static final String INPUT_LOG_FILES = "logFiles";

    // Log type parameter values
    private static final String EVENT_LOG_TYPE  = "event";
    private static final String STATS_LOG_TYPE  = "stats";
    private static final String ACCESS_LOG_TYPE = "access";
    private static final String DEFAULT_LOG_TYPE = EVENT_LOG_TYPE;

    // Resource Keys for log types
    private static final String RESKEY_LOG_TYPE_EVENT     = "LOG_TYPE_EVENT";
    private static final String RESKEY_LOG_TYPE_STATISTICS = "LOG_TYPE_STATISTICS";
    
    private static IXml logTypes = null;

    // Admin log access object
    LogAdmin logAdmin = new LogAdmin();

/**
 * Initialization event.  Get the list of log file names
 * and display the first file in the list as default for event log.
 */	
	public void initialize(WebAppAccess webAppAccess)
	{
		resetMessage(webAppAccess);

        // Set the default selected log file.  Get the first
        // log file in the list and display it in the text
        // panel.
		Variables variables = webAppAccess.getVariables();
		if (variables != null)
        {
            variables.setString(VARNAME_SELECTED_LOG_TYPE, DEFAULT_LOG_TYPE);
            
            // Get the list of log files:
    		getLogFileNames(webAppAccess, DEFAULT_LOG_TYPE);
            
            // Set the default log file to be the first 
            // log file in the list:
            IXml logFiles = variables.getXml(VARNAME_LOG_FILES);
            if (logFiles != null)
            {
                String fileName = logFiles.getText("Logs/FileName");
                if (fileName != null)
                {
                    // Get the file
                    getLogFile(webAppAccess, DEFAULT_LOG_TYPE, fileName);
                }
            }
            
    		renderPage(webAppAccess);
        }
	}
	
/**
 * Gets the Radio Button list of log types
 */
	public IXml getLogTypes(WebAppAccess webAppAccess)
	{
		if (logTypes == null)
		{
			logTypes = XmlUtil.create("LogTypes");
			
			IXml option = logTypes.addChildElement("Option");
			option.addChildWithText("Name", AdminWebAppRes.res(RESKEY_LOG_TYPE_EVENT));
			option.addChildWithText("Value", EVENT_LOG_TYPE);

			option = logTypes.addChildElement("Option");
			option.addChildWithText("Name", AdminWebAppRes.res(RESKEY_LOG_TYPE_STATISTICS));
			option.addChildWithText("Value", STATS_LOG_TYPE);
		}
		return (logTypes);
	}

/**
 * Get the list of log file names.
 * Displays the list in the select box to be selected by the user.
 */
	private void getLogFileNames(WebAppAccess webAppAccess, String logType)
	{
		resetMessage(webAppAccess);
		Variables variables = webAppAccess.getVariables();
		if (variables != null)
		{
			variables.setString(VARNAME_SELECTED_FILE_LIST, "");
            // Convert string log type to a numeric type
            int intLogType = getNumericLogType(logType);
			
			// Get the XML variable to contain the list
			IXml logFiles = variables.getXml(VARNAME_LOG_FILES);
			if (logFiles != null)
			{
				// Remove the previous set of file names
				logFiles.removeChildren();
				
				// Get the list of file names from the log admin
				// and display them into select box
				Vector vFileNames = logAdmin.getLogFileNames(intLogType);
				for (Iterator iter = vFileNames.iterator(); iter.hasNext(); )
				{
					String fileName = (String)iter.next();
					logFiles.addChildWithText("FileName", fileName);
				}
				variables.setXml(VARNAME_LOG_FILES, logFiles);
			}
			variables.setString(VARNAME_FILE_TEXT, "");
		}
	}
	
/**
 * Delete the selected log files.
 */
	public void deleteLogFiles(WebAppAccess webAppAccess)
	{
		resetMessage(webAppAccess);
		RequestInputs inputs = webAppAccess.getRequestInputs();
		if (inputs != null)
		{
            String logType = inputs.getInputValue(INPUT_LOG_TYPE);
            // Convert string log type to a numeric type
            int intLogType = getNumericLogType(logType);
			
			// Get the list of log files selected:
			Iterator iter = inputs.getInputValues(INPUT_LOG_FILES);
			while(iter.hasNext())
			{
				String fileName = (String)iter.next();
				
				// Log file has been specified, delete the file
				if (isListedLogFile(intLogType, fileName))
					logAdmin.deleteLogFile(intLogType, fileName);
			}
			
			// Display the remaining files
			getLogFileNames(webAppAccess, logType);
			renderPage(webAppAccess);
		}
	}
	
/**
 * Display the log file names according to the type selected
 */
	public void displayLogFiles(WebAppAccess webAppAccess)
	{
		resetMessage(webAppAccess);
		RequestInputs inputs = webAppAccess.getRequestInputs();
		if (inputs != null)
		{
            String logType = inputs.getInputValue(INPUT_LOG_TYPE);
            
			Variables variables = webAppAccess.getVariables();
            if (variables != null)
            {
                // Save the selected log type:
                variables.setString(VARNAME_SELECTED_LOG_TYPE, logType);
            }
			
            // Get the list of log files:
    		getLogFileNames(webAppAccess, logType);
			renderPage(webAppAccess);
		}
	}
	
/**
 * Display the selected log file
 * Only displays the first file in the list.
 */
	public void displayLogFile(WebAppAccess webAppAccess)
	{
		resetMessage(webAppAccess);
		RequestInputs inputs = webAppAccess.getRequestInputs();
		if (inputs != null)
		{
            String logType = inputs.getInputValue(INPUT_LOG_TYPE);
			
            // Find the selected file:
			Iterator iter = inputs.getInputValues(INPUT_LOG_FILES);
			if (iter.hasNext())
			{
                String logFile = (String)iter.next();
                if (logFile != null)
                {
                    getLogFile(webAppAccess, logType, logFile);
                }
			}
        }
        renderPage(webAppAccess);
    }

/**
 * Get the log file
 */
	private void getLogFile(WebAppAccess webAppAccess, 
        String logType, String logFile)
	{
        Variables variables = webAppAccess.getVariables();
        if (variables != null)
        {
            variables.setString(VARNAME_SELECTED_FILE_LIST, logFile);
            // Convert string log type to a numeric type
            int intLogType = getNumericLogType(logType);

            // Only files listed by the log admin can be displayed
            if (!isListedLogFile(intLogType, logFile))
                return;

            // Get the file:
            try 
		    {
                variables.setString(VARNAME_FILE_TEXT, 
                    logAdmin.getLogFileAsString(intLogType, logFile));
        	}
		    catch(Exception e)
		    {
				handleException(webAppAccess, e);
			}
		}
	}
	
/**
 * Save the current log and start a new one
 */	
	public void rolloverLogFile(WebAppAccess webAppAccess)
	{
		resetMessage(webAppAccess);
        RequestInputs inputs = webAppAccess.getRequestInputs();
		if (inputs != null)
		{
            String logType = inputs.getInputValue(INPUT_LOG_TYPE); 
            // Convert string log type to a numeric type
            int intLogType = getNumericLogType(logType);

            try 
		    {
                logAdmin.rolloverLogFile(intLogType);
                // Get the list of log file names:
                getLogFileNames(webAppAccess, logType);
			}
		    catch(Exception e)
		    {
				handleException(webAppAccess, e);
			}
            renderPage(webAppAccess);
        }
	}
		
/**
 * Flush the current log
 */	
	public void flushLogFile(WebAppAccess webAppAccess)
	{
		resetMessage(webAppAccess);

		RequestInputs inputs = webAppAccess.getRequestInputs();
		if (inputs != null)
		{
            String logType = inputs.getInputValue(INPUT_LOG_TYPE); 
            // Convert string log type to a numeric type
            int intLogType = getNumericLogType(logType);

            try 
		    {
                logAdmin.flushLogFile(intLogType);
			}
		    catch(Exception e)
		    {
				handleException(webAppAccess, e);
			}
            renderPage(webAppAccess);
        }
	}
	
/**
 * Check that a file name is one of the log files of the given type
 */
    private boolean isListedLogFile(int intLogType, String fileName)
    {
        if (fileName == null)
            return false;
        Vector vFileNames = logAdmin.getLogFileNames(intLogType);
        return vFileNames != null && vFileNames.contains(fileName);
    }

/**
 * Convert string log type to numeric type
 */	
    private int getNumericLogType(String strLogType)
    {
        int intLogType = -1;
        
        if (strLogType != null)
        {
            if (strLogType.equals(EVENT_LOG_TYPE))
                intLogType = 2;
            else if (strLogType.equals(STATS_LOG_TYPE))
                intLogType = 1;
            else if (strLogType.equals(ACCESS_LOG_TYPE))
                intLogType = 0;
        }
        return (intLogType);
    }
}

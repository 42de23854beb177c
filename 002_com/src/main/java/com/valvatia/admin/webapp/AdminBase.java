package com.valvatia.admin.webapp;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.WebAppAccess;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Base class for factory administration tool web apps.
 */
public abstract class AdminBase
{
	// Model Function Names
	private static final String FIRE_MESSAGE_EVENT = "firemessageEvent";
	private static final String FIRE_RENDER_EVENT = "firerenderEvent";
	
/**
 * Set "render page" event
 */	
    protected void renderPage(WebAppAccess webAppAccess)
    {
        webAppAccess.callMethod(FIRE_RENDER_EVENT);
    }

/**
 * Handles all exceptions for the system and writes them into the event
 * log. 
 * <p>
 *
 * @param webAppAccess  The web application access object
 * @param e  The Exception
 */
	protected final void handleException(WebAppAccess webAppAccess, Exception e) 
	{
		handleException(webAppAccess, null, e);
	}
		
/**
 * Handles all exceptions for the system and writes them into the event
 * log. 
 * <p>
 *
 * @param webAppAccess  The web application access object
 * @param msg  Message to be included in the log entry
 * @param e  The Exception
 */
	protected final void handleException(WebAppAccess webAppAccess, String msg, Exception e) 
	{
		StringBuffer msgBuffer = new StringBuffer();
		
		if (msg == null || msg.equals(""))
		{
			LogEvent.writeLogEntry(Severity.ERROR, Component.ADMIN, e);
		}
		else
		{
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.ADMIN, msg, e);
			msgBuffer.append(msg + "  ");
		}
		msgBuffer.append(AdminWebAppRes.res("EXCEPTION") + ": " + e.toString());
        msgBuffer.append(AdminWebAppRes.res("SEE_EVENT_LOG"));
		displayMessage(webAppAccess, msgBuffer.toString());
	}
		
/**
 * Set "display message" parameter 
 */	
    protected void displayMessage(WebAppAccess webAppAccess, String msg)
    {
        // JavaScript need to access backslash characters
        // as "\\".  Encode the message to JavaScript:
        webAppAccess.callMethod(FIRE_MESSAGE_EVENT, encodeBackslash(msg));
    }

/**
 * Encode the backslash characters as JavaScript needs a "double" 
 * backslash set to show one backslash.
 */    
    private static String encodeBackslash(String original)
    {
        if (original == null || original.indexOf('\\') < 0)
            // easy!
            return original;
            
        StringBuffer newString = new StringBuffer();
        StringTokenizer strTok = new StringTokenizer(original, "\\", true /*incl delimiter tokens*/);
        while (strTok.hasMoreTokens())
        {
            String next = strTok.nextToken();
            if (next.equals("\\"))
                next = "\\\\";
            newString.append(next);
        }
        return newString.toString();
    }

/**
 * Reset "display message" parameter 
 */	
	protected final void resetMessage(WebAppAccess webAppAccess)
	{
		webAppAccess.callMethod(FIRE_MESSAGE_EVENT, "");
	}
    
/**
 * Get context sensitive help URL
 */
	public String getHelpURL(WebAppAccess webAppAccess, String helpPath)
	{
		return (webAppAccess.getURLMapper().getStaticContentURL(helpPath, null));
	}

    // *******************************************************************
	// Testing
	// *******************************************************************
    /**
     * For testing purposes: Dump all of the inputs in the provided
     * WebAppAccess to the console.
     */
    protected void dumpInputs(WebAppAccess webAppAccess)
    {
        RequestInputs inputs = webAppAccess.getRequestInputs();
        if (inputs == null)
        {
            return;
        }
        for (Iterator names = inputs.getInputNames(); names.hasNext(); )
        {
            String name = (String)names.next();
            for (Iterator values = inputs.getInputValues(name); 
                values.hasNext(); )
            {
                String value = (String)values.next();
                if (value == null)
                    System.out.println(name + " = null");
                else
                    System.out.println(name + " = '" + value + "'");
            }
        }
        
        System.out.flush();
    }

}

package com.valvatia.admin.webapp;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class manages the displays of the linked pages. 
 * The bulk of the work is within the model for each linked page.
 *  This maintains the buttons and factory list status.
 */
public class AdminManager
{
	// variable names
	private static final String VARNAME_MESSAGE          = "Message";
	private static final String VARNAME_LINKED_MODELS    = "linkedModels";
	private static final String VARNAME_BUTTON_CLASSES   = "buttonClasses";
	private static final String VARNAME_FACTORY_LIST     = "factoryList";
	private static final String VARNAME_ACTIVE_FACTORY   = "activeFactory";
	private static final String VARNAME_FACTORY_LIST_VISIBILITY = "factoryListVisibility";
	private static final String VARNAME_CLOSE_WINDOW     = "closeWindow";
	
	// input names
	private static final String INPUT_FACTORY_LIST       = "factoryList";

    // Defaults
	private static final String DEFAULT_FUNCTION_ID      = "0";

    // Limits
    private static final int MIN_FUNCTION_ID            = 0;
    private static final int MAX_FUNCTION_ID            = 5;


    private static final String CLUSTER_FACTORY_PROPERTY_PREFIX = "valvatia.cluster.factory.";

    private static volatile IXml factoryList = null;

/**
 * WebApp Initialization event 
 */
	public void initialize(WebAppAccess webAppAccess)
	{
        // Get the factory list (one time only)
        // and display.
        if (factoryList == null)
        {
            synchronized (AdminManager.class)
            {
                if (factoryList == null)
                    loadFactoryList(webAppAccess);
            }
        }
		
        if (factoryList != null &&
            factoryList.getFirstChildElement() != null)
        {
            setFactoryListVisibility(webAppAccess, true);
            displayFactoryList(webAppAccess);
			// Show if factory has been pre-selected
            setActiveFactory(webAppAccess);
        }
        else
        {
            setFactoryListVisibility(webAppAccess, false);
        }

        // Default active button is first function
        setActiveFunction(webAppAccess, DEFAULT_FUNCTION_ID);
    }

/**
 * convert the list of factories into XML variable.
 */
	private void displayFactoryList(WebAppAccess webAppAccess)
	{
		Variables variables = webAppAccess.getVariables();
		if (variables != null)
			variables.setXml(VARNAME_FACTORY_LIST, factoryList);
    }

/**
 *  Jump to the factory administration page
 *  indicated by the the pull down.
 */
    public void jumpToSelectedFactory(WebAppAccess webAppAccess)
    {
		RequestInputs inputs = webAppAccess.getRequestInputs();
		if (inputs == null)
			return;
		
		String selectedFactory = inputs.getInputValue(INPUT_FACTORY_LIST);
		if (selectedFactory == null || selectedFactory.length() == 0)
			return;
		if (!isListedFactory(selectedFactory))
			return;

        String url = new StringBuffer("http://").append(selectedFactory).append("/factory/admin/FactoryAdmin").toString();
        try {
            webAppAccess.getHttpServletResponse().sendRedirect(url);
            // remove session, keep window open
            removeSession(webAppAccess, false);
        } catch (IOException e) {
			displayMessage(webAppAccess, e.getMessage());
			LogEvent.writeLogEntry(Severity.ERROR, Component.ADMIN, e);
        }
    }
    
/**
 * True if the factory is one of the loaded factory list entries.
 */
    private static boolean isListedFactory(String factory)
    {
        IXml list = factoryList;
        if (list == null)
            return false;
        for (int i = 0; ; i++)
        {
            String url = list.getText(new StringBuffer("url[").append(i).append("]").toString());
            if (url == null || url.length() == 0)
                return false;
            if (url.equals(factory))
                return true;
        }
    }

/**
 * Display the server being administered.
 */
	private void setActiveFactory(WebAppAccess webAppAccess)
	{
		Variables variables = webAppAccess.getVariables();
		if (variables != null)
			variables.setString(VARNAME_ACTIVE_FACTORY, getActiveFactory(webAppAccess));
	}
	
    
/**
 *  Construct a string that indicates the factory being administered
 *  (server name, port, context path and servlet path).
 */
	private String getActiveFactory(WebAppAccess webAppAccess)
	{
		StringBuffer activeFactory = new StringBuffer();
		HttpServletRequest request = webAppAccess.getHttpServletRequest();
		
		if (request != null)
		{
            activeFactory.append(((ServletRequest) request).getServerName());
            activeFactory.append(":");
            activeFactory.append(((ServletRequest) request).getServerPort());
            activeFactory.append(request.getContextPath());
            activeFactory.append(request.getServletPath());
		}
		
		return (activeFactory.toString());
	}
	
/**
 *  Indicates which functional is active.  This determines
 *  which button is highlighted and which underlying linkedModel
 *  is being displayed.
 */
	public void setActiveFunction(WebAppAccess webAppAccess, String functionID)
	{
        // error check the functionID being passed in.
        int intFunctionID = Integer.parseInt(functionID);
        if (intFunctionID < MIN_FUNCTION_ID || intFunctionID > MAX_FUNCTION_ID)
            return;

        // Clear the error/information display
		displayMessage(webAppAccess, "");
		
		Variables variables = webAppAccess.getVariables();
		if (variables != null)
		{
			// Get the model name to use for the specified function ID:
			// Verify that the function ID is valid and a model name was found
			IXml linkedModels = variables.getXml(VARNAME_LINKED_MODELS);
			if (linkedModels != null)
			{
				String linkedModelName = 
                    linkedModels.getText(new StringBuffer("name[").append(functionID).append("]").toString());

				if (linkedModelName != null && linkedModelName.length() != 0)
				{
					// All model names are in directory 'factory/admin'
					linkedModelName = new StringBuffer("factory/admin/").append(linkedModelName).toString();
					
					// Get the linkedModels, functionModel.
					LinkedModel linkedModel = webAppAccess.getLinkedModel("functionModel");
					if (linkedModel != null)
					{
						setActiveButton(webAppAccess, intFunctionID);
						linkedModel.setModelName(linkedModelName);
						webAppAccess.callMethod("functionModel.initialize");
					}
                }
            }
        }
    }
		
/**
 * Assign the active button styles
 */
	private void setActiveButton(WebAppAccess webAppAccess, int functionID)
	{
		Variables variables = webAppAccess.getVariables();
		if (variables != null)
		{
			IXml buttonClasses = variables.getXml(VARNAME_BUTTON_CLASSES);
			if (buttonClasses != null)
			{
				String className = null;
                int functionLimit = 6; // last button index styled
				for (int i = 0; i <= functionLimit; i++)
				{
					// Only one button has the active style
					if (i == functionID)
						className = "activeButton";
					else
						className = "button150";
					
					buttonClasses.setText(new StringBuffer("button[").append(String.valueOf(i)).append("]").toString(), className);
				}
				variables.setXml(VARNAME_BUTTON_CLASSES, buttonClasses);
			}
		}
	}
	
/**
 * Make the factory list visible. If no list, make invisible.
 */
	private void setFactoryListVisibility(WebAppAccess webAppAccess, boolean visible)
	{
		Variables variables = webAppAccess.getVariables();
		if (variables != null)
			variables.setString(VARNAME_FACTORY_LIST_VISIBILITY, String.valueOf(visible));
    }
	
/**
 * Load the list of factories from the configuration properties
 */
	private void loadFactoryList(WebAppAccess webAppAccess)
	{
		IXml list = XmlUtil.create("list");
        // Get the active factory URL if possible
		String activeFactory = getActiveFactory(webAppAccess);
		boolean activeFactoryLoaded = false;
		
        // Reads numbered properties starting at 0; a missing entry
        // 0 is skipped, any later missing entry stops the reading.
		int factoryNumber = 0;
		boolean keepLoading = true;
		while (keepLoading)
		{
			String propertyName = new StringBuffer(CLUSTER_FACTORY_PROPERTY_PREFIX).append(String.valueOf(factoryNumber)).toString();
			String clusterFactory = BSConfig.getProperty(propertyName);
			if (clusterFactory != null)
			{
                list.addChildWithText("url", clusterFactory);
				if (clusterFactory.equals(activeFactory))
					activeFactoryLoaded = true;
			}
			else if (factoryNumber > 0)
				keepLoading = false; // no more to load
			factoryNumber++;
        }
		
		// Add the activeFactory if we have entries
		// and it wasn't found in the list
		if (list.getFirstChildElement() != null && !activeFactoryLoaded)
			list.addChildWithText("url", activeFactory);
		factoryList = list;
    }

/**
 * Set "display message" parameter 
 */	
    public void displayMessage(WebAppAccess webAppAccess, String msg)
    {
		Variables variables = webAppAccess.getVariables();
		if (variables != null)
			variables.setString(VARNAME_MESSAGE, msg);
    }
	
/**
 * Render the admin page
 */
	public void renderPage(WebAppAccess webAppAccess)
	{
		webAppAccess.processPage("adminPage");
	}
	
/**
 * Get context sensitive help URL
 */
    public String getHelpURL(WebAppAccess webAppAccess, String helpPath)
	{
		return (webAppAccess.getURLMapper().getStaticContentURL(helpPath, null));
	}

/**
 * Logout the user and close the browser.
 */
	public void logout(WebAppAccess webAppAccess)
	{
        // remove session and close window
        removeSession(webAppAccess, true);
	}

/**
 * Remove all sessions specific to the administration web site
 */
	private void removeSession(WebAppAccess webAppAccess, boolean closeWindow)
	{
		HttpServletRequest request = webAppAccess.getHttpServletRequest();
		
        // For IBM systems, remove the cookies
        if ("IBM".equals(BSConfig.getProperty("runtime.container.provider")))
        {
            HttpServletResponse response = webAppAccess.getHttpServletResponse();
            if (request != null && response != null)
            {
                Cookie[] cookies = request.getCookies();
                int cookieCount = (cookies != null) ? cookies.length : 0;

                // find SSO cookie and remove it
                for (int i = 0; i < cookieCount; i++)
                {
                    String tmpName = cookies[i].getName();
                    if (tmpName != null && tmpName.equalsIgnoreCase("LtpaToken"))
                    {
                        Cookie cookie = cookies[i];
                        cookie.setMaxAge(0);
                        response.addCookie(cookie);
                    }
                }
            }
        }
		
		// Force the web browser to close
		if (closeWindow)
		{
			// Set variable to force closing of the browser
			// window from the template.
			Variables variables = webAppAccess.getVariables();
			if (variables != null)
				variables.setString(VARNAME_CLOSE_WINDOW, "true");
			
			// All linked models immediately exit and the admin window closes
			webAppAccess.processPage("adminPage");	
		}
        
		// Get the session object from the HttpRequest object
		if (request != null)
        {
			HttpSession session = request.getSession(false);
            if (session != null)
				session.invalidate(); // invalidate the session
        }
	}

    //*******************************************************************
    // For testing purposes: Dump all of the inputs in the provided
    // WebAppAccess to the console.
    //*******************************************************************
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

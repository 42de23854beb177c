package com.valvatia.webapp;

import com.valvatia.util.IXml;
import com.valvatia.util.SystemProperties;
import com.valvatia.util.SystemTrace;
import com.valvatia.util.cache.CacheManager;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.UserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface for code that comes in contact with a webapp as it runs
 */
public interface WebAppAccess
{	
	/**
	 * Separator characters used in profile-qualified names. Names that contain these characters
	 * may be split apart.
	 */
	public static final String EXPLICIT_PROFILE_SEPARATOR = "$";
	public static final String PROFILESET_PROFILE_SEPARATOR = "!";
	/**
	 * Kept as a char so callers can use indexOf(char) and charAt comparisons.
	 */
	public static final char ACTION_REQUEST_SEPARATOR = '.';
	
    /**
     * Processes the current page
     */
    void processPage(String pageName);

    /**
     * Executes a method for the current instance
     */
    Object callMethod(String name);

    /**
     * Executes a method for the current instance
     */
    Object callMethod(String name, Object arg1);

    /**
     * Executes a method for the current instance
     */
    Object callMethod(String name, Object arg1, Object arg2);

    /**
     * Executes a method for the current instance
     */
    Object callMethod(String name, Object arg1, Object arg2, Object arg3);

    /**
     * Executes a method for the current instance
     */
    Object callMethod(String name, Object arg1, Object arg2, Object arg3, Object arg4);

    /**
     * Executes a method for the current instance
     */
    Object callMethod(String name, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5);

    /**
     * Executes a method for the current instance
     */
    Object callMethod(String name, Object[] args);

    /**
     * Fires an event
     */
    Object fireEvent(String eventName, Object[] args);

    /**
     * Fires an event
     */
    Object fireEvent(Object target, String eventName, Object[] args);

    /**
     * Target values for fireEvent(Object, String, Object[]).
     */
    public static final String EVENT_TARGET_SELF = "self";
    public static final String EVENT_TARGET_PARENT = "parent";    
    /**
     * This target is null, so a null target is a meaningful value and not an error. Test it with
     * == null; calling equals on it throws NullPointerException.
     */
    public static final String EVENT_TARGET_ALL = null;    

    /**
     * Adds a linked model instance to the current webapp
     */
    LinkedModel addLinkedModel(String varName, String linkedModelName, boolean register);

    /**
     * Gets a linked model instance of the current webapp
     */
    LinkedModel getLinkedModel(String varName);

    /**
     * The instance of the named linked model run for this model instance.
     */
    WebAppAccess getLinkedModelInstance(String name);

    /**
     * Logs an error message
     */
    void logError(String message, Throwable ex);
    
    /**
     * Gets the entire variables collection for the current session
     */
    public Variables getVariables();

    /**
     * Gets the entire requestinputs collection
     */
    public RequestInputs getRequestInputs();

    /**
     * Gets the system related properties
     */
    public SystemProperties getSystemProperties();

    /**
     * Gets the requestData collection
     */
    public RequestData getRequestData();

    /**
     * Gets the Http Servlet Request being processed
     */
    public HttpServletRequest getHttpServletRequest();
    
    /**
     * Gets the Http Servlet Response being processed
     */
    public HttpServletResponse getHttpServletResponse();

    /**
     * Gets the webAppName
     */
    public String getModelName();

    /**
     * Gets the URLMapper for the current session
     */
    public URLMapper getURLMapper();

    /**
     * Returns the default URL mapper
     */
    public URLMapper getDefaultURLMapper();

    /**
     * Gets the URL for a specific action
     */
    public String getActionURL(String actionName);
    
    /**
     * Get the url for accessing a partial page
     * @param pageName
     * @param anAbsolute whether the url is relative or an absolute url (e.g. http://host.example/foo/bar.jsp)
     * @return a url that accesses the pageName for the webapp
     */
    public String getPartialPageRefreshURL(String pageName, boolean anAbsolute);
    
    /**
     * Gets the URL mapper which can compute front channel page refresh URLS.  Before using the
     * returned URL mapper be sure to set the pageName property e.g. <pre>
     * urlMapper.setPropertyValue(getModelName() + "." + pageName, true, true)</pre>
     *
     */
    public URLMapper getPartialPageRefreshURLMapper(boolean absolute);    
    
    /**
     * Gets the URL for a specific model action and html command name for calling back on the form submission
     * or url after the form has submitted.
     */
    public String getBackchannelActionURL(String actionName, boolean absolute);

    /**
     * Gets a URLMapper which can be populated with a dynamic action name as the titleExtension
     * property of the URL.
     */
    public URLMapper getBackchannelURLMapper(boolean absolute);
    
    /**
     * Adds a new system trace. Returns the current default system trace.
     */
    public SystemTrace addSystemTrace(int key, String template);
    
    /**
     * Temporarily sets the current default system trace. Returns the current default trace.
     */
    public SystemTrace setSystemTrace(SystemTrace obj);


    /**
     * Invokes a page or an action list given its name
     */
    public Object processAction(String actionName);
    
    /**
     * Invokes a page or an action list given its name and arguments
     */
    public Object processAction(String actionName, Object[] args);

    /**
     * Gets the model instance for a linkedmodel name;
     * if the instance is out of date, it resets it.    
     */
    public WebAppAccess getModelInstance(String modelName, String instanceKey, boolean create);
     
    /**
     * Gets the userInfo for this session
     */
    public UserInfo getUserInfo();
    
    /**
     * Retrieves profile data
     */
    public Object getProfileData(String profileName, String dataKey);
    
    /**
     * Returns the default webapp data storage
     */
    public WebAppData getWebAppData();
    
    /**
     * Gets the current page
     */
    public String getCurrentPage();
    
    /**
     * Sets the current page
     */
    public void setCurrentPage(String pageName);
    
    /**
     * Resets the current page
     */
    public void resetCurrentPage(String pageName);
   
    /**
     * Gets the instance ID -- unique for this session
     */
    public String getInstanceID();
    
    /**
     * Gets the XML element specified by the data service parameters
     * @param variable - The variable name
     * @param path - The variable path
     * @param field - The data service parameter key field
     * @param value - The data service parameter value
     */
    public IXml getDataServiceParameterXml(String variable, String path, String field, String value);
    
    /**
     * Gets the text from the node specified by the data service parameters
     * @param variable - The variable name
     * @param path - The variable path
     * @param field - The data service parameter key field
     * @param value - The data service parameter value.
     */
    public String getDataServiceParameterText(String variable, String path, String field, String value);
    
    /**
     * Adds a RequestCompleteListener which is called when a request is completed.
     * @see com.valvatia.webapp.RequestCompleteListener
     */
    public void addRequestCompleteListener(RequestCompleteListener listener);

    /** 
     * Request attribute name for the servlet config.
     */
    public static final String SERVLET_CONFIG_REQUEST_ATTRIBUTE = "valvatia.servlet.config";
    
    /**
     * Frees the webapp associated with this WebAppAccess
     */
    void freeWebApp();

    /**
     * Frees the linked model associated with this model
     */
	public void freeLinkedModel(String svar);

    /**
     * Request attribute names under which an error handler finds the failing exception and the
     * action name.
     */
    public static final String EXCEPTION_ATTRIBUTE = "valvatia.errorhandler.Exception";
    public static final String ACTION_NAME_ATTRIBUTE = "valvatia.errorhandler.ActionName";

    /** Gets the default webapp instance's output cache manager.
     */
    public CacheManager getOutputCacheManager();

    /** Returns the default webapp instance */
    public WebApp getWebApp();

    /**
     * Prefix for keys that identify model instances. The instance identifier is appended after the
     * final dot.
     */
    public static final String MODEL_INSTANCE_KEY_PREFIX = "valvatia.webApp.Instance.";
}

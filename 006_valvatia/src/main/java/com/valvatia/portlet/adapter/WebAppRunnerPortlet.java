package com.valvatia.portlet.adapter;

import com.valvatia.BSConfig;
import com.valvatia.adapters.PortletConstants;
import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.builders.webapp.adapters.methods.C2AInfo;
import com.valvatia.builders.webapp.methods.VariableDataStore;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.portlet.servlet.HttpServletRequestWrapper;
import com.valvatia.portlet.servlet.HttpServletResponseWrapper;
import com.valvatia.portlet.servlet.ServletConfigWrapper;
import com.valvatia.portlet.util.JSR168PBManager;
import com.valvatia.portlet.util.JSR168VariableDataStore;
import com.valvatia.portlet.util.PortalURLMapper;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.servlet.J2EEDeploymentHandler;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.RequestInputsImpl;
import com.valvatia.webapp.engine.WebAppInstanceData;
import com.valvatia.webapp.engine.WebAppRequestRunner;
import com.valvatia.webapp.engine.WebAppRunner;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.License;
import com.valvatia.webapp.util.LicenseUtils;
import com.valvatia.webapp.util.UserInfoHandlerFactory;
import com.valvatia.xml.soap.TypeMapping;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ValidatorException;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.MethodUtils;

/**
 * GenericPortlet subclass that overrides render and doDispatch, so the custom config and
 * edit_defaults modes reach the edit flow instead of being rejected by the default mode dispatch.
 */
public class WebAppRunnerPortlet extends GenericPortlet implements PortletConstants {
     
    // Constants
    public static final String EVALUATION_MESSAGE = Messages168.getString("WebAppRunnerPortlet.For_Development_Use_Only");//$NON-NLS-1$
 
    /**
     * Init-parameter name read by getPortletModelName; a missing or empty value, or the value
     * "none", selects the factory/adapters/model_not_set model.
     */
    public static final String MODEL_PROPERTY = "model";//$NON-NLS-1$
    /**
     * Same text as the literal "profile" key that runModel reads as an init parameter and
     * getModelInstance reads as a preference.
     */
    public static final String PROFILE_PROPERTY = "profile";//$NON-NLS-1$
    
    // Custom Portlet modes
    public static final PortletMode PORTLET_MODE_CONFIG = new PortletMode("config");//$NON-NLS-1$
    /**
     * doDispatch and processAction treat both custom modes, config above and this one, like EDIT;
     * doEditInternal tells them apart to choose the preference prefix and the custom page model.
     */
    public static final PortletMode PORTLET_MODE_EDIT_DEFAULTS = new PortletMode("edit_defaults");//$NON-NLS-1$
    /**
     * Session key holding the window state seen in the last view render; doEditInternal and
     * setReturnURIs restore it when leaving edit and fall back to NORMAL when it is absent.
     */
    public static final String CURRENT_WINDOW_STATE = "valvatia.portlet.window.state";//$NON-NLS-1$
    /**
     * Session key for the edit-family mode entered last, so an Update posted while the portlet is
     * already back in VIEW can still be recognised as configure or edit-defaults;
     * cleanupEditModeSessionData clears it.
     */
    protected static final String CURRENT_EDIT_MODE = "CURRENT_EDIT_MODE";//$NON-NLS-1$
    
    /**
     * Created in init; addProfileValue loads a profile set's Default profile from it the first
     * time a set name appears in a preference map.
     */
    protected ProfileSetStorageManager profileStorage = null;
    /**
     * Taken from the valvatia.context init parameter; if that is unset, setURLMapper fills it from
     * the first request's context path and keeps it for all later requests.
     */
    private String valvatiaContext;
    
    protected static Class SERVLET_RES_CLASS = null;
    
    /**
     * Init-parameter name for the runtime root directory; when it is absent or empty, init uses
     * the real path of the web application's WEB-INF instead.
     */
    private static final String ROOT_DIR = "valvatia.rootDirectory";
    /**
     * Resolved root directory; init requires it to exist on disk and derives the fallback genjsp
     * path from its parent.
     */
    protected String valvatiaRootDir = null;
    
    /**
     * Obtained once in init from the wrapped config; every model run, event and error report goes
     * through this runner.
     */
    private WebAppRunner webAppRunner;
    /**
     * Set in init when the factory license type is exactly "trial"; only getTitle reads it.
     */
    private boolean isTrial = false;
    /**
     * Directory for generated JSPs; after init it always ends with the file separator, and
     * setRequestAttributes passes it to the engine as valvatia.JspPath.
     */
    private String jspPath = null;
    
    /**
     * The field is static, so every instance of this class in the same class loader shares it; it
     * guards the application-scope instance list in addPortletToSession and removeModelInstance.
     */
    private static final Object INSTANCE_LIST_LOCK = new Object();
    
    /**
     * Handler class names that setRequestAttributes stores in the session under
     * UserInfoHandlerFactory's key; the JSR 168 handler is the default, and init switches to
     * WP_USER_INFO only if both portal classes load.
     */
    private static final String JSR168_USER_INFO = "com.valvatia.portlet.util.PortalUserInfoHandler";
    private static final String WP_USER_INFO = "com.valvatia.portlet.util.WPUserInfoHandler";
    
    private String userInfoHandler = JSR168_USER_INFO;
    /**
     * Stays null unless init can load the portal credential vault service class;
     * setRequestAttributes passes it on only when it is non-empty.
     */
    private String credVaultHandler = null;
    /**
     * Property broker service object found by setPropertyBrokerService; when it is non-null, each
     * run gets a JSR168PBManager that wraps it.
     */
    private Object pbService = null;
    /**
     * Portal info string, fetched from the first request that supplies it and then reused for
     * every later request.
     */
    private String containerInfo = null;
        
    /**
     * Initializes the portlet
     */
    public void init() throws PortletException {
        PortletConfig pc = this.getPortletConfig();
        valvatiaContext = pc.getInitParameter("valvatia.context");

        valvatiaRootDir = pc.getInitParameter(ROOT_DIR);
        // The property broker lookup swallows every failure, so init continues on portals that
        // have no such service.
        setPropertyBrokerService();
        // The engine takes a servlet config, so the portlet config is adapted once; the same
        // wrapper feeds both the runtime properties and WebAppRunner.getInstance.
        ServletConfig sc = new ServletConfigWrapper( pc );
        
        try {
            if (valvatiaRootDir != null && valvatiaRootDir.length() > 0)
                J2EEDeploymentHandler.setRuntimeProperties(sc, valvatiaRootDir);
            else {
                // no root directory configured, fall back to the web application's WEB-INF directory
                valvatiaRootDir = getPortletConfig().getPortletContext().getRealPath("/WEB-INF");
                // getRealPath returns null when the portlet application cannot be mapped to a
                // file-system directory, and in that case there is no root to fall back on.
                if (valvatiaRootDir == null || valvatiaRootDir.length() == 0)
                    throw new RuntimeException(Messages168.getString("WebAppRunnerPortlet.Valvatia_Root_Directory_name_not_specified"));//$NON-NLS-1$
                J2EEDeploymentHandler.setRuntimeProperties(sc, valvatiaRootDir , "valvatia5");
            }
        } catch (Exception ex) {
            // Every failure in this block, including the RuntimeException raised for an empty real
            // path, leaves init as a WrappedException rather than a PortletException.
            throw new WrappedException(ex);
        }
        
        webAppRunner = WebAppRunner.getInstance(sc);
        
        profileStorage = new ProfileSetStorageManager();
        
    	// The existence check runs after the runner and profile storage are created; a configured
    	// but missing directory still fails init, and the message includes the path.
    	File file = new File(valvatiaRootDir);
        if (!file.exists()) {
            String message = MessageFormat.format(Messages168.getString("WebAppRunnerPortlet.The_specified_Valvatia_Root_Directory_does_not_exist"), //$NON-NLS-1$
                    new Object[] {valvatiaRootDir});
            throw new RuntimeException(message);
        }
        
        // Prefers the genjsp folder inside the deployed portlet application.
        jspPath = getPortletContext().getRealPath("/genjsp");
        if (jspPath==null || jspPath.length() == 0) {
            // When getRealPath() returns nothing, use the genjsp directory
            // next to the Valvatia root directory.
            
            File f = new File(valvatiaRootDir);
            // Example: a root of /opt/app/WEB-INF gives the parent /opt/app, so jspPath becomes
            // /opt/app/genjsp.
            f = f.getParentFile();
            f = new File(f, "genjsp");
            jspPath = f.getPath();
        }
        // With the trailing separator, file names can be appended directly; for example,
        // /opt/app/genjsp becomes /opt/app/genjsp/.
        jspPath = StringUtil.strcat(jspPath,File.separator);

        // Check for IBM WebSphere Portal classes and set the userInfoHandler
        // accordingly.
        try {
            // Class.forName either returns a class or throws, so WP_USER_INFO is chosen only when
            // both classes load; any loading error lands in the catch and keeps the JSR 168
            // default.
            Class serviceHomeClass = Class.forName("com.ibm.portal.portlet.service.PortletServiceHome");
            Class userClass = Class.forName("com.ibm.portal.um.User");
            if (serviceHomeClass != null  &&  userClass != null)
                userInfoHandler = WP_USER_INFO;
        }
        catch (Throwable thr) {
            // ignore exception and just use default JSR168_USER_INFO
        }      
        
        
        try {
            // Loading the credential vault service class is enough to select the
            // WPStdCredentialVault handler name; any loading error leaves the field null.
            Class c = Class.forName("com.ibm.portal.portlet.service.credentialvault.CredentialVaultService");
            if(c!=null) {
            	credVaultHandler = "WPStdCredentialVault";
            }
        } catch (Throwable thr) {
            // ignore exception and leave no credential vault handler set
        }
        
        // The license is read only here, so a change in license type affects the title only after
        // the portlet is initialised again.
        License lic = LicenseUtils.verifyFactoryLicense();
        String type = lic.getLicenseType();
        if("trial".equals(type)) {
          isTrial = true;
        }
    }
    
    /**
     * Runs the Valvatia web app specified in the initParams of the
     * portlet and sets the variables encountered from the web app dispatch into request attributes
     */
    public void processAction(
        ActionRequest actionRequest,
        ActionResponse response)
        throws PortletException, IOException {
        
        // ACTION_NAME without bf_action routes to doC2A; when bf_action is present, the mode-based
        // routing below decides what happens.
        String pbActionName = actionRequest.getParameter("ACTION_NAME");
        String pfActionName = actionRequest.getParameter("bf_action");
        
        // Action responses carry no markup, so the engine runs in silent rendering mode here;
        // doDispatch sets normal mode for render, and doEditInternal builds return URIs only in
        // normal mode.
        actionRequest.setAttribute( "valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", "silent" );
        actionRequest.setAttribute( "valvatia.ProcessedPage", "PortletAdapter Action" );
        try {
        	if (pbActionName != null && pfActionName == null) {
        		doC2A(actionRequest, response, pbActionName);
        	}
        	// Use current portle mode to control the action behaviour
        	else if (actionRequest.getPortletMode().equals(PortletMode.EDIT) ||
        	         actionRequest.getPortletMode().equals(PORTLET_MODE_EDIT_DEFAULTS) ||
        	         actionRequest.getPortletMode().equals(PORTLET_MODE_CONFIG) ||
        	         fromEditMode(actionRequest)) {
        	    doEditInternal(actionRequest, response);
        	}
        	else {
        		// Copies the application-scope instance list into the request, so the model run
        		// can see instances that other portlets registered through addPortletToSession.
        		PortletSession session = actionRequest.getPortletSession();
                List models = (List) session.getAttribute("valvatia.portlet.instance.list",PortletSession.APPLICATION_SCOPE);
                if (models != null) 
                   actionRequest.setAttribute("valvatia.portlet.instance.list",models);            
                runModel(actionRequest, response);
        	}
            
        } catch (Throwable ex) {
            // Every Throwable is stored in the session instead of being thrown, so the portal
            // still moves on to render; doDispatch then removes it and reports it through the
            // runner.
            actionRequest.getPortletSession().setAttribute("valvatia.action.exception", ex);
        }
    }

    /**
	 * @param response
	 * @param actionName
	 * @throws IOException
	 * @throws PortletException
	 */
	protected void doC2A(ActionRequest actionRequest, ActionResponse response, String actionName) throws IOException, PortletException {
		
        // get model instance data
        WebAppRequestRunner webAppRequestRunner = getModelInstance(actionRequest, response);
        
        // getModelInstance builds a request runner with profile data and request inputs but does
        // not render; the web app is then checked for C2AInfo that describes this action.
        WebApp webApp = webAppRequestRunner.getWebAppAccess().getWebApp();
        if (webApp != null) {
        	C2AInfo c2aInfo = C2AInfo.getC2AInfo(webApp);
            if (c2aInfo != null) {
            	C2AInfo.ActionInfo actionInfo = c2aInfo.getActionInfo(actionName);
            	if (actionInfo != null) {
            		// check for single input parameter
            		C2AInfo.ParameterInfo inputParam = actionInfo.getInputParam();
            		// Only actions with a declared input parameter are fired; if an action has
            		// none, or no value is found for it, nothing happens.
            		if (inputParam != null) {
            			// get input data from action request
            			Object arg = actionRequest.getAttribute(inputParam.getName());
            			// A request attribute with the parameter's name takes precedence over a
            			// request parameter of the same name.
            			if (arg == null) {
            				arg = actionRequest.getParameter(inputParam.getName());
            			}
            			
            			if (arg != null) {
            				// convert string input data to the declared type if necessary
            				if ((arg instanceof String) && 
            						!"xsd:string".equals(inputParam.getType()) &&
            						("xsd:dateTime".equals(inputParam.getType()) ||
            						TypeMapping.getClassForXSDType(inputParam.getType()) != null))
            				{
            					// A string is converted when the declared type is not xsd:string
            					// and is either xsd:dateTime or a type that TypeMapping maps to a
            					// class; for example, "42" declared as a mapped numeric type
            					// becomes that type's object, while an unmapped type leaves the
            					// string unchanged.
            					arg = TypeMapping.deserializeString((String)arg, inputParam.getType());
            				}
            				
            				// call the web appp action
            				Object[] args = new Object[1];
            				args[0] = arg;
            				// fireEvent switches to silent mode and refreshes the request
            				// attributes before the runner fires the named event, and it wraps any
            				// failure as a PortletException.
            				Object retVal = fireEvent(webAppRequestRunner, actionRequest, response, actionName, args);
            				
            				// check for single output parameter
            				C2AInfo.ParameterInfo outputParam = actionInfo.getOutputParam();
            				// A null result, or an action with no declared output, leaves the
            				// request unchanged; otherwise the result is published as a request
            				// attribute under the output parameter's name.
            				if (retVal != null && outputParam != null) {
            					// set returned data into the portlet request
            					actionRequest.setAttribute(outputParam.getName(), retVal);
            				}
            			}
            		}
            	}
            }
        }
	}

	/**
     * Runs the Valvatia web app specified in the config params of the
     * portlet and sets output variables into session attributes. A portlet
     * instance data including profile data selected in the render request
     * will reload the same session attributes when this portlet is later
     * accessed. 
     */
	public void render(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {
        // Follows the order of GenericPortlet.render, title first and then dispatch by mode, so
        // that the doDispatch defined here handles the custom modes.
        response.setTitle(getTitle(request,response));
        doDispatch(request,response);
	}

	/**
	 * Returns the title. This implementation will either call the retrives the
	 * title from the portlet.xm. If the title event has been marked in the
	 * prefernces there would be an attempt to get the title from the model
	 * using the event mechanism.
	 */
	protected String getTitle(RenderRequest request, RenderResponse response) throws IOException, PortletException {
		String title = null;
		// Only the exact preference value "true" enables the model's title event; any other value
		// or a missing value skips it.
		String doTitle = request.getPreferences().getValue("fire.title.event", null);
		if (doTitle != null && doTitle.equals(Boolean.TRUE.toString())) {
			String modelName = getPortletModelName(request);
			WebAppRequestRunner webAppRequestRunner = getModelInstance(request, response, modelName);
			// The event receives the current title as its single argument, which is still null at
			// this point; a non-null result becomes the title through toString.
			Object[] args={title};
			Object newTitle = fireEvent(webAppRequestRunner, request, response, "Portlet_GetTitle_Event", args);
			if (newTitle != null) title = newTitle.toString();
		}
		// Falls back to GenericPortlet's title from the portlet resource bundle when no event ran
		// or the event returned null.
		if (title == null) title = super.getTitle(request);
		
		if(isTrial) {
		    // Example: the title Orders becomes "Orders   (" followed by EVALUATION_MESSAGE and
		    // then ")".
		    title = StringUtil.strcat(title,"   (",EVALUATION_MESSAGE,")");
		}
		return title;
	}

	/**
	 * Dispatches to the respective page based the current portlet mode
	 * 
	 * @param request
	 * @param response
	 * @throws PortletException
	 * @throws IOException
	 */
	protected void doDispatch(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		// Check to see if there is an exception in the session that would have been set
		// by the action method.
		Throwable ex = (Throwable) request.getPortletSession().getAttribute("valvatia.action.exception");
		// An exception stored by processAction replaces the whole normal render; it is removed
		// first so it is reported only once, then written through the runner using servlet
		// wrappers.
		if(ex != null) {
		    request.getPortletSession().removeAttribute("valvatia.action.exception");
		    HttpServletRequestWrapper req = new HttpServletRequestWrapper(request, getPortletContext());
		    HttpServletResponseWrapper res = new HttpServletResponseWrapper(response);
			webAppRunner.reportUnhandledError(req, res,null,ex);
		} else {
		    request.setAttribute( "valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", "normal" );
		    WindowState state = request.getWindowState();
		    // A minimized window gets no output at all, as with GenericPortlet's own dispatch.
		    if (!state.equals(WindowState.MINIMIZED)) {
		        // A default content type is set only when none has been set yet, so a type chosen
		        // earlier in the render is kept.
		        if (response.getContentType() == null) {
		            response.setContentType("text/html");
		        }
		        PortletMode mode = request.getPortletMode();
				if (mode.equals(PortletMode.VIEW)) {
				    // Entering VIEW first clears what an edit session left behind, such as the
				    // edit page model's instance and the remembered edit mode, before the view
				    // model runs.
				    cleanupEditModeSessionData(request);
					doView(request, response);
				} else if (mode.equals(PortletMode.EDIT) || mode.equals(PORTLET_MODE_EDIT_DEFAULTS) ||
				           mode.equals(PORTLET_MODE_CONFIG)) {
					doEdit(request, response);
				} else if (mode.equals(PortletMode.HELP)) {
					doHelp(request, response);
				} else {
				    // Any other mode, including modes the portal supports but this class does not
				    // handle, ends the render with a PortletException.
				    String message = MessageFormat.format(Messages168.getString("WebAppRunnerPortlet.unknown_portlet_mode"), 
				            new Object[] {mode.toString()}); 
					throw new PortletException(message);
				}
		    }
		}
	}

	/**
	 * Retrieves the model name and calls the Valvatia web app specified in
	 * the config params to produce the view mode. The results of the processing
	 * will be written directly into the output stream
	 */
	protected void doView(RenderRequest portletRequest, RenderResponse response) throws PortletException, IOException {
		
	    // Marks the request as a view render; createRequestInputs then skips upload processing,
	    // and getRequestInputs drops the _bowStEvent parameter.
	    portletRequest.setAttribute("valvatia.portlet.view.mode","true");
	    // Remember Window state, if the incoming value is not null, and use 
	    // this value when invoking doUpdate
        portletRequest.getPortletSession().setAttribute(CURRENT_WINDOW_STATE,portletRequest.getWindowState());
		
		PortletSession session = portletRequest.getPortletSession();        
        List models = (List) session.getAttribute("valvatia.portlet.instance.list",PortletSession.APPLICATION_SCOPE);
        
        if (models != null) 
            portletRequest.setAttribute("valvatia.portlet.instance.list",models);
		
	    String modelName = getPortletModelName(portletRequest);
	    
	    // The show-current-page action is passed explicitly rather than as null, so runModel still
	    // collects request parameters as inputs; afterwards addPortletToSession registers any
	    // instance data the session now holds for the model.
	    runModel(portletRequest, response, modelName, "_valvatia_show_current_page");
	    addPortletToSession(portletRequest,modelName);
	}

	/**
	 * Retrieves the model name and calls the Valvatia 
	 * specified in the config params to produce the mode. The
	 * results of the processing will be written directly into the output
	 * stream
	 */
	protected void doEdit(RenderRequest portletRequest, RenderResponse portletResponse) throws PortletException, IOException {
	    // The render-phase edit shares doEditInternal with the action phase; here the response is
	    // a RenderResponse, so the switch back to VIEW at the end never applies.
	    doEditInternal(portletRequest, portletResponse);
	}
	
	
	/**
	 * Shared by processAction and doEdit: it decides which edit flavour applies, loads the current
	 * preference data into the session, runs the edit page model, and on an Update action saves
	 * the data and sends the portlet back to VIEW.
	 */
	protected void doEditInternal(PortletRequest portletRequest, PortletResponse portletResponse) throws PortletException, IOException {
	
	    PortletMode portletMode = portletRequest.getPortletMode();
	    // Only edit-family modes are remembered; a VIEW request leaves the earlier value, so the
	    // checks below can recover the flavour.
	    if (portletMode.equals(PORTLET_MODE_CONFIG) || portletMode.equals(PortletMode.EDIT) ||
	        portletMode.equals(PORTLET_MODE_EDIT_DEFAULTS))	
	        portletRequest.getPortletSession().setAttribute(CURRENT_EDIT_MODE,portletMode);
	    
	    // Example: an Update posted after the portal has switched to VIEW, with config stored as
	    // CURRENT_EDIT_MODE, counts as configure mode; with no stored mode it falls through to
	    // plain edit.
	    boolean isConfigureMode = portletMode.equals(PORTLET_MODE_CONFIG) || 
	        (portletMode.equals(PortletMode.VIEW) && PORTLET_MODE_CONFIG.equals(portletRequest.getPortletSession().getAttribute(CURRENT_EDIT_MODE)));
	    
	    boolean isEditDefaultsMode = portletMode.equals(PORTLET_MODE_EDIT_DEFAULTS) ||  (portletMode.equals(PortletMode.VIEW) && PORTLET_MODE_EDIT_DEFAULTS.equals(portletRequest.getPortletSession().getAttribute(CURRENT_EDIT_MODE)));
	    
	    Map profileData = null;
	    
	    // Return URIs need a RenderResponse to build URLs, so they are made only when render has
	    // set normal mode; the action phase sets silent mode.
	    Object value = portletRequest.getAttribute( "valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY" );
		if( "normal".equals( value ) ) {
		    setReturnURIs(portletRequest,portletResponse);
		}
	    
	    // Each getter also stores its map in the session under valvatia.custom.edit.data, so the
	    // edit page model works on the same map that doUpdate later saves.
	    if (isConfigureMode) {
	        profileData = getConfigureData(portletRequest);
	    }
	    else if (isEditDefaultsMode) {
	        profileData = getEditData(portletRequest, true);
	    }
	    else
	        profileData = getEditData(portletRequest, false);
	    
	    // When preferences exist, the getters have already stored the map, even if it is empty;
	    // when there are none, they return null and any earlier edit data in the session stays.
	    if (profileData != null && profileData.size() > 0) {
	    	portletRequest.getPortletSession().setAttribute("valvatia.custom.edit.data",profileData);
	    }
	    
	    String modelName = getPortletModelName(portletRequest);
	    
	    portletRequest.setAttribute("valvatia.model.name",modelName);
	    if (isConfigureMode)
	    	portletRequest.setAttribute("valvatia.portletConfigureMode", new Boolean(true));
	    
	    if (isEditDefaultsMode)
	    	portletRequest.setAttribute("valvatia.portletEditDefaultsMode", new Boolean(true));

	    
	    // The bf_action value from the edit form is passed to the edit page model as its action,
	    // and it also triggers the Update branch below.
	    String actionName = portletRequest.getParameter("bf_action");
	    // Default edit page model, used when the web app has no PortletInfo or no custom page
	    // model for the current flavour.
	    String editPageModel = "factory/adapters/CustomEditPage";
	    
	    // PortletInfo comes from the web app's _gen_portlet_info variable; the web app is taken
	    // from session instance data when present and loaded otherwise.
	    PortletInfo portletInfo = getPortletInfo(portletRequest, modelName);
	    if (portletInfo != null) {
	        portletRequest.setAttribute("valvatia.portletInfo", portletInfo);
	    	if (isConfigureMode){
	    		String customConfigurePageModel = portletInfo.getCustomConfigurePageModel();
	    		if (customConfigurePageModel != null) 
	    			editPageModel = customConfigurePageModel; 
	    	}
	    	else if (isEditDefaultsMode) {
	    		String customEditDefaultPageModel = portletInfo.getCustomEditDefaultsPageModel();
	    		if (customEditDefaultPageModel != null) 
	    			editPageModel = customEditDefaultPageModel; 	    		
	    	}
	    	else {
	    		String customEditPageModel = portletInfo.getCustomEditPageModel();
	    		if (customEditPageModel != null)
	    			editPageModel = customEditPageModel;
	    	}
	    }

	    
	    // Stored in the session so that fromEditMode can recognise an edit session, and so that
	    // cleanupEditModeSessionData can later remove this model's instance.
	    portletRequest.getPortletSession().setAttribute("valvatia.edit.config.model.name", editPageModel);
	    
	    // The edit page model runs before doUpdate so that it can change the session edit data and
	    // set valvatia.remainInCustomizer, both of which are read below.
	    runModel(portletRequest, portletResponse, editPageModel, null, actionName);
	    

	    // Any value other than the string "true" means leave the customizer, so Update goes ahead.
	    String customizerProperty = (String)portletRequest.getAttribute("valvatia.remainInCustomizer");
	    boolean remainInCustomizer = ("true".equals(customizerProperty)) ? true : false;
	    
	    if ("Update".equals(actionName) && !remainInCustomizer) {
	    	// doUpdate reads the edit data from the session, which the edit page model may have
	    	// changed during the run above.
	    	doUpdate(portletRequest, actionName, isConfigureMode, isEditDefaultsMode, portletInfo);
            // Only the action phase can change mode and window state; the portlet returns to VIEW
            // in the window state saved by the last view render, or NORMAL if none was saved.
            if (portletResponse instanceof ActionResponse) {
                ActionResponse response = (ActionResponse)portletResponse;
                response.setPortletMode(PortletMode.VIEW);
                WindowState state = (WindowState)portletRequest.getPortletSession().getAttribute(CURRENT_WINDOW_STATE);
                if (state == null)
                    state = WindowState.NORMAL;
                response.setWindowState(state);
            }
	    }
	    
	}


    /**
     * Saves edit data: it first clears the flavour's prefixed preferences and every bpf. entry,
     * then either drops all customisation when clearPortletData is true or writes the session edit
     * data back under the flavour's prefix.
     */
    private void doUpdate(PortletRequest portletRequest, String actionName,  boolean isConfigureMode, boolean isEditDefaultsMode, PortletInfo portletInfo) throws ReadOnlyException, ValidatorException, IOException, PortletException {
    	
        String modelName = getPortletModelName(portletRequest);
        
        if ("Update".equals(actionName)) {
            
            if(isConfigureMode)
                clearCustomizationData(portletRequest, "bpf_config.");
            else if (isEditDefaultsMode) {
                // Edit-defaults clears both plain edit and edit-defaults entries, because
                // updateEditDefaultsData may write a key under either prefix.
                clearCustomizationData(portletRequest, "bpf_edit.");
                clearCustomizationData(portletRequest, "wpf_edit_defaults.");
            }
            else
                clearCustomizationData(portletRequest, "bpf_edit.");
            
            // When clearPortletData is true, the preferences stay cleared, the cached profile data
            // and edit data leave the session, and the model instance is dropped so the next run
            // starts from the defaults.
            String value = portletRequest.getParameter("clearPortletData");
            if("true".equals(value)) {
                portletRequest.getPortletSession().removeAttribute("valvatia.profiles.custome.value.map");
                portletRequest.getPortletSession().removeAttribute("valvatia.custom.edit.data");
                removeModelInstance(portletRequest,modelName);
                return;                
            }
            
            Map profileData = (Map) portletRequest.getPortletSession().getAttribute("valvatia.custom.edit.data");
            
            // Dropping the instance makes buildProfileData rebuild profile data from the new
            // preferences on the next run, since it only does so when no instance is in the
            // session.
            if(profileData != null && profileData.size() > 0) {
            	removeModelInstance(portletRequest,modelName);
                
                if(isConfigureMode) {
                    updateConfigData(portletRequest, profileData);
                    // Only a configure save marks the portlet as configured, which stops runModel
                    // from substituting not_configured when requiresConfigure is set.
                    this.setPortletConfigured(portletRequest,true);
				} else if (isEditDefaultsMode) {
					updateEditDefaultsData(portletRequest, profileData, portletInfo);
                } else {
                    updateEditData(portletRequest, profileData);
                }
            }
        }
    }
    
    
    /**
     * The session instance is looked up before it is removed, so the same object can be taken out
     * of the shared list; that removal holds the shared lock because other sessions add to the
     * list.
     */
    private void removeModelInstance(PortletRequest portletRequest, String modelName) {
		
    	// Instance keys have the form "valvatia.webApp.Instance." plus the model name. For
    	// example, model "a/b" gives "valvatia.webApp.Instance.a/b".
    	String modelKey = StringUtil.strcat("valvatia.webApp.Instance.", modelName);
	    PortletSession session = portletRequest.getPortletSession();
	    // Get it from portlet session data
	    List models = (List) session.getAttribute("valvatia.portlet.instance.list",PortletSession.APPLICATION_SCOPE);
	   
	    // If no shared list exists yet, only the session attribute is removed.
	    if (models != null) {
	    	Object webAppInstanceData = session.getAttribute(modelKey);
	    	if (webAppInstanceData != null) {
	    		synchronized(INSTANCE_LIST_LOCK) {
	    			models.remove(webAppInstanceData);
	    		}
	    	}
	    }
	    
	    session.removeAttribute(modelKey);
	}

	/**
	 * Stores "true" or "false" under isPortletConfigured; store() saves it and may throw
	 * ValidatorException, which is a PortletException, or IOException.
	 */
	private void setPortletConfigured(PortletRequest portletRequest, boolean portletConfigured) throws PortletException, IOException {
	
        PortletPreferences prefs = portletRequest.getPreferences();
		prefs.setValue("isPortletConfigured", String.valueOf(portletConfigured));
		prefs.store();
	}

	
	/**
	 * Calls the Valvatia web app to display the portlet's help page.
	 * The results of the processing will be written directly into the output
	 * stream
	 */
	protected void doHelp(RenderRequest request, RenderResponse response) throws PortletException, IOException {
	    String modelName = getPortletModelName(request);
	    
	    // Help is shown only when the model already has instance data in this session; otherwise
	    // nothing is written.
	    WebAppInstanceData webAppInstanceData = (WebAppInstanceData) request.getPortletSession().getAttribute("valvatia.webApp.Instance." + modelName);                
	    if (webAppInstanceData != null) {
	        WebApp webApp = webAppInstanceData.getWebApp();
	        // The help page runs as an action, and then the previously current page is restored,
	        // so the next view render returns to where the user was.
	        if (webApp.getPage("_gen_user_help_page") != null) {
	            String currentPage = webAppInstanceData.getCurrentPage();
	            runModel(request, response, modelName, null, "_gen_user_help_page");
	            webAppInstanceData.setCurrentPage(currentPage);	            
	        } else {
	            // A web app without the generated help page gets a plain message line instead.
	            writeMessage(response,Messages168.getString("WebAppRunnerPortlet.No_Help_Page_Specified"));//$NON-NLS-1$
	        }
	    }   
	}
	
    /* (non-Javadoc)
     * @see javax.portlet.GenericPortlet#destroy()
     */
    public void destroy() {
    }
    /* (non-Javadoc)
     * @see javax.portlet.GenericPortlet#getPortletName()
     */
    public String getPortletName() {
        return super.getPortletName();
    }

    /**
     * @param portletRequest
     * @param portletResponse
     */
    protected void setReturnURIs(PortletRequest portletRequest, PortletResponse portletResponse) throws PortletModeException, WindowStateException {
        // get saved window state
        WindowState state = (WindowState)portletRequest.getPortletSession().getAttribute(CURRENT_WINDOW_STATE);
        // The saved view window state defaults to NORMAL, so cancel always has a definite state to
        // return to.
        if (state == null) {
            state = WindowState.NORMAL;
        }
        
        // create update return URI
        
        String uri = getUpdateReturnURI(portletResponse);
        // Both URIs are stored as request attributes for the edit page model to use.
        portletRequest.setAttribute("update.return.uri", uri);
        
        // create cancel return URI
        
        uri = getCancelReturnURI(portletResponse, state);
        portletRequest.setAttribute("cancel.return.uri", uri);
    }
    /**
     * @param portletResponse 
     * @return
     */
    protected String getUpdateReturnURI(PortletResponse portletResponse) throws PortletModeException, WindowStateException {
        // Precondition: the response is a RenderResponse; doEditInternal ensures this by calling
        // only in normal rendering mode.
        PortletURL portletURL = ((RenderResponse)portletResponse).createActionURL();
  
        // The action URL posts bf_action=Update in the current mode, which processAction sends to
        // doEditInternal and then to doUpdate.
        portletURL.setParameter("bf_action", "Update");
         
        return portletURL.toString();
    }
    
    /**
     * @param portletResponse 
     * @param state
     * @return
     */
    protected String getCancelReturnURI(PortletResponse portletResponse, WindowState state) throws PortletModeException, WindowStateException {
        // A render URL in VIEW mode leaves edit without running any action, so nothing is saved.
        PortletURL portletURL = ((RenderResponse)portletResponse).createRenderURL();

        portletURL.setPortletMode(PortletMode.VIEW);
        portletURL.setWindowState(state);
        
        return portletURL.toString();
    }
    
    
    /**
     * Builds the editable name-to-value map from preferences named bpf_edit., bpf. and, when
     * requested, wpf_edit_defaults., with each prefix stripped.
     */
    private Map getEditData(PortletRequest portletRequest, boolean includeEditDefaults) {

        Map profileData = null;
        
        PortletPreferences portletData = portletRequest.getPreferences();
        Enumeration names = portletData.getNames();
        if (names.hasMoreElements()) {
            
            profileData = new HashMap();
			// The map goes into the session before it is filled; because it is the same object,
			// the session holds the complete map once the loop ends, even if no name matches.
			portletRequest.getPortletSession().setAttribute("valvatia.custom.edit.data", profileData);
            
            while(names.hasMoreElements()) {
                
                String name = (String) names.nextElement();
                
                // Example: bpf_edit.Set:color=red becomes Set:color=red; a bpf. entry that strips
                // to the same name overwrites it or is overwritten, depending on enumeration
                // order.
                if (name.startsWith("bpf_edit." ) ||  name.startsWith("bpf.") ||
                ( includeEditDefaults && name.startsWith("wpf_edit_defaults.")) ) {
                    
                    
                    String attrValue =  portletData.getValue(name, null);
                    if(name.startsWith("bpf_edit."))
                        name = name.substring("bpf_edit.".length());
                    else if (name.startsWith("wpf_edit_defaults."))
                        name = name.substring("wpf_edit_defaults.".length());
                    else
                        name = name.substring("bpf.".length());
                    
                    
                    // getValue returns the first value of a multi-valued preference, and entries
                    // with null values are left out.
                    if (attrValue != null) {
                        profileData.put(name, attrValue);                        
                    }
                }
            }
        }
        
        return profileData;
    }

    
    /**
     * Writes every entry back under bpf_edit., so values that came from bpf. are saved as user
     * edits; each map value must be a String for the cast, and store() saves them all in one call.
     */
    private void updateEditData(PortletRequest portletRequest, Map profileData) throws PortletException, IOException {
    
        PortletPreferences portletData = portletRequest.getPreferences();
        Iterator keys = profileData.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String)keys.next();
            String value = (String)profileData.get(key);
            
            key = StringUtil.strcat("bpf_edit.",key);
            
            portletData.setValue(key, value);
        }
        
        portletData.store();
    }
    
/**
 * Requires a non-null PortletInfo; keys whose profile set is one of its explicit or remapped
 * edit-defaults sets go under wpf_edit_defaults., and all other keys go under bpf_edit.
 */
private void updateEditDefaultsData(PortletRequest portletRequest, Map profileData, PortletInfo portletInfo) throws PortletException, IOException {
 	   
   PortletPreferences portletData = portletRequest.getPreferences();
   Collection explicitProfileSets = portletInfo.getExplicitEditDefaultsProfileSets();
   Collection remappedProfileSets = portletInfo.getRemappedEditDefaultsProfileSets();
   
   Iterator keys = profileData.keySet().iterator();
   while (keys.hasNext()) {
       String key = (String)keys.next();
       String value = (String)profileData.get(key);
       
       // Example: _explicit_profile:Region with Region among the explicit sets becomes
       // wpf_edit_defaults._explicit_profile:Region, while Other:size with Other in neither
       // collection becomes bpf_edit.Other:size.
       if (isEditDefaultsProfileSet(key, explicitProfileSets, remappedProfileSets))
       	key = StringUtil.strcat("wpf_edit_defaults.",key);
       else  	
       	key = StringUtil.strcat("bpf_edit.",key);
       
       portletData.setValue(key, value);
   }
   
   portletData.store();
}   
    
/**
 * @param key
 * @param explicitProfileSets
 * @param remappedProfileSets
 * @return
 */
private boolean isEditDefaultsProfileSet(String key, Collection explicitProfileSets, Collection remappedProfileSets) {
	
	// With neither collection present, no key belongs to an edit-defaults set.
	if (explicitProfileSets == null && remappedProfileSets == null)
		return false;
	
	// Reduces the key to a profile set name by stripping the explicit-profile prefix and then
	// cutting at the first colon; for example, Theme:color and _explicit_profile:Theme both give
	// Theme.
	if (key.startsWith("_explicit_profile:"))
		key = key.substring("_explicit_profile:".length()); 
		
	int idx = key.indexOf(':');
	if (idx != -1) 
		key = key.substring(0,idx);
	
	if (explicitProfileSets != null && matchProfileSet(explicitProfileSets, key))
			return true;
	
	if (remappedProfileSets != null && matchProfileSet(remappedProfileSets, key))
		return true;

	return false;
}


/**
 * @param profileSets
 * @param key
 * @return
 */
private boolean matchProfileSet(Collection profileSets, String key) {
	// Compares names exactly and case-sensitively; every element must be a ProfileSet for the cast
	// to succeed.
	Iterator i = profileSets.iterator();
	
	while (i.hasNext()) {
		ProfileSet ps = (ProfileSet) i.next();
		if (ps.getName().equals(key))
			return true;	
	}

	return false;
}


/**
 * @param portletRequest
 * @return
 */
    private Map getConfigureData(PortletRequest portletRequest) {
        // Same shape as getEditData, but it reads bpf_config. and bpf. names; configure data never
        // includes edit defaults.
        Map profileData = null;
        
        PortletPreferences portletData = portletRequest.getPreferences();
        Enumeration names = portletData.getNames();
        if (names.hasMoreElements()) {
            
            profileData = new HashMap();
            // Also replaces the session edit data, so doUpdate later saves whatever the configure
            // page model left in this map.
            portletRequest.getPortletSession().setAttribute("valvatia.custom.edit.data",profileData);
            
            while(names.hasMoreElements()) {
                
                String name = (String) names.nextElement();
                
                if (name.startsWith("bpf_config." ) ||  name.startsWith("bpf.") ) {
                    
                    
                    String attrValue =  portletData.getValue(name, null);
                    if(name.startsWith("bpf_config."))
                        name = name.substring("bpf_config.".length());
                    else
                        name = name.substring("bpf.".length());
                    if (attrValue != null) {
                        profileData.put(name, attrValue);
                    }
                }
            }
        }
        
        return profileData;
    }
    
    
    /**
     * Writes each entry under bpf_config.; for example, the key Set:url becomes
     * bpf_config.Set:url.
     */
    private void updateConfigData(PortletRequest portletRequest, Map profileData) throws PortletException, IOException {
        PortletPreferences portletData = portletRequest.getPreferences();
        Iterator keys = profileData.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String)keys.next();
            String value = (String)profileData.get(key);
            
            key = StringUtil.strcat("bpf_config.",key);
            
            portletData.setValue(key, value);
        }
        
        portletData.store();
    }
    
    /**
     * @param portletRequest
     * @param prefix
     * @throws ReadOnlyException
     * @throws ValidatorException
     * @throws IOException
     */
    private void clearCustomizationData(PortletRequest portletRequest, String prefix) throws ReadOnlyException, ValidatorException, IOException {
        
        // Names are collected first and reset afterwards, so the preferences are not changed while
        // their name enumeration is still being read.
        List removeKeys = new ArrayList();
        
        PortletPreferences portletData = portletRequest.getPreferences();
        Enumeration names = portletData.getNames();
        
        while(names.hasMoreElements()) {
            String name = (String) names.nextElement();
            
            // find all the prefixed or bpf data and add to the list of 
            // keys to be removed
            if (name.startsWith(prefix ) ||  name.startsWith("bpf.") ) {
                removeKeys.add(name);
            }
        }
        
        Iterator iter = removeKeys.iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            // Under the portlet API, reset restores the deployment default where one exists and
            // otherwise removes the preference.
            portletData.reset(name);
        }
        portletData.store();
    }
    
	/**
	 * Action-phase entry: the action comes from bf_action, which may be null, and the model comes
	 * from the init parameters.
	 */
	public void runModel(PortletRequest portletRequest, PortletResponse portletResponse) throws IOException {
		String actionName = portletRequest.getParameter("bf_action");
		String modelName = getPortletModelName(portletRequest);
		runModel(portletRequest, portletResponse, modelName, actionName);
	}

	
	/**
	 * Chooses what to run: a portlet that still needs configuring runs
	 * factory/adapters/not_configured with no action; otherwise the profile comes from bf_profile
	 * or else the profile init parameter, and may be replaced by a name built from preferences.
	 */
	public void runModel(PortletRequest portletRequest, PortletResponse portletResponse, 
	        String modelName, String actionName) throws IOException {
	 
	    String profileName = null;
	    
	    boolean portletNeedsConfigure = portletNeedsConfigure(portletRequest, modelName);
	    
	    if (portletNeedsConfigure) {
	        
        	modelName = "factory/adapters/not_configured";
        	actionName = null;
        	
	    } else {
		    
		    // The fallback here is the profile init parameter, whereas getModelInstance falls back
		    // to the profile preference.
		    String defaultProfileName = getPortletConfig().getInitParameter("profile");
        	profileName = portletRequest.getParameter("bf_profile");
        	if (profileName == null || profileName.length() == 0) {
        		profileName = defaultProfileName;
        	}
	    	
        	// buildProfileData keeps profileName unless the model has no instance in the session
        	// and the preferences produce profile data.
        	profileName = buildProfileData(portletRequest, modelName, profileName);
	    }

		runModel(portletRequest, portletResponse, modelName, profileName, actionName);
	}	

	/**
	 * @param portletRequest
	 * @param portletResponse
	 * @param modelName
	 * @param profileName
	 * @param actionName
	 * @throws IOException
	 */
	public void runModel(PortletRequest portletRequest, PortletResponse portletResponse, 
	        String modelName, String profileName, String actionName) throws IOException {
		// All request attributes are set before the wrappers are built, so they are in place when
		// doRequest runs.
		setContainerInfo(portletRequest);
	    setURLMapper(portletRequest, portletResponse, modelName);
	    setTagSuppressionAttributes(portletRequest);
	    setRequestAttributes(portletRequest, portletResponse);
	    
        HttpServletRequestWrapper req = new HttpServletRequestWrapper(portletRequest, getPortletContext());
        HttpServletResponseWrapper res = new HttpServletResponseWrapper(portletResponse);
        RequestInputs requestInputs = null;
        
        // A named action receives the request parameters, plus upload data outside view mode, as
        // inputs; with no action, empty inputs are used together with the show-current-page
        // action.
        if (actionName != null) {
        	requestInputs = createRequestInputs(req);
        } else {
        	requestInputs = new RequestInputsImpl();
        	actionName = "_valvatia_show_current_page";
        }
                
        webAppRunner.doRequest(req, res, modelName, actionName, profileName, requestInputs);
	}

	private void setContainerInfo(PortletRequest portletRequest) {
	
	    try {
	        // Looked up once and cached in the field; failures are swallowed so a portal that
	        // gives no info never blocks a run, and later requests retry while the field is still
	        // null.
	        if (containerInfo == null) {
	            containerInfo = portletRequest.getPortalContext().getPortalInfo();
	        }
		    if (containerInfo != null) {
		        portletRequest.setAttribute("wpf.portal.server.info", containerInfo);
		    }
	    } catch (Exception ignore) {
	        // Ignore errors from getPortalInfo()
	    }
	}
	
	/**
	 * @param portletRequest
	 * @param portletResponse
	 */
	private void setRequestAttributes(PortletRequest portletRequest, PortletResponse portletResponse) {
		// Called before every run or event, because request attributes last for only one portlet
		// request.
		portletRequest.setAttribute("valvatia.SkipSetHeaders", "true");
		portletRequest.setAttribute("valvatia.JspPath", jspPath);
    	// The user info handler is stored in the session, not the request, unlike the other
    	// settings here.
    	portletRequest.getPortletSession().setAttribute(UserInfoHandlerFactory.USER_INFO_HANDLER_KEY, userInfoHandler);
    	
    	if(credVaultHandler!=null && credVaultHandler.length()>0) {
    		portletRequest.setAttribute("wpf.credential.vault.handler", credVaultHandler);
    	}
        if (pbService != null) {        
            // A new JSR168PBManager is created on each call, bound to this request and the shared
            // service object.
            portletRequest.setAttribute("wpf.property.broker.manager", new JSR168PBManager(portletRequest, pbService));        
        }
		
		// The portlet request and response themselves are exposed as attributes, so code that sees
		// only the servlet wrappers can still reach them.
		portletRequest.setAttribute("valvatia.portlet.portletRequest", portletRequest);
        portletRequest.setAttribute("valvatia.portlet.portletResponse", portletResponse);
        portletRequest.setAttribute("valvatia.portlet.container.type", "JSR168");
        portletRequest.setAttribute("valvatia.websphere.portlet.config", getPortletConfig());
        
        // Variable data is backed by the portlet session, through a new store object created on
        // each call.
        VariableDataStore dataStore = new JSR168VariableDataStore(portletRequest.getPortletSession());
        portletRequest.setAttribute("valvatia.variable.data.store", dataStore);
	}

	/**
	 * @param portletRequest
	 * @param modelName
	 * @param profileName
	 * @return
	 */
	private String buildProfileData(PortletRequest portletRequest, 
			String modelName, String profileName) {
		
        // Profile data is built only when the model has no instance data in this session; when an
        // instance exists, the given profile name is returned unchanged, so preference changes
        // take effect only after removeModelInstance.
        WebAppInstanceData webAppInstanceData = (WebAppInstanceData) portletRequest.getPortletSession().getAttribute("valvatia.webApp.Instance." + modelName);                
        
        if (webAppInstanceData == null) {
            Map profileData = buildProfileSetMap(portletRequest);
            
            // With at least one usable preference, the map is cached in the session, and the
            // profile name is replaced by the name built from its explicit-profile entries, even
            // if there are none.
            if(profileData.size() > 0) {
                portletRequest.getPortletSession().setAttribute("valvatia.profiles.custome.value.map",profileData);
                profileName = buildExplicitProfileName(profileData);
            }
        }
		return profileName;
	}

	/**
     * This methos converts profile data from portlet preferences to a map of ProfileSet objects.
     * WebAppRunner uses the profile map to convert it in to profile string format.
     * 
     * @param portletRequest
     * @return
     */
    private Map buildProfileSetMap(PortletRequest portletRequest) {
        
        // Merges five prefixes into one map; when several prefixes strip to the same name,
        // enumeration order decides which value wins, because addProfileValue overwrites an
        // existing value.
        Map profileData = new HashMap();
   
        PortletPreferences prefs = portletRequest.getPreferences();
        Enumeration names = prefs.getNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            
            // Example: bpf_config.Theme:color=blue adds the value color=blue to the Default
            // profile of set Theme, and bpf._explicit_profile:Theme=Dark maps that key to Dark.
            if(name.startsWith("bpf.")) {
                String attrName = name.substring("bpf.".length());
                String attrValue = prefs.getValue(name, null);
                addProfileValue(profileData, attrName, attrValue);
            }
            else if(name.startsWith("bpf_edit.")) {
            	String attrName = name.substring("bpf_edit.".length());
                String attrValue = prefs.getValue(name, null);
                addProfileValue(profileData, attrName, attrValue);
			}
            else if(name.startsWith("wpf_edit_defaults.")) {
            	String attrName = name.substring("wpf_edit_defaults.".length());
                String attrValue = prefs.getValue(name, null);
                addProfileValue(profileData, attrName, attrValue);
			}
            else if(name.startsWith("bpf_config.")) {
            	String attrName = name.substring("bpf_config.".length());
                String attrValue = prefs.getValue(name, null);
                addProfileValue(profileData, attrName, attrValue);
			}
			else if(name.startsWith("wpf_pov.")) {
				String attrName = name.substring("wpf_pov.".length());
				String attrValue = prefs.getValue(name, null);
				addProfileValue(profileData, attrName, attrValue);
			}
        }
        
        return profileData;
    }
    

    /**
     * Adds a profile value data.
     * @param profileData
     * @param name
     * @param attrValue
     */
    private void addProfileValue(Map profileData, String name, String attrValue) {
        // An explicit-profile entry maps the full prefixed name to the chosen profile name as a
        // String; a null value is skipped.
        if (name.startsWith("_explicit_profile:")) {
            String profileName = attrValue;
            if(name != null && profileName != null) {
                profileData.put(name,profileName);
            }            
        }
        else {
            // Any other name must have the form set:entry; a name without a colon is ignored.
            int index = name.indexOf(':');
            try {
            if(index != -1) {
                String profileSetName = name.substring(0,index);
                String entryName = name.substring(index+1);

                // Each profile set is loaded from storage once per map, with its Default profile,
                // and then recalculated; if storage cannot find a set, that set and its values are
                // ignored.
                ProfileSet profileSet = (ProfileSet) profileData.get(profileSetName);
                if(profileSet == null) {
                    profileSet = profileStorage.getProfileSet(profileSetName, "Default");
                    if(profileSet != null) {
                        profileData.put(profileSetName,profileSet);
                        profileSet.calculateProfileValues();
                    }
                }

                if(profileSet != null) {
                    Profile profile = profileSet.getProfile("Default");
                    // If the set has no Default profile, one is added and the values are
                    // recalculated, so values always go into the Default profile.
                    if(profile == null) {
                        profile = new Profile("Default");
                        profileSet.addProfile(profile);
                        profileSet.calculateProfileValues();
                    }
                    
                    // A null preference value is stored as the literal text "null", and an
                    // existing value for the same entry is overwritten in place.
                    if(attrValue == null) {
                        attrValue = "null";
                    }
                    
                    ProfileValue profileValue = profile.getValue(entryName);
                    if(profileValue == null) {
                        profileValue = new ProfileValue(entryName, attrValue);
                        profile.addValue(profileValue);
                    }
                    else {
                        profileValue.setData(attrValue);
                    }
                }
            }
            } catch (ProfileException e) {
            	// Profile failures are rethrown unchecked as WrappedException, which passes out
            	// through runModel; in the action phase processAction stores it for render.
            	throw new WrappedException(e);
            }
        }        
    }


    /**
     * @param profileData
     * @return
     */
    private String buildExplicitProfileName(Map profileData) {
        
        // Example: the entries _explicit_profile:Theme=Dark and _explicit_profile:Lang=EN give
        // Theme!Dark$Lang!EN, in HashMap iteration order; ProfileSet entries are skipped.
        StringBuffer explicitName = new StringBuffer();
        
        Iterator iterator = profileData.keySet().iterator();
        while (iterator.hasNext()) {
            String name = (String)iterator.next();
            if(name.startsWith("_explicit_profile:")) {
                if(explicitName.length() > 0) {
                    explicitName.append("$");
                }
                String value = (String) profileData.get(name);
                name = name.substring("_explicit_profile:".length());
                explicitName.append(name);
                explicitName.append("!");
                explicitName.append(value);
            }
        }
        return explicitName.toString();
    }
    
    /**
     * Marks the output as already being inside the HTML, HEAD and BODY tags.
     * 
     * @param request
     */
    protected void setTagSuppressionAttributes(PortletRequest request) {
        // Portlet markup is a fragment of the portal page, so the engine must not emit its own
        // document wrappers.
        request.setAttribute("valvatia.page.in_HTML",
        		Boolean.TRUE.toString());
    	request.setAttribute("valvatia.page.in_HEAD",
    			Boolean.TRUE.toString());
    	request.setAttribute("valvatia.page.in_BODY",
    			Boolean.TRUE.toString());
    }
    
    /**
     * The upload branch casts the request back to HttpServletRequestWrapper to read the model
     * name, so callers must pass that wrapper type.
     */
    protected RequestInputs createRequestInputs(HttpServletRequest portletRequest) 
		throws IOException {
    	
        RequestInputsImpl requestInputs = new RequestInputsImpl();
	    boolean isViewRequest = portletRequest.getAttribute("valvatia.portlet.view.mode") != null;
        
	    // Upload data is only processed for requests outside view mode.
	    if (!isViewRequest && webAppRunner.isMultipartRequest(portletRequest)) {
            webAppRunner.getRequestProcessUploadData(portletRequest, requestInputs, isViewRequest,
                getPortletModelName(((HttpServletRequestWrapper) portletRequest).getPortletRequest()));
        }
        
        // Parameters are added after any upload data has been processed into the same inputs.
        getRequestInputs(requestInputs, portletRequest, isViewRequest);
        
        return requestInputs;
    }
    
    
    
    /**
     * Copies every parameter with all of its values; a name that has no values is skipped.
     */
    private void getRequestInputs(RequestInputsImpl inputs, HttpServletRequest req, boolean isViewRequest) {
        Enumeration en = req.getParameterNames();
        while(en.hasMoreElements()) {
            String name = (String) en.nextElement();
            
            if (name == null) continue;
            // The _bowStEvent parameter is skipped for view requests
            if (isViewRequest && name.equals("_bowStEvent")) continue;
            String vals[] = req.getParameterValues(name);
            if (vals == null) continue;
            inputs.setNamedInputs(name, Arrays.asList(vals));
        }
    }    
    
    /**
     * Returns the model name
     */
    protected String getPortletModelName(PortletRequest portletRequest) throws IOException {
        // The name comes only from the model init parameter, normalised by
        // SourceModelManager.cleanUpModelID, so every request to this portlet uses the same model.
        String modelName = getPortletConfig().getInitParameter(MODEL_PROPERTY);
    	if (modelName == null || modelName.length() == 0 || modelName.equals("none")) {
            modelName = "factory/adapters/model_not_set";
    	} else {
            modelName = SourceModelManager.cleanUpModelID(modelName);
        }
        return modelName;
    }
    
    protected WebAppRequestRunner getModelInstance(PortletRequest portletRequest, PortletResponse portletResponse) throws IOException {
        String modelName = getPortletModelName(portletRequest); 
        return getModelInstance(portletRequest, portletResponse, modelName);
    }
    
    protected WebAppRequestRunner getModelInstance(PortletRequest portletRequest, PortletResponse portletResponse, String modelName) throws IOException {
        // Sets up the same request attributes and profile data as a run but returns the runner
        // without rendering, for the events fired by doC2A and getTitle; here the profile falls
        // back to the profile preference.
        String defaultProfileName = portletRequest.getPreferences().getValue("profile", null);
        String profileName = portletRequest.getParameter("bf_profile");    	
        if (profileName == null || profileName.length() == 0) {
        	profileName = defaultProfileName;
        }
        
        setURLMapper(portletRequest, portletResponse, modelName);
        setRequestAttributes(portletRequest, portletResponse);
        profileName = buildProfileData(portletRequest, modelName, profileName);
        
        HttpServletRequestWrapper req = new HttpServletRequestWrapper(portletRequest, getPortletContext());
        HttpServletResponseWrapper res = new HttpServletResponseWrapper(portletResponse);
        // Inputs always come from the request, because there is no separate action name here.
        RequestInputs requestInputs = createRequestInputs(req);
        
        return webAppRunner.getWebAppRequestRunner(req, res, modelName, profileName, requestInputs);
    }
    
	/**
	 * @param portletRequest
	 * @param portletResponse
	 * @param modelName
	 */
	protected void setURLMapper(PortletRequest portletRequest, PortletResponse portletResponse, String modelName) {
        // A new mapper is built on each call and published as valvatia.URLMapper, together with
        // the absolute content URL, the context and the servlet URL derived from it.
        HttpServletRequestWrapper req = new HttpServletRequestWrapper(portletRequest, getPortletContext());
	    
		PortalURLMapper mapper = new PortalURLMapper();
	    mapper.setRequest(req);
	    mapper.setResponse(portletResponse);
        mapper.setModelName(modelName);
	    // The context is taken from the request only when no valvatia.context init parameter is
	    // set, and it is then kept in the field. For example, "/wpf" becomes "wpf".
	    if (valvatiaContext == null || valvatiaContext.length() == 0) {
	    	valvatiaContext = portletRequest.getContextPath();
	    	if (valvatiaContext.startsWith("/"))
	    		valvatiaContext = valvatiaContext.substring(1);
	    }
	    
	    mapper.setValvatiaContext(valvatiaContext);
	    
	    portletRequest.setAttribute("valvatia.URLMapper", mapper);
	    
	    String contentURL = mapper.getAbsoluteContentURL(req);
	    portletRequest.setAttribute("valvatia.absoluteContentURL", contentURL);
	    portletRequest.setAttribute("valvatia.ContextPath", valvatiaContext);
	    
	    // Example: a content URL X gives X/webengine when the server.defaultServletName property
	    // is unset.
	    String servletName = BSConfig.getProperty("server.defaultServletName", "webengine");
	    String url = StringUtil.strcat(contentURL,"/",servletName);
	    portletRequest.setAttribute("valvatia.portlet.servlet.url",url);
	}
	
	protected void writeMessage(RenderResponse portletResponse, String message) throws IOException {

		// The message is written unchanged, followed by a line separator.
		PrintWriter writer = portletResponse.getWriter();

		writer.println(message);
	}
	
	
	private boolean portletNeedsConfigure(PortletRequest portletRequest, String modelName) {
	    PortletPreferences portletPreferences = portletRequest.getPreferences();
	    // Configuring is needed only when the requiresConfigure init parameter is exactly "true"
	    // and the isPortletConfigured preference is not "true".
	    String requiresConfigure = getPortletConfig().getInitParameter("requiresConfigure");
	    boolean needsConfigure = "true".equals(requiresConfigure);
	    
	    if(needsConfigure) {
	        String isConfigured = portletPreferences.getValue("isPortletConfigured",null);	        
	        if("true".equals(isConfigured))
	            needsConfigure = false;
	    }
	  
	    return needsConfigure;
	}
  
	protected Object fireEvent( WebAppRequestRunner webAppRequestRunner, PortletRequest portletRequest, 
	        PortletResponse portletResponse, String eventName, Object[] args ) throws javax.portlet.PortletException {
	    
	    // Events always run in silent mode with freshly set request attributes; any exception
	    // becomes a PortletException with the original as its cause.
	    portletRequest.setAttribute( "valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", "silent" );
	    Object result = null;
	    try {
	        setRequestAttributes(portletRequest, portletResponse);
	        result = webAppRunner.doFireEvent(webAppRequestRunner, eventName, args);
	    } catch (Exception ex) {
	        throw new PortletException(ex);
	    }	    
	    
	    return result; 
	}
	
    public WebApp getWebApp(String modelName, String explicitProfile) {
        Object webApp = null;
        
        // If loading throws a WrappedException that carries a GenContainer under
        // valvatia.GenContainer, the web app is rebuilt from that container; without one, the
        // method returns null instead of rethrowing.
        try {        
            webApp = WebAppUtils.getWebApp(modelName, explicitProfile);
        } catch (WrappedException ex) {
            GenContainer genContainer = (GenContainer) ex.getProperty("valvatia.GenContainer");
	        if (genContainer != null) {
            	webApp = WebAppUtils.getWebAppFromGenContainer(genContainer);
	        }
        }
        
        return (WebApp) webApp;
    }
    
    public WebApp getWebApp(PortletRequest portletRequest) throws IOException {
    	WebApp webApp = null;
    	// Returns only the web app of an instance already in this session and never loads one.
    	String modelName = getPortletModelName(portletRequest);
    	
    	WebAppInstanceData webAppInstanceData = (WebAppInstanceData) portletRequest.getPortletSession().getAttribute("valvatia.webApp.Instance." + modelName);                
        if (webAppInstanceData != null) {
            webApp = webAppInstanceData.getWebApp();
            
        }
    	
    	return webApp;
    }
    /**
     * Returns PortletInfo class stored in the WebApp. First, try to
     * get the WebApp from WebAppInstanceData. IF empty, then just do
     * a getWebApp. 
     * 
     *  
     * @param modelName
     * @return
     */
    public PortletInfo getPortletInfo(PortletRequest portletRequest, String modelName) {
        PortletInfo portletInfo = null;
        WebApp webApp = null;
        
        // Falls back to loading the web app with no explicit profile when the session has no
        // instance; a null result means there is no web app or no _gen_portlet_info variable.
        WebAppInstanceData webAppInstanceData = (WebAppInstanceData) portletRequest.getPortletSession().getAttribute(StringUtil.strcat("valvatia.webApp.Instance.",modelName));
        if(webAppInstanceData != null) {
            webApp = webAppInstanceData.getWebApp();
        }
        
        if(webApp == null) {
            webApp = getWebApp(modelName, null);
        }
        
        if(webApp != null) {
            Variable variable = webApp.getVariable("_gen_portlet_info");
            if (variable != null) {
                portletInfo = (PortletInfo)variable.getValue();
            }
        }
        
        return portletInfo;
    }

    private void cleanupEditModeSessionData(PortletRequest portletRequest) {
        // Keyed on the edit page model name saved by doEditInternal; without that name nothing is
        // removed, so a plain view render costs only one session lookup.
        String editPageModel =  (String)portletRequest.getPortletSession().getAttribute("valvatia.edit.config.model.name");
        if(editPageModel != null && editPageModel.length() > 0) {
            portletRequest.getPortletSession().removeAttribute("valvatia.edit.config.model.name");
            // Removes the edit page model's own instance so the next edit starts fresh, along with
            // the remembered edit mode and the outer-model request attribute.
            portletRequest.getPortletSession().removeAttribute(StringUtil.strcat("valvatia.webApp.Instance.",editPageModel));
            portletRequest.getPortletSession().removeAttribute(CURRENT_EDIT_MODE);
            portletRequest.removeAttribute( "valvatia.webapp.engine.WebAppAccessImpl.OUTER_MODEL_KEY" );
        }
    }
    
    private boolean fromEditMode(PortletRequest portletRequest) {
        String actionName = portletRequest.getParameter("bf_action");
        
        // True only for an Update action while an edit page model name is still in the session,
        // that is, before a view render has ended the edit session.
        if ("Update".equals(actionName)) {
        	
            String editPageModel =  (String)portletRequest.getPortletSession().getAttribute("valvatia.edit.config.model.name");
            if(editPageModel != null && editPageModel.length() > 0) {
                return true;
            }
        }
        
    	return false;
    }    

    private void addPortletToSession(RenderRequest portletRequest, String modelName) {
    	PortletSession session = portletRequest.getPortletSession();
    	
    	// One lock for all portlets, so that concurrent requests do not create two lists or add the
    	// same instance twice. The list itself lives in application scope.
    	synchronized(INSTANCE_LIST_LOCK) {
    		List models = (List) session.getAttribute("valvatia.portlet.instance.list",PortletSession.APPLICATION_SCOPE);   
    		if (models == null) {
    			models = new ArrayList();
    			session.setAttribute("valvatia.portlet.instance.list", models, PortletSession.APPLICATION_SCOPE);
    		}
    		// Get modelInatnce from session data
    		WebAppInstanceData webAppInstanceData = (WebAppInstanceData) session.getAttribute(StringUtil.strcat("valvatia.webApp.Instance.",modelName));
    		// Adds only instances not already in the list; contains uses equals, so
    		// WebAppInstanceData's equality decides what counts as a duplicate.
    		if (webAppInstanceData != null) {
    			if (!models.contains(webAppInstanceData))
    				models.add(webAppInstanceData);
    		}
    	}    	 
    }
    
	private void setPropertyBrokerService(){
		try {
			// Looks the service home up through JNDI and calls its getPortletService method
			// reflectively with the service class as the only argument; any failure leaves
			// pbService null.
			Context ctx = new InitialContext();
			
			Object serviceHome = ctx.lookup("portletservice/com.ibm.portal.propertybroker.service.PropertyBrokerService");
			if (serviceHome != null) {
				Class propertyBrokerServiceClass = Class.forName("com.ibm.portal.propertybroker.service.PropertyBrokerService");
				if (propertyBrokerServiceClass != null) {							
					pbService  = MethodUtils.invokeMethod(serviceHome, "getPortletService", propertyBrokerServiceClass);
				}
			}
		} catch(Throwable t) {
			// Ignore - absence of the property broker service is not fatal
		}				
	}
}

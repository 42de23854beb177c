/*
 * Runs generated web-application models inside a legacy portlet container and maps each portlet
 * mode, action, message and window event onto a call into a shared WebAppRunner. The render path
 * goes from service to doView, doEdit or doHelp, then down the three runModel overloads, which set
 * request and thread attributes before WebAppRunner.doRequest. The action path goes from
 * actionPerformed through an output-discarding response built reflectively by
 * constructNullResponse, and any exception it throws is stored on the request for service to
 * report during rendering. Per-user edit data lives in PortletData and shared configure data in
 * PortletSettings, both under "bpf."-prefixed keys, and they are turned into profile sets when no
 * model instance is in the session yet. Model instances are cached in the portlet session under
 * "valvatia.webApp.Instance.<model>" and also listed in the underlying servlet session, which
 * every portlet on the page shares.
 */
package com.valvatia.ibmportal.portlets;

import com.valvatia.BSConfig;
import com.valvatia.adapters.PortletConstants;
import com.valvatia.builders.webapp.adapters.C2AEventDeclarationBuilder;
import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.builders.webapp.adapters.methods.C2AInfo;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.ibmportal.events.MessageManagerImpl;
import com.valvatia.ibmportal.util.NullServletResponse;
import com.valvatia.ibmportal.util.PortalURLMapper;
import com.valvatia.ibmportal.util.PortletUtils;
import com.valvatia.ibmportal.util.SessionVariableDataStore;
import com.valvatia.methods.adapters.events.WebAppPortletMessage;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.services.base.ActionStatus;
import com.valvatia.servlet.J2EEDeploymentHandler;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemTrace;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.RequestInputsImpl;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.engine.WebAppInstanceData;
import com.valvatia.webapp.engine.WebAppRunner;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.LicenseUtils;
import com.valvatia.webapp.util.URLMapperBase;
import com.valvatia.webapp.util.UserInfoHandlerFactory;
import com.valvatia.xml.soap.TypeMapping;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.jetspeed.portlet.AccessDeniedException;
import org.apache.jetspeed.portlet.DefaultPortletAction;
import org.apache.jetspeed.portlet.DefaultPortletMessage;
import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletApplicationSettings;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletData;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletMessage;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.PortletTitleListener;
import org.apache.jetspeed.portlet.PortletURI;
import org.apache.jetspeed.portlet.PortletWindow;
import org.apache.jetspeed.portlet.UnavailableException;
import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.ActionListener;
import org.apache.jetspeed.portlet.event.MessageEvent;
import org.apache.jetspeed.portlet.event.MessageListener;
import org.apache.jetspeed.portlet.event.WindowEvent;
import org.apache.jetspeed.portlet.event.WindowListener;
import org.apache.jetspeed.portletcontainer.util.ThreadAttributesManager;
import org.apache.jetspeed.portlets.AbstractPortlet;

/*
 * Portlet that executes WebApp based models.
 */
public class WebAppRunnerPortlet extends AbstractPortlet implements PortletConstants, ActionListener, MessageListener, WindowListener, PortletTitleListener {

	// Constants
    private static final String TRUE = "true";
	/**
	 * Name of the request parameter that getCancelReturnURI adds; when actionPerformed sees it set
	 * to "true" in edit or configure mode, it skips the edit model and only restores the window to
	 * normal.
	 */
	private final static String CANCEL_EDIT = "_cancel";
	public static final String EVALUATION_MESSAGE = Messages.getString("WebAppRunnerPortlet.Licensed_for_Trial_Use_Only"); //$NON-NLS-1$
	public static final String MODEL_PROPERTY = "model";
	public static final String PROFILE_PROPERTY = "profile";
	public static final String HELP_PAGE_PROPERTY = "help";
	public static final String SERVLET_URL = "valvatia.wps.servlet.url";
	/**
	 * One shared no-op servlet response, handed to every response that constructNullResponse
	 * builds, so output written during action handling or event firing is discarded.
	 */
	protected final static NullServletResponse nullServletResponse = new NullServletResponse();
	
	// profile handling
	protected ProfileSetStorageManager profileStorage = null;
	
	// context
	private String valvatiaContext; 
	
	// root directory
	private static final String ROOT_DIR = "valvatia.rootDirectory";
	/**
	 * Set by initConcrete to either the configured root directory or the real path of WEB-INF.
	 * initConcrete rejects a null, empty or missing directory.
	 */
	protected String valvatiaRootDir = null;
	
	// webAppRunner
	private WebAppRunner webAppRunner;

	/**
	 * Parsed from the container info string in initConcrete and passed to every PortalURLMapper.
	 * It stays 0 when the string has no '/' followed later by a '.'.
	 */
	private int majorVersionNumber = 0;
	/**
	 * True only when the factory license type is "trial"; doTitle then appends the evaluation
	 * message to every title.
	 */
	private boolean isTrial = false;
	
	// file path
	private String jspPath = null;

	/**
	 * One-time setup. Runtime properties must be set through J2EEDeploymentHandler before
	 * WebAppRunner.getInstance is called, and SERVLET_RES_CLASS must be loaded here before
	 * constructNullResponse can build any response.
	 */
	public void initConcrete(PortletSettings zPortletSettings) {
		PortletApplicationSettings portletApplicationSettings = zPortletSettings.getApplicationSettings();
		valvatiaContext = portletApplicationSettings.getAttribute("valvatia.context");
		
		valvatiaRootDir = portletApplicationSettings.getAttribute(ROOT_DIR);
		try {
			// A non-empty configured root is passed on as given. Otherwise the deployment handler
			// works out its own properties and the root falls back to WEB-INF under the web
			// application's real path.
			if (valvatiaRootDir != null && valvatiaRootDir.length() > 0) {
				J2EEDeploymentHandler.setRuntimeProperties(getServletConfig(), valvatiaRootDir);
			} else {
				J2EEDeploymentHandler.setRuntimeProperties(getServletConfig());
				valvatiaRootDir = ((ServletContext)getConfig().getContext()).getRealPath("WEB-INF");	
			}
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	
		webAppRunner = WebAppRunner.getInstance(getConfig());
		profileStorage = new ProfileSetStorageManager();
		
		// This check only fails if the real-path fallback also returned null or empty, which
		// happens when the context cannot map WEB-INF to a file-system path.
		if (valvatiaRootDir == null || valvatiaRootDir.length() == 0)
			throw new RuntimeException(Messages.getString("WebAppRunnerPortlet.Valvatia_Root_Directory_name_not_specified")); //$NON-NLS-1$

		File valvatiaRootDirectory = new File(valvatiaRootDir);
		if (!valvatiaRootDirectory.exists()) {
			throw new RuntimeException(Messages.getString("WebAppRunnerPortlet.The_specified_Valvatia_Root_Directory_does_not_exist") + valvatiaRootDir + Messages.getString("WebAppRunnerPortlet.Please_set_directory_name_using")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Generated JSPs go in a "genjsp" directory under the web application's real root;
		// runModel publishes this path as the "valvatia.JspPath" request attribute.
		jspPath = StringUtil.strcat(getServletContext().getRealPath(""), "genjsp", File.separator);
		
		String licType = LicenseUtils.verifyFactoryLicense().getLicenseType();
		if ("trial".equals(licType))
			isTrial = true;

		try {
			// Loaded by name and kept in a static field because constructNullResponse needs the
			// Class object as a constructor parameter type when it looks up the container's
			// response constructor reflectively.
			SERVLET_RES_CLASS = Class.forName("javax.servlet.http.HttpServletResponse");
		} catch (Exception ex) {
			throw new WrappedException(ex);
		}

		// the major version follows the first '/' in the container info
		String containerInfo = getPortletConfig().getContext().getContainerInfo();
		if (containerInfo != null) {
			int slash = containerInfo.indexOf('/');
			if (slash != -1) {
				int dot = containerInfo.indexOf('.', slash);
				if (dot != -1) {
					// Worked example: for "Container/5.1.2", slash is at 9 and the first '.' after
					// it is at 11, so the substring is "5" and majorVersionNumber becomes 5. Any
					// non-digit text in that span makes parseInt throw, and init fails.
					String mainVersion = containerInfo.substring(slash + 1, dot);
					majorVersionNumber = Integer.parseInt(mainVersion);
				}
			}
		}
	}

	public void init(PortletConfig config) throws UnavailableException {
		super.init(config);
	}

	/**
	 * Render entry point for every mode. Errors from the action phase arrive as the
	 * "valvatia.action.exception" attribute, which actionPerformed sets, and are reported here in
	 * place of the normal output, because the action phase cannot write to the page.
	 */
	public void service(PortletRequest request, PortletResponse response) throws PortletException, java.io.IOException {
		try {
			Throwable t;
			if ((t = (Throwable)request.getAttribute("valvatia.action.exception")) != null) {
				webAppRunner.reportUnhandledError(request, response, null, t);
			} else {
				// Make sure if we're in edit mode this gets reset
				request.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", "normal");

				if (request.getMode() == Mode.EDIT || request.getMode() == Mode.CONFIGURE) {
					doEdit(request, response);
				} else if (request.getMode() == Mode.HELP) {
					doHelp(request, response);
				} else {
					// doEdit records the edit or configure page model under this session key.
					// Finding it in view mode means the user has just left edit mode.
					String modelName = (String) ((javax.servlet.http.HttpServletRequest) request).getSession().getAttribute("valvatia.edit.config.model.name");
					if (modelName != null && modelName.length() > 0) {
						((javax.servlet.http.HttpServletRequest) request).getSession().removeAttribute("valvatia.edit.config.model.name");

						// Dropping the cached instance of the edit page model makes the next visit
						// to edit mode start that model fresh, not on the page where the user left
						// it.
						String key = "valvatia.webApp.Instance." + modelName;
						((javax.servlet.http.HttpServletRequest) request).getSession().removeAttribute(key);
						
						request.removeAttribute("valvatia.webapp.engine.WebAppAccessImpl.OUTER_MODEL_KEY");
					}
					//The default is view mode
					doView(request, response);
				}
			}
		} catch (Throwable e) {
			// Anything thrown while rendering is written into the portlet output as a message
			// followed by the stack trace, so the page keeps rendering.
			writeMessage(response, Messages.getString("WebAppRunnerPortlet.Error_running_model")); //$NON-NLS-1$
			e.printStackTrace(response.getWriter());
		}
	}

	/**
	 * View-mode render. Order matters: the view flag must be set before runModel so
	 * createRequestInputs skips "_bowStEvent", window events fire before the model renders, and
	 * the instance is listed in the global session only after runModel may have created it.
	 */
	public void doView(PortletRequest request, PortletResponse response) throws PortletException, java.io.IOException {

		// Indicate that this is view mode
		request.setAttribute("valvatia.portlet.view.mode", TRUE);
		
		String modelName = getPortletModelName(request);
		
		HttpSession globalSession = getGlobalSession(request);
		
		// Get list of model instances for this session
		List instanceList = (List) globalSession.getAttribute("valvatia.portlet.instance.list");
		if(instanceList != null) {
			request.setAttribute("valvatia.portlet.instance.list", instanceList);
		}

		checkForWindowStateChange(request);
		
		runModel(request, response, modelName, "_valvatia_show_current_page");
		
		addPortletToSession(request, globalSession, modelName);
	}

	/**
	 * The container reports window changes only as state, so the last state seen is kept in the
	 * session, NORMAL when absent, and the matching window handler is fired once per change. Each
	 * handler stores the new state, so the next render with the same state fires nothing.
	 */
	private void checkForWindowStateChange(PortletRequest request) throws PortletException {
		final PortletRequest realRequest = request;
		
        PortletWindow.State newWinState = request.getWindow().getWindowState();
        PortletWindow.State savedWinState = (PortletWindow.State) ((javax.servlet.http.HttpServletRequest) request).getSession().getAttribute("valvatia.portlet.window.state");
        if (savedWinState == null)
        	savedWinState = PortletWindow.State.NORMAL;
        
        if (!savedWinState.equals(newWinState)) {
        	
        	// Minimal event for the handlers, which only use getRequest; the id 0 and the null
        	// portlet are never read by the handlers in this class.
        	WindowEvent evt = new WindowEvent() {
				public PortletRequest getRequest() {
					return realRequest;
				}
				public int getEventId() {
					return 0;
				}
				public Portlet getPortlet() {
					return null;
				}
			};
        	
        	if (newWinState.equals(PortletWindow.State.MAXIMIZED)) {
        		windowMaximized(evt);
        	} else if (newWinState.equals(PortletWindow.State.MINIMIZED)) {
        		windowMinimized(evt);
        	} else if (newWinState.equals(PortletWindow.State.CLOSED)) {
        		windowClosed(evt);
        	} else if (newWinState.equals(PortletWindow.State.DETACHED)) {
        		windowDetached(evt);
        	} else {
        		windowRestored(evt);
        	}
        	
    		// Each window handler calls fireEvent, which sets silent rendering; the mode is reset
    		// so that doView's runModel still produces output.
    		request.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", "normal");
        }
	}

	/**
	 * Title comes from the portlet settings for the request's locale and client. When the
	 * "fire.title.event" setting is "true", the model may replace it through
	 * "Portlet_GetTitle_Event", which receives the current title as its only argument; a null
	 * result keeps the original.
	 */
	public void doTitle(PortletRequest request, PortletResponse response) throws PortletException, java.io.IOException {

		String title = request.getPortletSettings().getTitle(request.getLocale(), request.getClient());
		
		if (title == null)
			title = "";
		
		String fireEventStr = request.getPortletSettings().getAttribute("fire.title.event");
		if (fireEventStr != null && fireEventStr.equals(TRUE)) {
			Object obj = fireEvent(request, getPortletModelName(request), "Portlet_GetTitle_Event", new Object[] {title});
			if (obj != null)
				title = obj.toString();
		}
		
		// Add text to trial modules letting people know they
		// are running the trial version
		if (isTrial)
            title = StringUtil.strcat(title, "   (", EVALUATION_MESSAGE, ")");

        response.getWriter().print(title);
	}
	
	/**
	 * Action-phase model run. It uses a silent, discarding response because the container ignores
	 * action output, and copies the global instance list onto the request as doView does for
	 * render.
	 */
	public void runModelAction(PortletRequest request) throws java.io.IOException {
		PortletResponse response = createSilentModeResponse(request);
		
		List instanceList = (List) getGlobalSession(request).getAttribute("valvatia.portlet.instance.list");
		if(instanceList != null) {
			request.setAttribute("valvatia.portlet.instance.list", instanceList);
		}
		
		runModel(request, response);
	}

	/**
	 * The model action comes from the "bf_action" request parameter; a missing parameter ends up
	 * as "_valvatia_show_current_page" in the five-argument overload.
	 */
	public void runModel(PortletRequest request, PortletResponse response) throws java.io.IOException {
		String action = request.getParameter("bf_action");
		runModel(request, response, getPortletModelName(request), action);
	}

	/**
	 * Works out the profile string. A portlet that requires configuration and has not been
	 * configured is redirected to the not-configured model with no action and no profile.
	 * Otherwise the "bf_profile" parameter wins over the profile setting when non-empty, and
	 * buildProfileData may replace either with an explicit profile built from stored "bpf." data.
	 */
	public void runModel(PortletRequest request, PortletResponse response, String modelName, String action) throws java.io.IOException {
		String profiles = null;

		// show the not-configured model until the portlet has been configured
		if (portletNeedsConfigure(request, modelName)) {
			modelName = "factory/adapters/not_configured";
			action = null;
		} else {
			String profile = request.getPortletSettings().getAttribute(PROFILE_PROPERTY);
			String webAppProfile = request.getParameter("bf_profile");
			if (webAppProfile == null || webAppProfile.length() == 0)
				webAppProfile = profile;
			profiles = buildProfileData(request, modelName, webAppProfile);
		}

		runModel(request, response, modelName, profiles, action);
	}

	/**
	 * Lowest-level run. It puts the URL mapper, portlet objects, thread attributes, JSR 168
	 * attribute aliases and a session-backed variable store in place, because
	 * WebAppRunner.doRequest and the code it drives read them from the request and thread; none of
	 * it is removed afterwards.
	 */
	public void runModel(PortletRequest request, PortletResponse response, String modelName, String profiles, String action) throws java.io.IOException {
		// set the URL mapper
		setURLMapper(request, response, modelName);
		
		// set request attributes
		request.setAttribute("valvatia.SkipSetHeaders", "true");
		// Marks the page as already inside HTML, HEAD and BODY so generated pages emit fragments,
		// since the portal supplies the surrounding document.
		setTagSuppressionAttributes((javax.servlet.http.HttpServletRequest)request);
		request.setAttribute("valvatia.JspPath", jspPath);
		
		// set userinfo handler
		((javax.servlet.http.HttpServletRequest)request).getSession().setAttribute(UserInfoHandlerFactory.USER_INFO_HANDLER_KEY,
				"com.valvatia.ibmportal.util.PortalUserInfoHandler");
		
		RequestInputs inputs = null;
		PortletResponse renderingResponse = response;
		
		// add the portlet references to the request
		request.setAttribute("valvatia.portlet.portletRequest", request);
		request.setAttribute("valvatia.portlet.portletResponse", renderingResponse);
		request.setAttribute("valvatia.portlet.container.type", "WP");
		
		// A null action means just show the current page, so the real request parameters are
		// deliberately not passed to the model.
		if (action == null) {
			action = "_valvatia_show_current_page";
			inputs = new RequestInputsImpl();
		} else {
			// get the request inputs
			inputs = createRequestInputs(request);
		}
		
		request.setAttribute("valvatia.websphere.portlet.config", getPortletConfig());

		// add the portlet references to the thread attributes
		ThreadAttributesManager.setAttribute(
	  			"org.apache.jetspeed.portletcontainer.portlet.request",	
	  			request);
	  	ThreadAttributesManager.setAttribute(
	  			"org.apache.jetspeed.portletcontainer.portlet.response",
	  			renderingResponse);
	  	ThreadAttributesManager.setAttribute(
	  			"org.apache.jetspeed.portletcontainer.portlet.config",
	  			getPortletConfig());
	  	
	  	// add the JSR 168 equivalents to the request
	  	request.setAttribute("javax.portlet.request", request);
	  	request.setAttribute("javax.portlet.response", renderingResponse);
	  	request.setAttribute("javax.portlet.config", getPortletConfig());
	  	
		// set the session based variable data store
		request.setAttribute("valvatia.variable.data.store", new SessionVariableDataStore(request));
		
		webAppRunner.doRequest(request, renderingResponse, modelName, action, profiles, inputs);
	}

	/**
	 * Action-phase edit handling. It runs doEdit against a discarding response, which also sets
	 * silent mode, and doEdit uses that mode to decide on the mode modifier and the window reset.
	 */
	public void doEditAction(PortletRequest request) throws PortletException, java.io.IOException {
		PortletResponse response = createSilentModeResponse(request);
		doEdit(request, response);
	}
	
	/**
	 * Edit and configure share one flow. Load the stored "bpf." data into the session, run the
	 * custom or default page model, and on an "Update" action persist what the page left in the
	 * session. Edit mode writes to per-user PortletData; configure mode writes to shared
	 * PortletSettings and marks the portlet configured.
	 */
	public void doEdit(PortletRequest request, PortletResponse response) throws PortletException, java.io.IOException {

		boolean isConfigureMode = request.getMode() == Mode.CONFIGURE;

		String targetPageName = null;
		
		setReturnURIs(request, response);
		
		Map dataMap = null;
		if (isConfigureMode) {
			dataMap = getConfigureData(request);
		} else {
			dataMap = getEditData(request);
		}
		
		// getEditData and getConfigureData already store a non-null map under this key, so this
		// line only repeats that store; a null map leaves any earlier session value in place.
		if (dataMap != null && dataMap.size() > 0)
			((javax.servlet.http.HttpServletRequest) request).getSession().setAttribute("valvatia.custom.edit.data", dataMap);
		
		String modelName = getPortletModelName(request);
		request.setAttribute("valvatia.model.name", modelName);
		
		if (isConfigureMode) {
			request.setAttribute("valvatia.portletConfigureMode", Boolean.TRUE);
		}

		String action = request.getParameter("bf_action");
		
		// Used unless the model's portlet info names its own edit or configure page model for the
		// current mode.
		String defaultPage = "factory/adapters/CustomEditPage";
		
		// Find the custom edit or configure page model from the portlet info
		PortletInfo portletInfo = getPortletInfo(request, modelName);
		if (portletInfo != null) {
			request.setAttribute("valvatia.portletInfo", portletInfo);

			if(isConfigureMode) {
				String customConfigPage = portletInfo.getCustomConfigurePageModel();
				if(customConfigPage != null) {
					defaultPage = customConfigPage;
				}
			} else {
				String customEditPage = portletInfo.getCustomEditPageModel();
				if(customEditPage != null) {
					defaultPage = customEditPage;
				}
			}
			
		}
		
		((javax.servlet.http.HttpServletRequest) request).getSession().setAttribute("valvatia.edit.config.model.name", defaultPage);

		// The edit page model runs without a profile string, so it is not personalised by the data
		// it edits.
		runModel(request, response, defaultPage, null, action);

		// The edit page model sets "valvatia.remainInCustomizer" to "true" when it wants to stay
		// in edit mode after Update.
		boolean remainInCustomizer = TRUE.equals((String) request.getAttribute("valvatia.remainInCustomizer"));
		if ("Update".equals(action)) {
			boolean silentMode = "silent".equals(request.getAttribute("valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY"));
			if (remainInCustomizer) {
				if (silentMode) {
					// Only meaningful in the action phase. CURRENT keeps the portlet in edit mode
					// where it would otherwise return to view.
					request.setModeModifier(Portlet.ModeModifier.CURRENT);
				}
			} else {
				// Existing "bpf." entries are removed before new ones are written, so a key
				// dropped from the session map does not survive in the stored data.
				if (isConfigureMode) {
					clearConfigureData(request);
				} else {
					clearPortletData(request);
				}

				// With clearPortletData=true, the stored data stays cleared, the session copies
				// are dropped and the model instance is removed, so the next view regenerates with
				// no custom values.
				String clearData = request.getParameter("clearPortletData");
				if(TRUE.equals(clearData)) {
					((javax.servlet.http.HttpServletRequest) request).getSession().removeAttribute("valvatia.profiles.custome.value.map");
					((javax.servlet.http.HttpServletRequest) request).getSession().removeAttribute("valvatia.custom.edit.data");

					// Need to remove the model instance
					removeModelInstance(request, modelName);
					return;
				}
				
				// Reads the map that doEdit placed in the session before running the edit page
				// model, after that model has run.
				Map newDataMap = (Map) ((javax.servlet.http.HttpServletRequest) request).getSession().getAttribute("valvatia.custom.edit.data");

				if (newDataMap != null && newDataMap.size() > 0) {
					
					// Need to remove the model instance 
					removeModelInstance(request, modelName);
					
					if (isConfigureMode) {
						updateConfigureData(request, newDataMap);
						setPortletConfigured(request, true);
					} else {
						updateEditData(request, newDataMap);
					}
				}

				if (silentMode) {
					// clear the window state
					request.getWindow().setWindowState(PortletWindow.State.NORMAL);
				}				
			}
		}	
	}

	/**
	 * Removes the model's cached instance from both the shared global list and the portlet
	 * session. The list is changed under the same lock addPortletToSession uses, because every
	 * portlet on the page can reach it.
	 */
	private void removeModelInstance(PortletRequest request, String modelName) {
		String instanceKey = StringUtil.strcat("valvatia.webApp.Instance.", modelName);

		HttpSession globalSession = getGlobalSession(request);
		synchronized (globalSession) {
			List instanceList = (List) globalSession.getAttribute("valvatia.portlet.instance.list");
			if(instanceList != null) {
				Object inst = ((javax.servlet.http.HttpServletRequest) request).getSession().getAttribute(instanceKey);
				if(inst != null)
					instanceList.remove(inst);
			}
		}
		
		((javax.servlet.http.HttpServletRequest) request).getSession().removeAttribute(instanceKey);
	}
	
	/**
	 * Publishes the two URLs that the edit page model can use to leave edit mode with Update or
	 * with cancel.
	 */
	protected void setReturnURIs(PortletRequest request, PortletResponse response) {

		request.setAttribute("update.return.uri", getUpdateReturnURI(response));
		request.setAttribute("cancel.return.uri", getCancelReturnURI(response));

	}
	
	/**
	 * The return URI leaves edit mode. The "valvatia.model.action" action sends the request
	 * through actionPerformed, where edit mode routes it to doEditAction, and bf_action=Update
	 * starts the persist branch of doEdit.
	 */
	protected String getUpdateReturnURI(PortletResponse response) {
		PortletURI uri = response.createReturnURI();
		uri.addParameter("bf_action", "Update");
		uri.addAction(new DefaultPortletAction("valvatia.model.action"));
		return uri.toString();
	}

	protected String getCancelReturnURI(PortletResponse response) {
		PortletURI uri = response.createReturnURI();
		uri.addParameter(CANCEL_EDIT, TRUE);
		uri.addAction(new DefaultPortletAction("valvatia.model.action"));
		return uri.toString();
	}
	
	/**
	 * Turns per-user PortletData entries into a map of unprefixed names, for example
	 * "bpf.Sales:region" becomes "Sales:region". Null values are skipped. It returns null only
	 * when the data has no attributes at all; otherwise it returns a map, which may be empty, and
	 * also stores it in the session.
	 */
	private Map getEditData(PortletRequest request) {
		Map dataMap = null;
		
		PortletData portletData = request.getData();
		Enumeration enumeration = portletData.getAttributeNames();

		if (enumeration.hasMoreElements()) {
			dataMap = new HashMap();
			((javax.servlet.http.HttpServletRequest) request).getSession().setAttribute("valvatia.custom.edit.data", dataMap);

			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();

				if (key.startsWith("bpf.")) {
					String value = (String) portletData.getAttribute(key);
					String varName = key.substring("bpf.".length());
					if (value != null)
						dataMap.put(varName, value);
				}
			}
		}
		
		return dataMap;
	}

	/**
	 * Writes each entry back with the "bpf." prefix restored. Nothing is persisted until store()
	 * is called.
	 */
	private void updateEditData(PortletRequest request, Map newDataMap) throws PortletException, java.io.IOException {

		PortletData portletData = request.getData();
		Iterator keys = newDataMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = (String) newDataMap.get(key);
			portletData.setAttribute("bpf." + key, value);
		}

		portletData.store();
	}
	
	/**
	 * Same conversion as getEditData but reads the portlet settings, which are shared by every
	 * user of this portlet instance.
	 */
	private Map getConfigureData(PortletRequest request) {
		Map dataMap = null;
		PortletSettings portletSettings = request.getPortletSettings();
		Enumeration enumeration = portletSettings.getAttributeNames();

		if (enumeration.hasMoreElements()) {
			dataMap = new HashMap();
			((javax.servlet.http.HttpServletRequest) request).getSession().setAttribute("valvatia.custom.edit.data", dataMap);
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();

				if (key.startsWith("bpf.")) {
					String value = portletSettings.getAttribute(key);
					String varName = key.substring("bpf.".length());
					if (value != null)
						dataMap.put(varName, value);
				}
			}
		}
		
		return dataMap;
	}
	private void updateConfigureData(PortletRequest request, Map newDataMap) throws PortletException, java.io.IOException {

		PortletSettings portletSettings = request.getPortletSettings();
		Iterator keys = newDataMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = (String) newDataMap.get(key);
			portletSettings.setAttribute("bpf." + key, value);
		}

		portletSettings.store();
	}
	
	/**
	 * Truth table: returns false unless "requiresConfigure" is "true", and even then returns false
	 * once "isPortletConfigured" is "true".
	 */
	private boolean portletNeedsConfigure(PortletRequest request, String modelName) {
		PortletSettings portletSettings = request.getPortletSettings();

		String requiresConfigureStr = portletSettings.getAttribute("requiresConfigure");
		boolean needsConfigure = TRUE.equals(requiresConfigureStr);

		if(needsConfigure) {
			String isConfiguredStr = portletSettings.getAttribute("isPortletConfigured");
			if(TRUE.equals(isConfiguredStr)) {
				needsConfigure = false;
			}
		}
		
		return needsConfigure;
	}
	/**
	 * Persists the flag right away, so every user of this portlet sees it configured.
	 */
	private void setPortletConfigured(PortletRequest request, boolean isConfigured) throws PortletException, java.io.IOException {
		PortletSettings portletSettings = request.getPortletSettings();
		portletSettings.setAttribute("isPortletConfigured", String.valueOf(isConfigured));
		portletSettings.store();
	}

	/**
	 * Runs the model's generated help page, if it has one, through the normal action path. The
	 * current page is restored afterwards so view mode resumes where the user was. With no cached
	 * instance in the session, the help output is left empty.
	 */
	public void doHelp(PortletRequest request, PortletResponse response) throws PortletException, java.io.IOException {
		String modelName = getPortletModelName(request);
		String key = StringUtil.strcat("valvatia.webApp.Instance.", modelName);
        WebAppInstanceData instance = (WebAppInstanceData) ((javax.servlet.http.HttpServletRequest)request).getSession().getAttribute(key);

        if (instance != null) {
            if (instance.getWebApp().getPage("_gen_user_help_page") != null) {
                String saveCurPage = instance.getCurrentPage();
                runModel(request, response, modelName, "_gen_user_help_page");
                instance.setCurrentPage(saveCurPage);
            } else {
                writeMessage(response, Messages.getString("WebAppRunnerPortlet.No_Help_Page_Specified")); //$NON-NLS-1$
            }
        }
	}

	/**
	 * Action-phase dispatcher. Edit and configure requests go to cancel handling or doEditAction;
	 * the model action goes to runModelAction; any other action name is treated as a
	 * click-to-action call. Every Throwable is stored on the request for service to report.
	 */
	public void actionPerformed(ActionEvent e) throws PortletException {
		PortletRequest request = e.getRequest();
		DefaultPortletAction action = (DefaultPortletAction) e.getAction();

		// Make a message manager for the portlet context available as request attribute
		request.setAttribute("valvatia.MessageManager", new MessageManagerImpl(getPortletConfig().getContext()));
		request.setAttribute("valvatia.ProcessedPage", "PortletAdapter Action");
		
		try {
			if (request.getMode() == Mode.EDIT || request.getMode() == Mode.CONFIGURE) {
				String cancel = request.getParameter(CANCEL_EDIT);
				
				if (TRUE.equals(cancel)) {
					request.getWindow().setWindowState(PortletWindow.State.NORMAL);
				} else {
					doEditAction(request);
				}
			} else {
				// The action name is compared ignoring case; a null action in view mode goes to
				// doC2A, which calls getName on it.
				if (action != null && action.getName().equalsIgnoreCase("valvatia.model.action")) {
					runModelAction(e.getRequest());
				} else {
					doC2A(request, action);
				}				
			}
		} catch (Throwable t) {
			request.setAttribute("valvatia.action.exception", t);
		}
	}

	/**
	 * Turns incoming portlet messages into model events. A DefaultPortletMessage may carry its own
	 * event name: "EventName:Foo Message:bar" fires "Foo" with the argument "bar", and
	 * "EventName:Foo" fires "Foo" with no arguments. Any other text fires
	 * "DefaultPortletMessage_Event" with the raw text as its only argument.
	 */
	public void messageReceived(MessageEvent e) throws PortletException {
		PortletMessage msg = e.getMessage();
		PortletRequest request = e.getRequest();
		
		if (msg instanceof DefaultPortletMessage) {
			
			String eventName = "DefaultPortletMessage_Event";
			Object[] args = null;

			// Check to see if this message contains an actual eventName
			String rawMsg = ((DefaultPortletMessage) msg).getMessage();
			int triggerIndex = rawMsg.indexOf("EventName:");
			
			if(triggerIndex != -1) {
				int messageIndex = rawMsg.indexOf(" Message:");
				
				if(messageIndex != -1) {
					// The name is the text between the end of the "EventName:" marker and the
					// first " Message:"; everything after " Message:" becomes the argument.
					eventName = rawMsg.substring(triggerIndex + "EventName:".length(), messageIndex);
					args = new Object[1];
					args[0] = rawMsg.substring(messageIndex + " Message:".length());
					
				} else {
					eventName = rawMsg.substring(triggerIndex + "EventName:".length());
				}
								
			} else {
				// No event trigger so just send the message along.
				args = new Object[1];
				args[0] = rawMsg;			
			}			
						
			fireEvent(request, eventName, args);
			
		} else if(msg instanceof WebAppPortletMessage) {
			WebAppPortletMessage realMessage = (WebAppPortletMessage)msg;
			
			String eventName = realMessage.getEventName();
			Object[] args = realMessage.getArguments();
						
			fireEvent(request, eventName, args);
		}
	}

	/**
	 * Each window handler stores the new state before firing, so checkForWindowStateChange will
	 * not fire the same change again.
	 */
	public void windowDetached(WindowEvent e) throws PortletException {
        storeWindowState(e.getRequest(), PortletWindow.State.DETACHED);
		fireEvent(e.getRequest(), "Portlet_WindowDetached_Event", null);
	}

	public void windowMaximized(WindowEvent e) throws PortletException {
        storeWindowState(e.getRequest(), PortletWindow.State.MAXIMIZED);
		fireEvent(e.getRequest(), "Portlet_WindowMaximized_Event", null);
	}

	public void windowMinimized(WindowEvent e) throws PortletException {
        storeWindowState(e.getRequest(), PortletWindow.State.MINIMIZED);
		fireEvent(e.getRequest(), "Portlet_WindowMinimized_Event", null);
	}

	/**
	 * Records CLOSED just as windowClosed does; only the event name differs.
	 */
	public void windowClosing(WindowEvent e) throws PortletException {
        storeWindowState(e.getRequest(), PortletWindow.State.CLOSED);
		fireEvent(e.getRequest(), "Portlet_WindowClosing_Event", null);
	}

	public void windowClosed(WindowEvent e) throws PortletException {
        storeWindowState(e.getRequest(), PortletWindow.State.CLOSED);
		fireEvent(e.getRequest(), "Portlet_WindowClosed_Event", null);
	}

	public void windowRestored(WindowEvent e) throws PortletException {
        storeWindowState(e.getRequest(), PortletWindow.State.NORMAL);
		fireEvent(e.getRequest(), "Portlet_WindowRestored_Event", null);
	}

	private void storeWindowState(PortletRequest request, PortletWindow.State state) {
		((javax.servlet.http.HttpServletRequest) request).getSession().setAttribute("valvatia.portlet.window.state", state);
	}
	
	/**
	 * Click-to-action handling. The action name selects the declared input parameter, whose
	 * request value is converted to its declared type and passed to a model event of the same
	 * name. A non-null result is stored as a string request attribute named after the declared
	 * output parameter, with Date values formatted by TypeMapping. It does nothing without a
	 * cached model instance, matching action info or input value.
	 */
	protected void doC2A(PortletRequest request, DefaultPortletAction action) throws java.io.IOException, PortletException {
		WebApp webApp = getWebApp(request);
		if (webApp != null) {
			C2AInfo c2AInfo = C2AInfo.getC2AInfo(webApp);
			if (c2AInfo != null) {
				C2AInfo.ActionInfo inputInfo = c2AInfo.getActionInfo(action.getName());
				if (inputInfo != null) {
					String inputStr = request.getParameter(inputInfo.getInputParam().getName());
					if (inputStr != null) {

						Object actionInput = inputStr;
						// inputStr is always a String here, so deserialization always runs.
						if (actionInput instanceof String) {
							actionInput = TypeMapping.deserializeString((String) actionInput, inputInfo.getInputParam().getType());
						}

						Object actionOutput = fireEvent(request, action.getName(), new Object[] { actionInput });

						if (actionOutput != null && inputInfo.getOutputParam() != null) {
							String outputStr = null;
							if (actionOutput instanceof Date) {
								outputStr = TypeMapping.getDateTimeText((Date) actionOutput);
							} else {
								outputStr = actionOutput.toString();
							}
							request.setAttribute(inputInfo.getOutputParam().getName(), outputStr);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the cleaned model id from the "model" setting, or the model-not-set model when the
	 * setting is missing, empty or "none".
	 */
	protected String getPortletModelName(PortletRequest request) throws java.io.IOException {
		String modelName = request.getPortletSettings().getAttribute(MODEL_PROPERTY);

		if (modelName == null || modelName.length() == 0 || modelName.equals("none")) {
			modelName =  "factory/adapters/model_not_set";
		} else {
			modelName = SourceModelManager.cleanUpModelID(modelName);
		}
		
		return modelName; 
	}
	
	protected WebAppAccessImpl getModelInstance(PortletRequest request, PortletResponse response) throws java.io.IOException {
		return getModelInstance(request, response, getPortletModelName(request));
	}
	
	/**
	 * Gets or creates the model instance with the same profile rules as runModel, but without the
	 * needs-configure check. The URL mapper is set first so the instance is built against this
	 * request's URLs.
	 */
	protected WebAppAccessImpl getModelInstance(PortletRequest request, PortletResponse response, String modelName) throws java.io.IOException {
		String profile = request.getPortletSettings().getAttribute(PROFILE_PROPERTY);
		String webAppProfile = request.getParameter("bf_profile");
		if (webAppProfile == null || webAppProfile.length() == 0)
			webAppProfile = profile;

		setURLMapper(request, response, modelName);
		String profileString = buildProfileData(request, modelName, webAppProfile);
		RequestInputs inputs = createRequestInputs(request);
		return (WebAppAccessImpl) webAppRunner.getWebAppAccess(request, response, modelName, profileString, inputs);
	}

	/**
	 * Builds a fresh URL mapper for each request. The context name is resolved only once: the
	 * application setting, or else the first request's context path without its leading '/', is
	 * kept in the field and reused for every later request.
	 */
	protected void setURLMapper(PortletRequest request, PortletResponse response, String modelName) {
		// construct an URLMapper
		PortalURLMapper urlMapper = new PortalURLMapper();
		((URLMapperBase)urlMapper).setRequest(request);
		urlMapper.setResponse(response);
		urlMapper.setPortletRequest(request);
		urlMapper.setModelName(modelName);
		urlMapper.setMajorVersionNumber(majorVersionNumber);
		if (valvatiaContext == null || valvatiaContext.length() == 0) {
			valvatiaContext = ((javax.servlet.http.HttpServletRequest)request).getContextPath();
			if (valvatiaContext.startsWith("/"))
				valvatiaContext = valvatiaContext.substring(1);
		}
		urlMapper.setValvatiaContext(valvatiaContext);

		// set the URLMapper
		request.setAttribute("valvatia.URLMapper", urlMapper);
		
		// set the web path
		String webPath = urlMapper.getAbsoluteContentURL(request);
		request.setAttribute("valvatia.absoluteContentURL", webPath);
		
		// Set the context path
		request.setAttribute("valvatia.ContextPath", valvatiaContext);
		
		// set the servlet path
		String servletURL = StringUtil.strcat(webPath, "/", BSConfig.getProperty("server.defaultServletName", "webengine"));
		request.setAttribute(SERVLET_URL, servletURL);
	}
		
	protected void writeMessage(PortletResponse response, String message) throws java.io.IOException {
		response.getWriter().println(message);
	}
	
	/**
	 * Copies every parameter with all of its values into the model inputs. In view mode
	 * "_bowStEvent" is left out.
	 */
	private void getRequestInputs(RequestInputsImpl inputs, HttpServletRequest req, boolean viewMode) {
		Enumeration names = req.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (name == null)
				continue;
			if (viewMode && (name.equals("_bowStEvent")))
				continue;
			String[] values = req.getParameterValues(name);
			if (values == null)
				continue;
			inputs.setNamedInputs(name, Arrays.asList(values));
		}
	}
	
	/**
	 * Uses the stored "bpf." data only when no model instance is cached, because a cached instance
	 * already holds its profile. When any data exists, the returned string is the explicit-profile
	 * encoding and replaces the profile passed in; it is empty when only profile-set values were
	 * found.
	 */
	private String buildProfileData(PortletRequest request, String modelName, String profile) {

		// see if we need to build an explicit profile
		String key = StringUtil.strcat("valvatia.webApp.Instance.", modelName);
		WebAppInstanceData inst = (WebAppInstanceData) ((javax.servlet.http.HttpServletRequest)request).getSession().getAttribute(key);
		if (inst == null) {
			// build a map of ProfileSet instances since there is no current model instance
			Map profileSetMap = buildProfileSetMap(request);
			if (profileSetMap.size() > 0) {
				// place in the session for later use
				((javax.servlet.http.HttpServletRequest)request).getSession().setAttribute("valvatia.profiles.custome.value.map", profileSetMap);
				// build profile string
				profile = buildExplicitProfileName(profileSetMap);
			}
		}

		return profile;
	}

	/**
	 * Merges the per-user data first and the shared settings second into one map. A key present in
	 * both therefore ends with the settings value, because the later put or setData replaces the
	 * earlier one.
	 */
	private Map buildProfileSetMap(PortletRequest request) {

		HashMap profileSetsMap = new HashMap();

		// get the profile values from the portlet data
		PortletData portletData = request.getData();

		Enumeration enumeration = portletData.getAttributeNames();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();

			if (key.startsWith("bpf.")) {
				String value = (String) portletData.getAttribute(key);
				addProfileValue(profileSetsMap, key.substring("bpf.".length()), value);
			}
		}

		// get the profile values from the portlet settings
		PortletSettings portletSettings = request.getPortletSettings();

		enumeration = portletSettings.getAttributeNames();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();

			if (key.startsWith("bpf.")) {
				String value = portletSettings.getAttribute(key);
				addProfileValue(profileSetsMap, key.substring("bpf.".length()), value);
			}
		}
		

		return profileSetsMap;
	}
	/**
	 * Two key shapes. "_explicit_profile:<name>" keys are stored as plain strings for
	 * buildExplicitProfileName. "<set>:<variable>" keys, such as "Sales:region", set the variable
	 * in the "Default" profile of a ProfileSet that is loaded once per map and cached under the
	 * set name. Keys with neither shape, and sets the storage cannot find, are ignored.
	 */
	private void addProfileValue(Map profileSetMap, String key, String value) {

		if (key.startsWith("_explicit_profile:")) {

            String valueStr = value;
			if (key != null && valueStr != null)
				profileSetMap.put(key, valueStr);

		} else {

			// key has the form "<profile set>:<variable>"
			int index = key.indexOf(':');
			try {
			if (index != -1) {
				String profileSetName = key.substring(0, index);
				String profileVariableName = key.substring(index + 1);
				ProfileSet profileSetInstance = (ProfileSet) profileSetMap.get(profileSetName);

				if (profileSetInstance == null) {
					// Loaded with "Default" as the second argument, and its profile values are
					// calculated once when the set is first cached.
					profileSetInstance = profileStorage.getProfileSet(profileSetName, "Default");
					if (profileSetInstance != null) {
						profileSetMap.put(profileSetName, profileSetInstance);
						profileSetInstance.calculateProfileValues();
					}
				}

				if (profileSetInstance != null) {
					Profile defaultProfile = profileSetInstance.getProfile("Default");
					if (defaultProfile == null) {
						defaultProfile = new Profile("Default");
						profileSetInstance.addProfile(defaultProfile);
						profileSetInstance.calculateProfileValues();
					}

					// A null value is stored as the text "null", so the variable is still created.
					if (value == null)
						value = "null";

					ProfileValue profileValueInstance = defaultProfile.getValue(profileVariableName);
					if (profileValueInstance == null)
						defaultProfile.addValue(new ProfileValue(profileVariableName, value));
					else
						profileValueInstance.setData(value);
				}
			}
			} catch (ProfileException e) {
				throw new WrappedException(e);
			}
		}
	}
	/**
	 * Encodes every explicit entry as "<name>!<value>" and joins them with '$'. For example,
	 * Region→East and Role→Admin give "Region!East$Role!Admin", in the map's iteration order.
	 * ProfileSet entries are skipped.
	 */
	private String buildExplicitProfileName(Map profileSetMap) {

		StringBuffer buf = new StringBuffer();
		Iterator keys = profileSetMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			if (key.startsWith("_explicit_profile:")) {
				if (buf.length() > 0)
					buf.append('$');
				String value = (String) profileSetMap.get(key);
				buf.append(key.substring("_explicit_profile:".length()));
				buf.append('!');
				buf.append(value);
			}
		}

		return buf.toString();
	}

	protected void setTagSuppressionAttributes(HttpServletRequest req) {
		req.setAttribute("valvatia.page.in_HTML", "true");
		req.setAttribute("valvatia.page.in_HEAD", "true");
		req.setAttribute("valvatia.page.in_BODY", "true");
	}
	
	/**
	 * Both steps are needed: the attribute tells the engine to render silently, and the returned
	 * response discards whatever is still written.
	 */
	protected PortletResponse createSilentModeResponse(PortletRequest request) {
		request.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", "silent");

		return constructNullResponse(request);
	}

	/**
	 * Builds the model inputs. Multipart uploads are handled only outside view mode. Parameters of
	 * the underlying servlet request are applied first and the portlet request's own second, so
	 * for a shared name the portlet request's values are applied last.
	 */
	protected RequestInputs createRequestInputs(PortletRequest request) throws java.io.IOException {
		RequestInputsImpl inputs = new RequestInputsImpl();
		
		HttpServletRequest proxiedRequest = getProxiedRequest(request);
		boolean viewMode = request.getAttribute("valvatia.portlet.view.mode") != null;
		
		// Handle MULTIPART requests for non VIEW mode (for ex. file upload components)
		if (!viewMode && webAppRunner.isMultipartRequest(request))
			webAppRunner.getRequestProcessUploadData(request, inputs, viewMode, getPortletModelName(request));

		getRequestInputs(inputs, proxiedRequest, viewMode);
		getRequestInputs(inputs, request, viewMode);
		
		return inputs;
	}

	/**
	 * Set only by initConcrete; it is the HttpServletResponse type used in the reflective
	 * constructor lookups of constructNullResponse.
	 */
	protected static Class SERVLET_RES_CLASS = null;
	
	/**
	 * Builds the container's own response implementation around the discarding servlet response,
	 * because the portlet API has no way to create one. A proxy request is unwrapped first. Two
	 * request implementations are supported, each with a matching four-argument constructor whose
	 * last argument is false. Any other request class raises a RuntimeException naming it.
	 */
	private PortletResponse constructNullResponse(PortletRequest request) {
		Class reqClass = request.getClass();
		String reqClassName = reqClass.getName();
		
		try {
			if (reqClassName.equals("com.ibm.wps.pb.common.PortletRequestProxy")) {
				Method method = PortletUtils.getMethod(reqClass, "getPortletRequest");
				request = (PortletRequest) method.invoke(request);
				reqClass = request.getClass();
				reqClassName = reqClass.getName();
			}
			
			if (reqClassName.equals("org.apache.jetspeed.portletcontainer.PortletRequestImpl")) {
				// PortletResponseImpl(PortletInstanceEntry, PortletRequestImpl, HttpServletResponse, boolean)
				Method method = PortletUtils.getMethod(reqClass, "getPortletInstanceEntry");
				Object portletInstanceEntry = method.invoke(request);
				Class pResClass = Class.forName("org.apache.jetspeed.portletcontainer.PortletResponseImpl");
				PortletResponse pResp = null;
				pResp = (PortletResponse) pResClass.getConstructor(new Class[] {
					Class.forName("org.apache.jetspeed.portletcontainer.om.portletinstanceregistry.PortletInstanceEntry"), 
					Class.forName("org.apache.jetspeed.portletcontainer.PortletRequestImpl"), 
					SERVLET_RES_CLASS,
					boolean.class
					}).newInstance(new Object[] {portletInstanceEntry, request, nullServletResponse, new Boolean(false)});
				return pResp;
			}
			
			if (reqClassName.equals("com.ibm.wps.pe.pc.legacy.impl.PortletRequestImpl")) {
				// PortletResponseImpl(PortletWindow, PortletRequest, HttpServletResponse, boolean)
				Method method = PortletUtils.getMethod(reqClass, "getPortletWindow");
				Object portletWindow = method.invoke(request);
				Class pResClass = Class.forName("com.ibm.wps.pe.pc.legacy.impl.PortletResponseImpl");
				PortletResponse pResp = null;
				pResp = (PortletResponse) pResClass.getConstructor(new Class[] {
					Class.forName("com.ibm.wps.pe.om.window.PortletWindow"), 
					Class.forName("org.apache.jetspeed.portlet.PortletRequest"), 
					SERVLET_RES_CLASS,
					boolean.class
					}).newInstance(new Object[] {portletWindow, request, nullServletResponse, new Boolean(false)});
				return pResp;
			}
		} catch (Exception ex) {
			throw new WrappedException(ex);
		}
		
		throw new RuntimeException(Messages.getString("WebAppRunnerPortlet.Cant_build_PortletResponseImpl_from") + reqClassName); //$NON-NLS-1$
	}

	/**
	 * Returns the servlet request behind the portlet request, using the accessor the concrete
	 * implementation offers after any proxy is unwrapped. Reflection failures are wrapped, and an
	 * unsupported class raises a RuntimeException naming it.
	 */
	private HttpServletRequest getProxiedRequest(PortletRequest request) {
		Method method = null;
		
		Class reqClass = request.getClass();
		String reqClassName =  reqClass.getName();
		
		try {
			if (reqClassName.equals("com.ibm.wps.pb.common.PortletRequestProxy")) {
				method = PortletUtils.getMethod(reqClass, "getPortletRequest");
				request = (PortletRequest) method.invoke(request);
				reqClass = request.getClass();
				reqClassName = reqClass.getName();
			}
			
			if (reqClassName.equals("org.apache.jetspeed.portletcontainer.PortletRequestImpl"))
				method = PortletUtils.getMethod(reqClass, "getProxiedHttpServletRequest");
			else if (reqClassName.equals("com.ibm.wps.pe.pc.legacy.impl.PortletRequestImpl"))
				method = PortletUtils.getMethod(reqClass, "getHttpServletRequest");
			
			if (method != null)
				return (HttpServletRequest) method.invoke(request);
		} catch (Exception ex) {
			throw new WrappedException(ex);
		}
		
		throw new RuntimeException(Messages.getString("WebAppRunnerPortlet.Cant_get_HttpServletRequest_from") + reqClassName); //$NON-NLS-1$
	}


	/**
	 * Fires a named model event in silent mode, against the named model or, when modelName is
	 * null, the portlet's configured model, and returns the event's result. A system trace is
	 * installed only for this call and restored in finally, so the instance's earlier trace
	 * survives even when the event throws. Every exception comes back as PortletException.
	 */
	protected Object fireEvent(PortletRequest request, String modelName, String eventName, Object[] args) throws PortletException {

		Object o = null;

		try {
			PortletResponse response = createSilentModeResponse(request);
	
			// Need to set user info handler
			((javax.servlet.http.HttpServletRequest)request).getSession().setAttribute(UserInfoHandlerFactory.USER_INFO_HANDLER_KEY,
					"com.valvatia.ibmportal.util.PortalUserInfoHandler");

			request.setAttribute("valvatia.websphere.portlet.config", getPortletConfig());
			// Make a message manager for the portlet context available as request attribute
			request.setAttribute("valvatia.MessageManager", new MessageManagerImpl(getPortletConfig().getContext()));
	
			// add portlet references
		  	request.setAttribute("valvatia.portlet.portletRequest", request);
		  	request.setAttribute("valvatia.portlet.portletResponse", response);
		  	
			// Need model instance to check for trigger.
			WebAppAccessImpl access = null;
			if(modelName == null)
				access = getModelInstance(request, response);
			else
				access = getModelInstance(request, response, modelName);

			SystemTrace myTrace = access.addSystemTrace(3, "fireEvent:" + eventName);
			SystemTrace saveTrace = access.setSystemTrace(myTrace);
	
			try {	
				o = access.fireEvent(eventName, args);
			} finally {
				// Debug tracing is dumped only when the trace object is also an ActionStatus, and
				// it is dumped under the configured model name even when another model was named.
				if (((Object) myTrace) instanceof ActionStatus)
					WebAppRunner.dumpDebugTracing(getPortletModelName(request), (ActionStatus) myTrace, request);			
				if (saveTrace != null)
					access.setSystemTrace(saveTrace);	
			}
		} catch (Exception e) {
			throw new PortletException(e);
		}

		return o;
	}

	protected Object fireEvent(PortletRequest request, String eventName, Object[] args) throws PortletException {
	    return fireEvent(request, null, eventName, args);
	}
	
	/**
	 * Removes every "bpf." entry from the per-user data and persists the result. Keys are
	 * collected first so the attribute enumeration is not walked while it is being changed.
	 */
	private void clearPortletData(PortletRequest request) throws AccessDeniedException, java.io.IOException {
		List removeList = new ArrayList();

		PortletData portletData = request.getData();
		Enumeration enumeration = portletData.getAttributeNames();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();

			if (key.startsWith("bpf."))
				removeList.add(key);
		}
		
		Iterator keys = removeList.iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			portletData.removeAttribute(key);
		}

		portletData.store();
	}
	
	/**
	 * Same as clearPortletData but for the shared portlet settings, so the change affects every
	 * user of this portlet instance.
	 */
	private void clearConfigureData(PortletRequest request) throws AccessDeniedException, java.io.IOException {
		List removeList = new ArrayList();

		PortletSettings portletSettings = request.getPortletSettings();
		Enumeration enumeration = portletSettings.getAttributeNames();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();

			if (key.startsWith("bpf."))
				removeList.add(key);
		}

		Iterator keys = removeList.iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			portletSettings.removeAttribute(key);
		}
		
		portletSettings.store();
	}
	
	/**
	 * Gets the model's WebApp for the given profile. When generation fails with a WrappedException
	 * carrying a "valvatia.GenContainer" property, the WebApp is taken from that container;
	 * without one the result is null. Other exceptions propagate.
	 */
	public com.valvatia.webapp.WebApp getWebApp(String modelName, String profileString) {
		com.valvatia.webapp.WebApp webApp = null;
		try {
			webApp = WebAppUtils.getWebApp(modelName, profileString);		
		} catch (WrappedException ex) {
			GenContainer genContainer = (GenContainer) ex.getProperty("valvatia.GenContainer");
			if (genContainer != null) {
				webApp = WebAppUtils.getWebAppFromGenContainer(genContainer);
			}
		}
		
		return webApp;
	}
	
	/**
	 * Only looks at the session cache; it returns null when the model has not run in this portlet
	 * session, and never generates.
	 */
	public com.valvatia.webapp.WebApp getWebApp(PortletRequest request) throws java.io.IOException {
		com.valvatia.webapp.WebApp webApp = null;

		String modelName = getPortletModelName(request);

		String key = new StringBuffer("valvatia.webApp.Instance.").append(modelName).toString();
		WebAppInstanceData inst = (WebAppInstanceData) ((javax.servlet.http.HttpServletRequest)request).getSession().getAttribute(key);
		if (inst != null)
			webApp = inst.getWebApp();
		
		return webApp;
	}

	/**
	 * Reads the "_gen_portlet_info" variable from the cached instance's WebApp, or from a WebApp
	 * fetched with no profile when nothing is cached. It returns null when neither WebApp or
	 * variable exists.
	 */
	public PortletInfo getPortletInfo(PortletRequest request, String modelName) {
		PortletInfo portletInfo = null;
		com.valvatia.webapp.WebApp webApp = null;

		// Try to get a WebApp instance that is in session.
		String key = StringUtil.strcat("valvatia.webApp.Instance.", modelName);
		WebAppInstanceData inst = (WebAppInstanceData) ((javax.servlet.http.HttpServletRequest)request).getSession().getAttribute(key);
		if (inst != null)
			webApp = inst.getWebApp();

		if (webApp == null)
			webApp = getWebApp(modelName, null);
		
		if (webApp != null) {
			Variable portletInfoVar = webApp.getVariable("_gen_portlet_info");
			if (portletInfoVar != null)
				portletInfo = (PortletInfo) portletInfoVar.getValue();
		}
		
		return portletInfo;
	}
	
	/**
	 * Add a portlet to the session list
	 */
	private void addPortletToSession(PortletRequest request, HttpSession session, String modelName) {
		// Locks the shared servlet session so that concurrent portlets on one page neither create
		// two lists nor add the same instance twice; contains keeps each instance listed at most
		// once.
		synchronized (session) {
			List instanceList = (List) session.getAttribute("valvatia.portlet.instance.list");
			if(instanceList == null) {
				instanceList = new ArrayList();
				session.setAttribute("valvatia.portlet.instance.list", instanceList);
			}
			
			WebAppInstanceData inst = (WebAppInstanceData) ((javax.servlet.http.HttpServletRequest)request).getSession().getAttribute(StringUtil.strcat("valvatia.webApp.Instance.", modelName));
			if(inst != null && !instanceList.contains(inst))
				instanceList.add(inst);
		}
	}
	
    /**
     * The portlet session wraps the servlet session that every portlet of the user shares, and it
     * exposes that session only through a "getServletSession" method found by reflection. Any
     * failure comes back as a WrappedException.
     */
    public static HttpSession getGlobalSession(PortletRequest request) {
        // the underlying servlet session is obtained reflectively from the portal session
        try {
            return (HttpSession) MethodUtils.invokeMethod(((HttpServletRequest) request).getSession(), "getServletSession", new Object[0]);
        } catch (Throwable t) {
            throw new WrappedException(t);
        }
    }

}

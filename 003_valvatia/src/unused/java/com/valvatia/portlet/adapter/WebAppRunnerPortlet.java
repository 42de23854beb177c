/*
 * Runs the engine's models as JSR 168 portlets: each view, edit, configure, help or action request
 * is wrapped as a servlet request and response and handed to a shared WebAppRunner, together with
 * a model name, a profile name and an action name. The model name comes from a portlet init
 * parameter. The profile name comes from a request parameter or an init parameter, or is built
 * from portlet preferences stored under prefixed keys. Edit and configure modes run a separate
 * edit-page model, and its "Update" action writes the session's edit data back into preferences
 * and returns to VIEW mode. Per-model instance data lives in the portlet session under
 * "valvatia.webApp.Instance." plus the model name, and view requests also record it in an
 * application-scoped list guarded by a static lock; init must have run first, since it sets the
 * runner, the profile storage and the JSP path.
 */
package com.valvatia.portlet.adapter;

import com.valvatia.BSConfig;
import com.valvatia.adapters.PortletConstants;
import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.builders.webapp.methods.VariableDataStore;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.portlet.servlet.HttpServletRequestWrapper;
import com.valvatia.portlet.servlet.HttpServletResponseWrapper;
import com.valvatia.portlet.servlet.ServletConfigWrapper;
import com.valvatia.portlet.util.JSR168VariableDataStore;
import com.valvatia.portlet.util.PortalURLMapper;
import com.valvatia.profiles.Profile;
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
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.engine.WebAppInstanceData;
import com.valvatia.webapp.engine.WebAppRunner;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.License;
import com.valvatia.webapp.util.LicenseUtils;
import com.valvatia.webapp.util.URLMapperBase;
import com.valvatia.webapp.util.UserInfoHandlerFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

/**
 * One portlet instance serves many requests at once, so its instance fields are set in init, and
 * the only field written later is valvatiaContext, in setURLMapper; everything per request travels
 * in request or session attributes.
 */
public class WebAppRunnerPortlet extends GenericPortlet implements
        PortletConstants {
    /**
     * Appended in parentheses to the portlet title when the factory license type is "trial".
     */
    public static final String EVALUATION_MESSAGE = Messages168.getString("WebAppRunnerPortlet.For_Development_Use_Only");  //$NON-NLS-1$

    /**
     * Name of the init parameter that getPortletModelName reads; the name is taken from the
     * message bundle, so the parameter key depends on that bundle.
     */
    public static final String MODEL_PROPERTY = Messages168.getString("WebAppRunnerPortlet.model_2");  //$NON-NLS-1$

    /**
     * Used as an init parameter key for the default profile in runModel, but as a preference key
     * by getModelInstance.
     */
    public static final String PROFILE_PROPERTY = "profile"; //$NON-NLS-1$

    /**
     * Custom portlet mode that dispatch and processAction route like EDIT; it selects the
     * CONFIG_DATA_PREFIX preference set and marks the portlet as configured on Update.
     */
    public static final PortletMode PORTLET_MODE_CONFIG = new PortletMode(
            "config"); //$NON-NLS-1$

    /**
     * Session key for the window state saved by doView; it is restored after an Update and used
     * for the cancel URI, with NORMAL when nothing was saved.
     */
    public static final String CURRENT_WINDOW_STATE = "valvatia.portlet.window.state"; //$NON-NLS-1$

    /**
     * Preference prefix for configure-mode values; it is stripped when values are loaded into
     * profile data and added back when they are stored. Keys starting with "bpf." are read by both
     * the configure and the edit path.
     */
    public static final String CONFIG_DATA_PREFIX = "bpf_config."; //$NON-NLS-1$

    /**
     * Preference prefix for edit-mode values, handled the same way as CONFIG_DATA_PREFIX but for
     * PortletMode.EDIT.
     */
    public static final String EDIT_DATA_PREFIX = "bpf_edit."; //$NON-NLS-1$

    /**
     * Session key holding the last EDIT or config mode. A later Update action that arrives in VIEW
     * mode still knows from it which preference set to change.
     */
    protected static final String CURRENT_EDIT_MODE = "CURRENT_EDIT_MODE"; //$NON-NLS-1$

    /**
     * Looks up named profile sets in addProfileValue; created in init.
     */
    protected ProfileSetStorageManager profileStorage = null;

    /**
     * Read from the init parameter, or derived from the context path on the first request that
     * finds it empty.
     */
    private String valvatiaContext;  // "valvatia.context" portlet init parameter

    protected static Class SERVLET_RES_CLASS = null;

    private static final String ROOT_DIR = "valvatia.rootDirectory";  //$NON-NLS-1$

    /**
     * Either the init parameter or the real path of /WEB-INF; init fails if it does not exist on
     * disk.
     */
    protected String valvatiaRootDir = null;

    /**
     * Shared runner obtained in init from the wrapped portlet config; every model run and instance
     * lookup goes through it.
     */
    private WebAppRunner webAppRunner;

    /**
     * Set only in init from the license type; getTitle reads it.
     */
    private boolean isTrial = false;

    /**
     * Real path of /genjsp with a trailing separator, passed to the engine on each request as
     * "valvatia.JspPath".
     */
    private String jspPath = null;

    /**
     * Static, so all instances of this class share one monitor for the application-scoped instance
     * list, whichever portlet window the request came from.
     */
    private static final Object INSTANCE_LIST_LOCK = new Object();

    /**
     * Reads the context and root-directory init parameters, sets the engine's runtime properties,
     * gets the runner, checks that the root exists, records the JSP path and reads the license
     * type. Any failure here stops the portlet from starting.
     */
    public void init() throws PortletException {
        PortletConfig pc = getPortletConfig();

        // get the valvatia.context init parameter of the portlet
        valvatiaContext = pc
                .getInitParameter("valvatia.context"); //$NON-NLS-1$

        // get the valvatia.rootDirectory init parameter of the portlet
        valvatiaRootDir = pc.getInitParameter(ROOT_DIR);
        // Wraps the portlet config so the servlet-oriented deployment handler and runner can read
        // it.
        ServletConfig sc = new ServletConfigWrapper(pc);

        try {
            // A non-empty init parameter is used as given, with the two-argument form of
            // setRuntimeProperties.
            if (valvatiaRootDir != null && valvatiaRootDir.length() > 0) {
                J2EEDeploymentHandler.setRuntimeProperties(sc, valvatiaRootDir);
            } else {
                // Without the init parameter the root is the real path of /WEB-INF. getRealPath
                // returns null when the web app is not expanded on disk, and that is rejected here.
                valvatiaRootDir = getPortletConfig().getPortletContext()
                        .getRealPath("/WEB-INF"); //$NON-NLS-1$
                if (valvatiaRootDir == null || valvatiaRootDir.length() == 0) {
                    throw new RuntimeException(
                            Messages168.getString("WebAppRunnerPortlet.Valvatia_Root_Directory_name_not_specified")); //$NON-NLS-1$
                }
                // Only this fallback branch passes the extra "valvatia5" argument.
                J2EEDeploymentHandler.setRuntimeProperties(sc, valvatiaRootDir,
                        "valvatia5"); //$NON-NLS-1$

            }
        } catch (Exception ex) {
            // Checked exceptions are rethrown unchecked, so init fails without a PortletException.
            throw new WrappedException(ex);
        }

        // Must follow setRuntimeProperties, because the runner is obtained from the same wrapped
        // config.
        webAppRunner = WebAppRunner.getInstance(sc);

        profileStorage = new ProfileSetStorageManager();

        // The existence check comes after setRuntimeProperties, so a missing directory named by
        // the init parameter is only caught here.
        File file = new File(valvatiaRootDir);
        if (!file.exists()) {
            throw new RuntimeException(
                    Messages168.getString("WebAppRunnerPortlet.The_specified_Valvatia_Root_Directory_does_not_exist") + valvatiaRootDir); //$NON-NLS-1$
        }

        jspPath = StringUtil.strcat(getPortletContext().getRealPath("/genjsp"), //$NON-NLS-1$
                File.separator);

        // The license is verified on every init; a license type of "trial" turns on the evaluation
        // suffix in titles.
        License lic = LicenseUtils.verifyFactoryLicense();
        String type = lic.getLicenseType();
        if ("trial".equals(type)) //$NON-NLS-1$
        {
            isTrial = true;
        }
    }

    /**
     * Action phase. The engine runs with rendering mode "silent", so no markup is produced;
     * edit-related actions go to doEditInternal, and all others run the portlet's model with the
     * bf_action parameter.
     */
    public void processAction(ActionRequest actionRequest,
            ActionResponse response) throws PortletException, IOException {
        actionRequest.setAttribute(
                "valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", //$NON-NLS-1$
                "silent"); //$NON-NLS-1$
        actionRequest.setAttribute("valvatia.ProcessedPage", //$NON-NLS-1$
                "PortletAdapter Action"); //$NON-NLS-1$

        // fromEditMode catches an "Update" posted from the edit page after the mode has already
        // gone back to VIEW, so the preference update still happens.
        if (actionRequest.getPortletMode().equals(PortletMode.EDIT)
                || actionRequest.getPortletMode().equals(PORTLET_MODE_CONFIG)
                || fromEditMode(
             actionRequest)) {
            doEditInternal(actionRequest, response);
        }
        else {
            // The application-scoped instance list is copied to a request attribute so that code
            // running in the model can see other instances in the same user session.
            PortletSession session = actionRequest.getPortletSession();
            List models = (List) session.getAttribute(
                    "valvatia.portlet.instance.list", //$NON-NLS-1$
                    PortletSession.APPLICATION_SCOPE);
            if (models != null) {
                actionRequest.setAttribute("valvatia.portlet.instance.list", //$NON-NLS-1$
                        models);
            }

            runModel(actionRequest, response);
        }
    }

    /**
     * Computes the title first, which may fire an event through the model, and then renders
     * according to mode and window state.
     */
    public void render(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {
        response.setTitle(getTitle(request, response));

        doDispatch(request, response);
    }

    /**
     * When the "fire.title.event" preference is "true", fires Portlet_GetTitle_Event on the
     * portlet's model with a one-element argument array and uses the toString of the result.
     * Otherwise, or when the result is null, the title comes from GenericPortlet. In trial mode a
     * title "Orders" becomes "Orders   (" + EVALUATION_MESSAGE + ")".
     */
    protected String getTitle(RenderRequest request, RenderResponse response)
            throws IOException, PortletException {
        String title = null;

        String doTitle = request.getPreferences().getValue("fire.title.event", //$NON-NLS-1$
                null);
        if (doTitle != null && doTitle.equals("true")) //$NON-NLS-1$
        {
            String modelName = getPortletModelName(request);
            Object args[] = { title };

            // fireEvent sets the rendering mode to "silent" on this request; doDispatch resets it
            // to "normal" afterwards.
            Object newTitle = fireEvent(request, response, modelName,
                    "Portlet_GetTitle_Event", args); //$NON-NLS-1$

            if (newTitle != null) {
                title = newTitle.toString();
            }
        }

        if (title == null) {
            title = super.getTitle(request);
        }
        if (isTrial) {
            title = StringUtil.strcat(title, "   (", EVALUATION_MESSAGE, ")");  //$NON-NLS-1$//$NON-NLS-2$
        }
        return title;
    }

    /**
     * Sets the rendering mode to "normal", then sends VIEW, EDIT or config, and HELP to their
     * handlers. A minimized window renders nothing, and any other mode raises a PortletException.
     */
    protected void doDispatch(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {
        // Must run after getTitle, which may have left "silent" on the same request through
        // fireEvent. doEditInternal also reads "normal" to know it is in the render phase.
        request.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", //$NON-NLS-1$
                "normal"); //$NON-NLS-1$

        request.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", //$NON-NLS-1$
                "normal"); //$NON-NLS-1$

        WindowState state = request.getWindowState();
        if (!state.equals(WindowState.MINIMIZED)) {
            // A content type already set is kept; otherwise HTML is assumed.
            if (response.getContentType() == null) {
                response.setContentType("text/html"); //$NON-NLS-1$
            }

            PortletMode mode = request.getPortletMode();

            // Entering VIEW drops the edit-page model's leftover session state before the view
            // model runs.
            if (mode.equals(PortletMode.VIEW)) {
                // get rid of any dangling edit-mode data in the session (if any)
                cleanupEditModeSessionData(request);
                doView(request, response);
            } else
                if (mode.equals(PortletMode.EDIT)
                            || mode.equals(PORTLET_MODE_CONFIG)) {
                doEdit(request, response);
            } else
                if (mode.equals(PortletMode.HELP)) {
                doHelp(request, response);
            } else {
                throw new PortletException(
                        Messages168.getString("WebAppRunnerPortlet.unknown_portlet_mode") //$NON-NLS-1$
                                + mode);
            }
        }
    }

    /**
     * Runs the portlet's model with the show-current-page action and then records its session
     * instance in the shared list. The view-mode attribute makes createRequestInputs drop the
     * _bowStEvent parameter.
     */
    protected void doView(RenderRequest portletRequest,
            RenderResponse response) throws PortletException, IOException {
        // Mark the request as being in "view" mode
        portletRequest.setAttribute("valvatia.portlet.view.mode", //$NON-NLS-1$
                "true"); //$NON-NLS-1$

        // Save the window state in the session so that we can
        // restore it after an edit session is complete
        portletRequest.getPortletSession().setAttribute(CURRENT_WINDOW_STATE,
                portletRequest.getWindowState());

        PortletSession session = portletRequest.getPortletSession();
        List models = (List) session.getAttribute(
                "valvatia.portlet.instance.list", //$NON-NLS-1$
                PortletSession.APPLICATION_SCOPE);
        if (models != null) {
            portletRequest.setAttribute("valvatia.portlet.instance.list", //$NON-NLS-1$
                    models);
        }

        // Goes through the four-argument runModel, so the configure check and profile building
        // apply. Because the action name is not null, request parameters become inputs.
        String modelName = getPortletModelName(portletRequest);
        runModel(portletRequest, response, modelName,
                "_valvatia_show_current_page"); //$NON-NLS-1$

        // Called after the run, because the run is what puts the model's instance data into the
        // session.
        addPortletToSession(portletRequest, modelName);
    }

    protected void doEdit(RenderRequest portletRequest, RenderResponse portletResponse)  throws PortletException, IOException {
        doEditInternal(portletRequest, portletResponse);
    }

    /**
     * Serves both phases of EDIT and config, and VIEW-mode Update actions. It loads the preference
     * values into a session map, picks the edit-page model (default or custom), runs it, and on
     * "Update" writes the values back and switches to VIEW.
     */
    protected void doEditInternal(PortletRequest portletRequest, PortletResponse portletResponse)
            throws PortletException, IOException {
        PortletMode portletMode = portletRequest.getPortletMode();
        // Only EDIT and config are remembered, so a VIEW-mode action keeps the edit mode
        // remembered from before.
        if(portletMode.equals(PORTLET_MODE_CONFIG) || portletMode.equals(PortletMode.EDIT)) {
            portletRequest.getPortletSession().setAttribute(CURRENT_EDIT_MODE, portletMode);
        }

        // Example: Update is posted from the configure page and the request arrives in VIEW mode
        // with config remembered in the session, so the configure data set is used.
        boolean isConfigureMode = portletMode.equals(PORTLET_MODE_CONFIG) ||
                (portletMode.equals(PortletMode.VIEW) &&
                 PORTLET_MODE_CONFIG.equals(portletRequest.getPortletSession().getAttribute(CURRENT_EDIT_MODE)));

        Map profileData = null;

        Object value = portletRequest
                .getAttribute("valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY"); //$NON-NLS-1$
        // "normal" is present only in the render phase, set by doDispatch. setReturnURIs casts to
        // RenderResponse and must not run during an action, which carries "silent".
        if ("normal".equals(value)) { //$NON-NLS-1$

            setReturnURIs(portletRequest, portletResponse);
        }

        // getConfigureData and getEditData already put the map into the session whenever any
        // preference exists; the step below stores it again only when it holds values.
        if (isConfigureMode) {
            profileData = getConfigureData(portletRequest);
        } else {
            profileData = getEditData(portletRequest);
        }

        if (profileData != null && profileData.size() > 0) {
            portletRequest.getPortletSession().setAttribute(
                    "valvatia.custom.edit.data", profileData); //$NON-NLS-1$
        }

        // The model name and the configure flag are exposed as request attributes for the
        // edit-page model.
        String modelName = getPortletModelName(portletRequest);

        portletRequest.setAttribute("valvatia.model.name", //$NON-NLS-1$
                modelName);
        if(isConfigureMode) {
            portletRequest.setAttribute("valvatia.portletConfigureMode", new Boolean(true));
        }
        String actionName = portletRequest.getParameter("bf_action");     //$NON-NLS-1$

        // Default edit page, replaced by the custom configure or edit page model declared in the
        // portlet's PortletInfo.
        String editPageModel = "factory/adapters/CustomEditPage"; //$NON-NLS-1$
        // getPortletInfo may load the web app when no instance is in the session yet.
        PortletInfo portletInfo = getPortletInfo(portletRequest, modelName);
        if(portletInfo != null) {
            portletRequest.setAttribute("valvatia.portletInfo", portletInfo);
            if(isConfigureMode) {
                String customConfigurePageModel = portletInfo.getCustomConfigurePageModel();
                if(customConfigurePageModel != null) {
                    editPageModel = customConfigurePageModel;
                }
            }
            else {
                String customEditPageModel = portletInfo.getCustomEditPageModel();
                if(customEditPageModel != null) {
                    editPageModel = customEditPageModel;
                }
            }
        }

        // fromEditMode and cleanupEditModeSessionData both depend on this session entry.
        portletRequest.getPortletSession().setAttribute("valvatia.edit.config.model.name", //$NON-NLS-1$
                editPageModel);

        // Runs with a null profile. A null action name makes the five-argument runModel show the
        // current page with empty inputs.
        runModel(portletRequest, portletResponse, editPageModel, null, actionName);

        // The edit page can set this attribute to keep the user in the editor even after an
        // Update.
        String customizerProperty = (String) portletRequest.getAttribute("valvatia.remainInCustomizer"); //$NON-NLS-1$
        boolean remainInCustomizer = "true".equals(customizerProperty); //$NON-NLS-1$

        // Update the values in the prefs.
        if("Update".equals(actionName) && !remainInCustomizer) {   //$NON-NLS-1$
            doUpdate(portletRequest, actionName, isConfigureMode);

            // Change back to VIEW mode upon returning from Custom Edit mode.
            if(portletResponse instanceof ActionResponse) {
                ActionResponse response = (ActionResponse) portletResponse;
                response.setPortletMode(PortletMode.VIEW);

                // Reset the window state to what it was before entering edit mode.
                WindowState state = (WindowState) portletRequest.getPortletSession().getAttribute(CURRENT_WINDOW_STATE);
                if (state == null) {
                    state = WindowState.NORMAL;
                }
                response.setWindowState(state);
            }
        }
     }

    /**
     * Resets every preference in the active prefix set, including all "bpf." keys, and stores
     * them. If clearPortletData is "true", it drops the session maps and the model instance and
     * stops, leaving the preferences cleared. Otherwise it writes the session's edit data back
     * under the prefix. A value loaded from "bpf.x" is therefore rewritten as "bpf_config.x" or
     * "bpf_edit.x".
     */
    private void doUpdate(PortletRequest portletRequest, String actionName, boolean isConfigureMode)
            throws ReadOnlyException, ValidatorException, IOException, PortletException {

        String modelName = getPortletModelName(portletRequest);
        if ("Update".equals(actionName)) { //$NON-NLS-1$
            if (isConfigureMode) {
                clearConfigData(portletRequest);
            } else {
                clearEditData(portletRequest);
            }

            String value = portletRequest.getParameter("clearPortletData"); //$NON-NLS-1$
            if ("true".equals(value))  //$NON-NLS-1$
            {
                portletRequest.getPortletSession().removeAttribute(
                        "valvatia.profiles.custome.value.map"); //$NON-NLS-1$
                portletRequest.getPortletSession().removeAttribute(
                        "valvatia.custom.edit.data"); //$NON-NLS-1$

                removeModelInstance(portletRequest, modelName);

                return;
            }

            Map profileData = (Map) portletRequest.getPortletSession()
                    .getAttribute("valvatia.custom.edit.data"); //$NON-NLS-1$
            // The cached instance is removed before new values are stored, so the next view builds
            // the model again and buildProfileData reads the new preferences.
            if (profileData != null && profileData.size() > 0) {
                removeModelInstance(portletRequest, modelName);
                if(isConfigureMode) {
                    updateConfigData(portletRequest, profileData);
                    // Satisfies portletNeedsConfigure for later requests.
                    setPortletConfigured(portletRequest,true);
                }
                else {
                    updateEditData(portletRequest, profileData);
                }
            }
        }
    }

    /**
     * The list holds the same objects that addPortletToSession took from the session, so the
     * session entry is needed to find the one to remove. The session attribute is removed even
     * when no list exists.
     */
    private void removeModelInstance(PortletRequest portletRequest,
            String modelName) {
        String modelKey = StringUtil.strcat("valvatia.webApp.Instance.", modelName); //$NON-NLS-1$

        PortletSession session = portletRequest.getPortletSession();

        List models = (List) session.getAttribute("valvatia.portlet.instance.list", //$NON-NLS-1$
                        PortletSession.APPLICATION_SCOPE);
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
     * Persists the "isPortletConfigured" preference that portletNeedsConfigure checks.
     */
    private void setPortletConfigured(PortletRequest portletRequest, boolean portletConfigured)
                throws PortletException, IOException {
        PortletPreferences prefs = portletRequest.getPreferences();
        prefs.setValue("isPortletConfigured", String.valueOf(portletConfigured));
        prefs.store();
    }

    /**
     * Works only after the model has run in this session, because it needs the instance data; with
     * no instance it writes nothing. Runs the generated help page if the model has one, otherwise
     * writes a message.
     */
    protected void doHelp(RenderRequest request, RenderResponse response)
            throws PortletException, IOException {
        String modelName = getPortletModelName(request);
        WebAppInstanceData webAppInstanceData = (WebAppInstanceData) request
                .getPortletSession().getAttribute(
                        StringUtil.strcat("valvatia.webApp.Instance.", modelName)); //$NON-NLS-1$

        if (webAppInstanceData != null) {
            WebApp webApp = webAppInstanceData.getWebApp();
            if (webApp.getPage("_gen_user_help_page") != null) { //$NON-NLS-1$
                // The current page is saved and restored so the help page does not become the page
                // shown on the next view.
                String currentPage = webAppInstanceData.getCurrentPage();
                runModel(request, response, modelName, null, "_gen_user_help_page"); //$NON-NLS-1$
                webAppInstanceData.setCurrentPage(currentPage);
            } else {
                writeMessage(
                        response,
                        Messages168.getString("WebAppRunnerPortlet.No_Help_Page_Specified")); //$NON-NLS-1$
            }
        }
    }
    
    public void destroy() {
    }

    public String getPortletName() {
        return super.getPortletName();
    }

    /**
     * Puts the Update and cancel URLs into request attributes for the edit page. Must run in the
     * render phase, since both helpers cast to RenderResponse.
     */
    protected void setReturnURIs(PortletRequest portletRequest,
            PortletResponse portletResponse) throws PortletModeException,
            WindowStateException {

        WindowState state = (WindowState) portletRequest.getPortletSession()
                .getAttribute(CURRENT_WINDOW_STATE);
        if (state == null) {
            state = WindowState.NORMAL;
        }

        String uri = getUpdateReturnURI(portletResponse);
        portletRequest.setAttribute("update.return.uri", uri); //$NON-NLS-1$

        uri = getCancelReturnURI(portletResponse, state);

        portletRequest.setAttribute("cancel.return.uri", uri); //$NON-NLS-1$
    }

    protected String getUpdateReturnURI(PortletResponse portletResponse)
            throws PortletModeException, WindowStateException {

        // The action URL keeps the current mode, so following it leads to processAction and
        // doEditInternal with bf_action "Update".
        PortletURL portletURL = ((RenderResponse) portletResponse)
                .createActionURL();
        portletURL.setParameter("bf_action", "Update"); //$NON-NLS-1$

        return portletURL.toString();
    }

    protected String getCancelReturnURI(PortletResponse portletResponse,
            WindowState state) throws PortletModeException,
            WindowStateException {

        // Cancel goes straight back to VIEW with the window state saved before editing, without
        // running any action.
        PortletURL portletURL = ((RenderResponse) portletResponse)
                .createRenderURL();
        portletURL.setPortletMode(PortletMode.VIEW);

        portletURL.setWindowState(state);

        return portletURL.toString();
    }

    /**
     * Returns null when there are no preferences at all, and otherwise a map that may be empty.
     * Keys are stripped of their prefix: "bpf_edit.color" and "bpf.color" both become "color", and
     * whichever is enumerated later wins. Preferences with null values are skipped.
     */
    private Map getEditData(PortletRequest portletRequest) {
        Map profileData = null;
        PortletPreferences portletData = portletRequest.getPreferences();

        Enumeration names = portletData.getNames();
        if (names.hasMoreElements()) {
            profileData = new HashMap();
            // The map goes into the session before it is filled; because it is the same object,
            // the session sees the filled contents.
            portletRequest.getPortletSession().setAttribute(
                    "valvatia.custom.edit.data", profileData); //$NON-NLS-1$

            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();

                if (name.startsWith(EDIT_DATA_PREFIX)
                        || name.startsWith("bpf.")) { //$NON-NLS-1$
                    String attrValue = portletData.getValue(name, null);
                    if (name.startsWith(EDIT_DATA_PREFIX)) {
                        name = name.substring(EDIT_DATA_PREFIX.length());
                    } else {
                        name = name.substring("bpf.".length()); //$NON-NLS-1$
                    }
                    if (attrValue != null) {
                        profileData.put(name, attrValue);
                    }
                }
            }
        }

        return profileData;
    }

    /**
     * Stores every entry under EDIT_DATA_PREFIX and persists with one store call. Values must be
     * Strings or the cast fails.
     */
    private void updateEditData(PortletRequest portletRequest, Map profileData)
            throws PortletException, IOException {

        PortletPreferences portletData = portletRequest.getPreferences();

        Iterator keys = profileData.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();

            String value = (String) profileData.get(key);

            // Update the value in the portlet data.
            key = StringUtil.strcat(EDIT_DATA_PREFIX, key);
            portletData.setValue(key, value);

        }

        portletData.store();
    }

    /**
     * Same as getEditData but for CONFIG_DATA_PREFIX; "bpf." keys are included here too.
     */
    private Map getConfigureData(PortletRequest portletRequest) {
        Map profileData = null;
        PortletPreferences portletData = portletRequest.getPreferences();

        Enumeration names = portletData.getNames();
        if (names.hasMoreElements()) {
            profileData = new HashMap();
            portletRequest.getPortletSession().setAttribute(
                    "valvatia.custom.edit.data", profileData); //$NON-NLS-1$

            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();

                if (name.startsWith(CONFIG_DATA_PREFIX)
                        || name.startsWith("bpf.")) { //$NON-NLS-1$
                    String attrValue = portletData.getValue(name, null);
                    if (name.startsWith(CONFIG_DATA_PREFIX)) {
                        name = name.substring(CONFIG_DATA_PREFIX.length());
                    } else {
                        name = name.substring("bpf.".length()); //$NON-NLS-1$
                    }
                    if (attrValue != null) {
                        profileData.put(name, attrValue);
                    }
                }
            }
        }

        return profileData;
    }

    /**
     * Stores every entry under CONFIG_DATA_PREFIX and persists once at the end; values must be
     * Strings.
     */
    private void updateConfigData(PortletRequest portletRequest,
                                  Map profileData)  throws PortletException, IOException {

        PortletPreferences portletData = portletRequest.getPreferences();

        Iterator keys = profileData.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();

            String value = (String) profileData.get(key);

            // Update the value in the portlet data.
            key = StringUtil.strcat(CONFIG_DATA_PREFIX, key);
            portletData.setValue(key, value);
        }

        portletData.store();
    }

    /**
     * Names are collected first and reset afterwards, so the preference enumeration is not walked
     * while entries change. Each reset name reverts to its default, if one is configured.
     */
    private void clearEditData(PortletRequest portletRequest)
            throws ReadOnlyException, ValidatorException, IOException {
        List removeKeys = new ArrayList();
        PortletPreferences portletData = portletRequest.getPreferences();

        Enumeration names = portletData.getNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();

            if (name.startsWith(EDIT_DATA_PREFIX)
                    || name.startsWith("bpf.")) { //$NON-NLS-1$
                removeKeys.add(name);
            }
        }

        Iterator iter = removeKeys.iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();

            portletData.reset(name);
        }

        portletData.store();
    }

    /**
     * Configure-mode counterpart of clearEditData: resets CONFIG_DATA_PREFIX and "bpf." keys, then
     * stores.
     */
    private void clearConfigData(PortletRequest portletRequest)
            throws ReadOnlyException, ValidatorException, IOException {
        List removeKeys = new ArrayList();
        PortletPreferences portletData = portletRequest.getPreferences();

        Enumeration names = portletData.getNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();

            if (name.startsWith(CONFIG_DATA_PREFIX)
                    || name.startsWith("bpf.")) { //$NON-NLS-1$
                removeKeys.add(name);
            }
        }

        Iterator iter = removeKeys.iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();

            portletData.reset(name);
        }

        portletData.store();
    }

    /**
     * Action-phase entry point: runs the portlet's configured model with the bf_action request
     * parameter, which may be null.
     */
    public void runModel(PortletRequest portletRequest,
                         PortletResponse portletResponse) throws IOException {
        // Get the action name (if any)

        String actionName = portletRequest.getParameter("bf_action"); //$NON-NLS-1$

        String modelName = getPortletModelName(portletRequest);

        runModel(portletRequest, portletResponse, modelName, actionName);
    }

    /**
     * When the portlet requires configuration that has not been done, runs the not-configured
     * model with no action and no profile. Otherwise the bf_profile parameter wins over the
     * "profile" init parameter, and buildProfileData may replace the result with a name built from
     * preferences.
     */
    public void runModel(PortletRequest portletRequest,
            PortletResponse portletResponse, String modelName, String actionName)
            throws IOException {
        String profileName = null;

        boolean portletNeedsConfigure = portletNeedsConfigure(portletRequest, modelName);
        if (portletNeedsConfigure) {
            modelName = "factory/adapters/not_configured";//$NON-NLS-1$
            actionName = null;
        }
        else {
            String defaultProfileName = getPortletConfig().getInitParameter(
                    PROFILE_PROPERTY);

            profileName = portletRequest.getParameter("bf_profile"); //$NON-NLS-1$

            if (profileName == null || profileName.length() == 0) {
                // Use the default profile name
                profileName = defaultProfileName;
            }
            profileName = buildProfileData(portletRequest, modelName, profileName);
        }
          runModel(portletRequest, portletResponse, modelName, profileName, actionName);
    }

    /**
     * Sets the request and session attributes the engine reads, wraps the portlet objects as
     * servlet objects, and calls the runner. A null action name means empty inputs and the
     * show-current-page action; any other action passes all request parameters as inputs.
     */
    public void runModel(PortletRequest portletRequest,
            PortletResponse portletResponse, String modelName,
            String profileName, String actionName) throws IOException {
        setURLMapper(portletRequest, portletResponse, modelName);

        // Response headers are written by the portal, not the engine.
        portletRequest.setAttribute("valvatia.SkipSetHeaders", "true"); //$NON-NLS-1$ //$NON-NLS-2$

        setTagSuppressionAttributes(portletRequest);

        portletRequest.setAttribute("valvatia.JspPath", jspPath); //$NON-NLS-1$

        // Set in the session on each run, so the engine resolves user information through the
        // portal handler.
        portletRequest.getPortletSession().setAttribute(UserInfoHandlerFactory.USER_INFO_HANDLER_KEY,
                            "com.valvatia.portlet.util.PortalUserInfoHandler"); //$NON-NLS-1$

        // The raw portlet request and response are exposed so that model code can reach portlet
        // APIs through the wrapped servlet request.
        portletRequest.setAttribute("valvatia.portlet.portletRequest",     //$NON-NLS-1$
                portletRequest);
        portletRequest.setAttribute("valvatia.portlet.portletResponse",    //$NON-NLS-1$
                portletResponse);
        portletRequest.setAttribute("valvatia.portlet.container.type",     //$NON-NLS-1$
                "JSR168"); //$NON-NLS-1$

        RequestInputs requestInputs = null;

        if (actionName != null) {
            requestInputs = createRequestInputs(portletRequest);
        } else {
            requestInputs = new RequestInputsImpl();

            actionName = "_valvatia_show_current_page"; //$NON-NLS-1$
        }

        // Expose the portlet config to code running in this request
        portletRequest.setAttribute("valvatia.websphere.portlet.config", //$NON-NLS-1$
                getPortletConfig());

        HttpServletRequestWrapper req = new HttpServletRequestWrapper(
                portletRequest, getPortletContext());
        HttpServletResponseWrapper res = new HttpServletResponseWrapper(
                portletResponse);

        // Variable data store backed by the portlet session
        VariableDataStore dataStore = new JSR168VariableDataStore(portletRequest
                                                           .getPortletSession());
        portletRequest.setAttribute("valvatia.variable.data.store", dataStore); //$NON-NLS-1$

        webAppRunner.doRequest(req, res, modelName, actionName, profileName,
                requestInputs);
    }

    /**
     * Applies only when the model has no instance in the session. Once an instance exists, the
     * given name is returned unchanged and preference changes are not read until the instance is
     * removed. Otherwise a non-empty map from the preferences goes into the session, and the name
     * built from it replaces the given profile name.
     */
    private String buildProfileData(PortletRequest portletRequest,
                String modelName, String profileName) {
        WebAppInstanceData webAppInstanceData = (WebAppInstanceData) portletRequest
                .getPortletSession().getAttribute(
                        StringUtil.strcat("valvatia.webApp.Instance.", modelName)); //$NON-NLS-1$
        if (webAppInstanceData == null) {
            Map profileData = buildProfileSetMap(portletRequest);

                if (profileData.size() > 0) {
                portletRequest.getPortletSession().setAttribute(
                        "valvatia.profiles.custome.value.map", profileData); //$NON-NLS-1$
                profileName = buildExplicitProfileName(profileData);
                }
            }
        return profileName;
        }

    /**
     * Collects preferences from all three prefixes into one map, with the prefix stripped:
     * "bpf_config.Sales:region" is passed on as "Sales:region". Other preferences are ignored.
     */
    private Map buildProfileSetMap(PortletRequest portletRequest) {
        Map profileData = new HashMap();
        PortletPreferences prefs = portletRequest.getPreferences();
        Enumeration names = prefs.getNames();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            if (name.startsWith("bpf.")) { //$NON-NLS-1$
                String attrName = name.substring("bpf.".length()); //$NON-NLS-1$
                String attrValue = prefs.getValue(name, null);
                addProfileValue(profileData, attrName, attrValue);
            } else if (name.startsWith(EDIT_DATA_PREFIX)) {
                String attrName = name.substring(EDIT_DATA_PREFIX.length());
                String attrValue = prefs.getValue(name, null);
                addProfileValue(profileData, attrName, attrValue);
            } else if (name.startsWith(CONFIG_DATA_PREFIX)) {
                String attrName = name.substring(CONFIG_DATA_PREFIX.length());
                String attrValue = prefs.getValue(name, null);
                addProfileValue(profileData, attrName, attrValue);
            }
        }
        return profileData;
        }

    /**
     * A name starting with "_explicit_profile:" is stored as a name-to-value string, skipped when
     * the value is null. A name like "Sales:region" with value "east" loads profile set "Sales"
     * once per map, makes sure it has a "Default" profile, and sets entry "region" there to
     * "east". A null value becomes the string "null", and names without a colon are ignored.
     */
    private void addProfileValue(Map profileData, String name, String attrValue) {
        if (name.startsWith("_explicit_profile:")) { //$NON-NLS-1$
            String profileName = attrValue;
            if (name != null && profileName != null) {
                profileData.put(name, profileName);
                }
            } else {
            // Check for profile set details.
            int index = name.indexOf(':');
            if (index != -1) {
                String profileSetName = name.substring(0, index);
                String entryName = name.substring(index + 1);

                ProfileSet profileSet = (ProfileSet)profileData
                        .get(profileSetName);
                if (profileSet == null) {
                    // Sets that storage cannot find are left out of the map, so their entries are
                    // dropped without error.
                    profileSet = profileStorage.getProfileSet(profileSetName,
                            "Default"); //$NON-NLS-1$
                    if (profileSet != null) {
                        profileData.put(profileSetName, profileSet);
                        profileSet.calculateProfileValues();
                    }
                }

                if (profileSet != null) {
                    Profile profile = profileSet.getProfile("Default"); //$NON-NLS-1$
                    if (profile == null) {
                        profile = new Profile("Default"); //$NON-NLS-1$
                        profileSet.addProfile(profile);
                        // Make the values available.
                        profileSet.calculateProfileValues();
                        }

                    if (attrValue == null) {
                            attrValue = "null"; //$NON-NLS-1$
                        }
                    ProfileValue profileValue = profile.getValue(entryName);
                    if (profileValue == null) {
                        profileValue = new ProfileValue(entryName, attrValue);
                        profile.addValue(profileValue);
                        } else {
                        profileValue.setData(attrValue);
                        }
                    }
                }
            }
        }

    /**
     * Joins the explicit-profile entries as name!value pairs separated by "$". For example,
     * "_explicit_profile:Region"="East" and "_explicit_profile:Tier"="Gold" give
     * "Region!East$Tier!Gold". The order follows HashMap iteration, so it is not fixed, and
     * ProfileSet entries are skipped.
     */
    private String buildExplicitProfileName(Map profileData) {
        StringBuffer explicitName = new StringBuffer();
        Iterator iterator = profileData.keySet().iterator();
        while (iterator.hasNext()) {
            String name = (String)iterator.next();
            if (name.startsWith("_explicit_profile:")) { //$NON-NLS-1$
                if (explicitName.length() > 0) {
                    explicitName.append("$"); //$NON-NLS-1$
                    }
                String value = (String)profileData.get(name);
                name = name.substring("_explicit_profile:".length()); //$NON-NLS-1$
                explicitName.append(name);
                explicitName.append("!"); //$NON-NLS-1$
                explicitName.append(value);
            }
        }
        return explicitName.toString();
    }

    /**
     * Marks the request as already inside html, head and body elements. Being protected, a
     * subclass can change which flags are set.
     */
    protected void setTagSuppressionAttributes(PortletRequest request) {
        request.setAttribute("valvatia.page.in_HTML", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        request.setAttribute("valvatia.page.in_HEAD", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        request.setAttribute("valvatia.page.in_BODY", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * A request counts as a view request when doView has set its marker attribute.
     */
    protected RequestInputs createRequestInputs(PortletRequest portletRequest) {
        RequestInputsImpl requestInputs = new RequestInputsImpl();

        boolean isViewRequest = (portletRequest
                .getAttribute("valvatia.portlet.view.mode") != null); //$NON-NLS-1$

        getRequestInputs(requestInputs, portletRequest, isViewRequest);

        return requestInputs;
    }

    /**
     * Each non-null parameter name maps to a list of all its values. In view requests the
     * "_bowStEvent" parameter is left out, and names whose values are null are skipped.
     */
    private void getRequestInputs(RequestInputsImpl inputs, PortletRequest req,
            boolean isViewRequest) {
        Enumeration en = req.getParameterNames();
        while (en.hasMoreElements()) {
            String name = (String) en.nextElement();

            if ((name == null)
                    || (isViewRequest && name.equals("_bowStEvent"))) { //$NON-NLS-1$
                continue;
            }

            String[] vals = req.getParameterValues(name);
            if (vals == null) {
                continue;
            }

            inputs.setNamedInputs(name, Arrays.asList(vals));
        }
    }

    /**
     * Ignores the request and reads only the init parameter. A missing, empty or "none" value
     * selects the model-not-set placeholder; any other value is normalised by SourceModelManager.
     */
    protected String getPortletModelName(PortletRequest portletRequest)
            throws IOException {
        String modelName = getPortletConfig().getInitParameter(MODEL_PROPERTY);
        if (modelName == null || modelName.length() == 0
         || modelName.equals("none")) //$NON-NLS-1$
        {
            modelName = "factory/adapters/model_not_set"; //$NON-NLS-1$
        } else {
            modelName = SourceModelManager.cleanUpModelID(modelName);
        }

        return modelName;
    }

    protected WebAppAccessImpl getModelInstance(PortletRequest portletRequest,
            PortletResponse portletResponse) throws IOException {
        String modelName = getPortletModelName(portletRequest);

        return getModelInstance(portletRequest, portletResponse, modelName);
    }

    /**
     * Gets an access object for the model without running a request; fireEvent uses it. Unlike
     * runModel, the default profile comes from the "profile" preference, and no configure check is
     * made.
     */
    protected WebAppAccessImpl getModelInstance(PortletRequest portletRequest,
            PortletResponse portletResponse, String modelName)
            throws IOException {

        String defaultProfileName = portletRequest.getPreferences().getValue(
                PROFILE_PROPERTY, null);

        String profileName = portletRequest.getParameter("bf_profile"); //$NON-NLS-1$

        if (profileName == null || profileName.length() == 0) {
            // Use the default profile name
            profileName = defaultProfileName;
        }

        setURLMapper(portletRequest, portletResponse, modelName);

        profileName = buildProfileData(portletRequest, modelName, profileName);

        RequestInputs requestInputs = createRequestInputs(portletRequest);

        HttpServletRequestWrapper req = new HttpServletRequestWrapper(
                portletRequest, getPortletContext());
        HttpServletResponseWrapper res = new HttpServletResponseWrapper(
                portletResponse);

        return (WebAppAccessImpl) webAppRunner.getWebAppAccess(
                req, res, modelName, profileName, requestInputs);
    }

    /**
     * Builds a fresh URL mapper for each request and publishes it with the content URL, context
     * and engine servlet URL as request attributes. Must run before the runner is called.
     */
    protected void setURLMapper(PortletRequest portletRequest,
            PortletResponse portletResponse, String modelName) {
        HttpServletRequestWrapper req = new HttpServletRequestWrapper(
                portletRequest, getPortletContext());

        PortalURLMapper mapper = new PortalURLMapper();        
        ((URLMapperBase) mapper).setRequest(req);
        mapper.setResponse(portletResponse);
        mapper.setModelName(modelName);

        // The fallback writes the shared field, so the first request's context path is kept for
        // the portlet's life; "/portal-app" becomes "portal-app".
        if (valvatiaContext == null || valvatiaContext.length()==0)
        {
			valvatiaContext = portletRequest.getContextPath();
			if (valvatiaContext.startsWith("/")) valvatiaContext = valvatiaContext.substring(1); //$NON-NLS-1$
		}
		
        mapper.setValvatiaContext(valvatiaContext);
        portletRequest.setAttribute("valvatia.URLMapper", mapper); //$NON-NLS-1$

        String contentURL = mapper.getAbsoluteContentURL(req);

        portletRequest.setAttribute("valvatia.absoluteContentURL", contentURL); //$NON-NLS-1$
        portletRequest.setAttribute("valvatia.ContextPath", valvatiaContext); //$NON-NLS-1$

        String servletName = BSConfig.getProperty("server.defaultServletName",  //$NON-NLS-1$
                "webengine"); //$NON-NLS-1$

        String url = StringUtil.strcat(contentURL, "/", servletName);  //$NON-NLS-1$
        portletRequest.setAttribute("valvatia.portlet.servlet.url", url); //$NON-NLS-1$
    }

    /**
     * Only used for render responses, where a writer is available.
     */
    protected void writeMessage(RenderResponse portletResponse, String message)
            throws IOException {
        PrintWriter writer = portletResponse.getWriter();

        writer.println(message);
    }

    /**
     * True only when the "requiresConfigure" preference is "true" and "isPortletConfigured" is not
     * "true".
     */
    private boolean portletNeedsConfigure(PortletRequest portletRequest, String modelName) {
        PortletPreferences portletPreferences = portletRequest.getPreferences();
             String requiresConfigure = portletPreferences.getValue("requiresConfigure", null);
             boolean needsConfigure = "true".equals(requiresConfigure);
        if (needsConfigure) {
            String isConfigured = portletPreferences.getValue("isPortletConfigured", null);
            if ("true".equals(isConfigured)) {
                needsConfigure = false;
             }
          }
        return needsConfigure;
     }

    /**
     * Fires a named event on a model instance with "silent" rendering, using the portlet's own
     * model when modelName is null. Any failure is wrapped in a PortletException. The silent mode
     * stays on the request afterwards.
     */
    protected Object fireEvent(PortletRequest portletRequest,
            PortletResponse portletResponse, String modelName,
            String eventName, Object[] args) throws PortletException {
        portletRequest.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", //$NON-NLS-1$
                "silent"); //$NON-NLS-1$

        Object result = null;

        try {
            portletRequest.getPortletSession().setAttribute(
                            UserInfoHandlerFactory.USER_INFO_HANDLER_KEY,
                            "com.valvatia.portlet.util.PortalUserInfoHandler"); //$NON-NLS-1$

            // Expose the portlet config to code running in this request
            portletRequest.setAttribute("valvatia.websphere.portlet.config", //$NON-NLS-1$
                    getPortletConfig());

            WebAppAccessImpl webAppAccess = null;
            if (modelName == null) {
                webAppAccess = getModelInstance(portletRequest, portletResponse);
            } else {
                webAppAccess = getModelInstance(portletRequest, portletResponse,
                        modelName);
            }

            result = webAppAccess.fireEvent(eventName, args);

            return result;
        } catch (Exception ex) {
            throw new PortletException(ex);
        }
    }

    /**
     * Returns the generated web app, or on a WrappedException the one from the gen container
     * carried by the exception. Returns null when there is none; other exceptions propagate.
     */
    public WebApp getWebApp(String modelName, String explicitProfile) {
        Object o = null;
        try {
            o = WebAppUtils.getWebApp(modelName, explicitProfile);
        } catch (WrappedException ex) {
            // Fall back to a (possibly partial) gen container carried by the exception
            GenContainer genContainer = (GenContainer) ex
                    .getProperty("valvatia.GenContainer"); //$NON-NLS-1$
            if (genContainer != null) {
                o = WebAppUtils.getWebAppFromGenContainer(genContainer);
            }
        }

        return (WebApp) o;
    }

    /**
     * Looks only in the session, so it returns null until the portlet's model has run in this
     * session.
     */
    public WebApp getWebApp(PortletRequest portletRequest) throws IOException {
        WebApp webApp = null;

        String modelName = getPortletModelName(portletRequest);

        WebAppInstanceData webAppInstanceData = (WebAppInstanceData) portletRequest
                .getPortletSession().getAttribute(
                        "valvatia.webApp.Instance." + modelName); //$NON-NLS-1$

        if (webAppInstanceData != null) {
            webApp = webAppInstanceData.getWebApp();
        }

        return webApp;
    }

    /**
     * Prefers the session instance's web app and otherwise loads the model with no explicit
     * profile. Returns null when neither yields a web app or the "_gen_portlet_info" variable is
     * absent.
     */
    public PortletInfo getPortletInfo(PortletRequest portletRequest,
            String modelName) {
        PortletInfo portletInfo = null;

        WebApp webApp = null;
        WebAppInstanceData webAppInstanceData = (WebAppInstanceData) portletRequest
        .getPortletSession().getAttribute(
                StringUtil.strcat("valvatia.webApp.Instance.", modelName)); //$NON-NLS-1$
        if (webAppInstanceData != null) {
            webApp = webAppInstanceData.getWebApp();
        }

        if (webApp == null) {
            webApp = getWebApp(modelName, null);
        }

        if (webApp != null) {
            Variable variable = webApp
                    .getVariable("_gen_portlet_info"); //$NON-NLS-1$
            if (variable != null) {
                portletInfo = (PortletInfo) variable.getValue();
            }
        }

        return portletInfo;
    }

    /**
     * Runs only when an edit-page model is recorded. It removes that model's instance, the
     * recorded name, the remembered edit mode and the outer-model request attribute, so the next
     * edit starts fresh.
     */
    private void cleanupEditModeSessionData(PortletRequest portletRequest) {
        String editPageModel = (String)portletRequest.getPortletSession().getAttribute("valvatia.edit.config.model.name"); //$NON-NLS-1$
        if(editPageModel != null && editPageModel.length() > 0)
        {
            portletRequest.getPortletSession().removeAttribute("valvatia.edit.config.model.name"); //$NON-NLS-1$
            portletRequest.getPortletSession().removeAttribute(StringUtil.strcat("valvatia.webApp.Instance.", editPageModel)); //$NON-NLS-1$
            portletRequest.getPortletSession().removeAttribute(CURRENT_EDIT_MODE);
            portletRequest.removeAttribute("valvatia.webapp.engine.WebAppAccessImpl.OUTER_MODEL_KEY"); //$NON-NLS-1$
        }
    }

    /**
     * True only for an "Update" action while an edit-page model is recorded in the session,
     * whatever the current portlet mode.
     */
    private boolean fromEditMode(PortletRequest portletRequest) {
        String actionName = portletRequest.getParameter("bf_action");     //$NON-NLS-1$
        if("Update".equals(actionName)) {     //$NON-NLS-1$
            String editPageModel = (String)portletRequest.getPortletSession().getAttribute("valvatia.edit.config.model.name"); //$NON-NLS-1$
            if(editPageModel != null && editPageModel.length() > 0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the model's session instance to the application-scoped list, which every portlet of the
     * same portlet application in the user's session shares. Nothing is added when the run left no
     * instance in the session.
     */
    private void addPortletToSession(RenderRequest portletRequest, String modelName) {
        PortletSession session = portletRequest.getPortletSession();

        // Synchronizing on a shared lock keeps the list creation and the contains-then-add check
        // from interleaving between requests of the portlets sharing the list, so an instance is
        // listed once.
        synchronized(INSTANCE_LIST_LOCK) {
            List models = (List) session.getAttribute("valvatia.portlet.instance.list", //$NON-NLS-1$
                PortletSession.APPLICATION_SCOPE);

            if(models == null) {
                models = new ArrayList();
                session.setAttribute("valvatia.portlet.instance.list", models, //$NON-NLS-1$
                        PortletSession.APPLICATION_SCOPE);
            }

            WebAppInstanceData webAppInstanceData =
                    (WebAppInstanceData) session.getAttribute(StringUtil.strcat("valvatia.webApp.Instance.", modelName)); //$NON-NLS-1$

            if(webAppInstanceData != null && !models.contains(webAppInstanceData)) {
                models.add(webAppInstanceData);
            }
        }
    }
}

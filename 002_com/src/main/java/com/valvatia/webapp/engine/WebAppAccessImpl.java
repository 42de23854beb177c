package com.valvatia.webapp.engine;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.model.ProfileDataSet;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileCache;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileMapper;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemProperties;
import com.valvatia.util.SystemTrace;
import com.valvatia.util.WrappedException;
import com.valvatia.util.cache.CacheManager;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.JSPSupport;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.PostRequestHandler;
import com.valvatia.webapp.RequestCompleteListener;
import com.valvatia.webapp.RequestData;
import com.valvatia.webapp.RequestHandler;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.VariableContext;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppData;
import com.valvatia.webapp.WebAppEventContainer;
import com.valvatia.webapp.WebAppHandle;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.actions.MethodAction;
import com.valvatia.webapp.engine.actions.PageAction;
import com.valvatia.webapp.engine.actions.UnknownActionException;
import com.valvatia.webapp.engine.actions.WebAppAction;
import com.valvatia.webapp.engine.actions.WebAppActionBase;
import com.valvatia.webapp.structures.LinkedModelImpl;
import com.valvatia.webapp.structures.WebAppObjectList;
import com.valvatia.webapp.util.InnerActionURLMapper;
import com.valvatia.webapp.util.StandaloneURLMapper;
import com.valvatia.webapp.util.TerminateProcessingException;
import com.valvatia.webapp.util.TracingHelper;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMappingUtils;
import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandlerFactory;
import com.valvatia.webapp.util.WebAppURLMapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Concrete implementation of WebApp.
 * 
 */
public class WebAppAccessImpl implements WebAppAccess, VariableContext, RequestCompleteListener {

    private HttpServletRequest request;
    private HttpServletResponse response;
    private RequestInputs inputs;
    private WebAppInstanceData webAppInstanceData;
    private WebAppRequestRunner requestRunner;
    private RequestData requestData = null;
    private SystemTrace systemTrace = null;
    private ModelLinkData modelLinkData = null;
    private URLMapper urlMapper;

    private TracingHelper tracingHelper = null;

    public static final String NORMAL_RENDERING_MODE = "normal";
    public static final String SILENT_RENDERING_MODE = "silent";

    /**
     * Request scope attribute which stores the rendering mode.
     */
    public static final String RENDERING_MODE_KEY = "valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY";

    /**
     * Request scope attribute which stores the outer model.
     */
    public static final String OUTER_MODEL_KEY = "valvatia.webapp.engine.WebAppAccessImpl.OUTER_MODEL_KEY";

    /**
     * Request scope attribute which stores the set of models that have had the current page set.
     */
    public static final String CURRENT_PAGE_SET_KEY = "valvatia.webapp.engine.WebAppAccessImpl.CURRENT_PAGE_SET_KEY";

    /**
     * Request attribute to indicate that the page is contained in a page dispatcher.
     */
    public static final String IS_CONTAINED_KEY = "valvatia.webapp.engine.WebAppAccessImpl.IS_CONTAINED_KEY";

    /**
     * Request attribute to suppress the resetting the current page
     */
    public static final String KEEP_CURRENT_PAGE_KEY = "valvatia.webapp.engine.WebAppAccessImpl.KEEP_CURRENT_PAGE_KEY";

    /**
     * Prefix for built in actions which fires an event.
     */
    public static final String FIRE_EVENT_BUILTIN_PREFIX = "fireEvent:";

    /**
     * Prefix for user defined events.
     */
    public static String USER_DEFINED_EVENT_PREFIX = "User:";

    /**
     * Action to render the current page.
     */
    public static final String SHOW_CURRENT_PAGE_ACTION = "_valvatia_show_current_page";
    
    /**
     * Special action to dispatch to the JSP for the current page.  This
     * is useful when the current outer page needs to be rendered from an
     * inner model.
     */
    public static final String PAGE_DISPATCHER_ACTION = "_pageDispatcher";
    
    /**
     * Prefix for built in actions which process an action and then stays on the same 
     * page.
     */
    public static final String KEEP_CURRENT_PAGE_PREFIX = "keep_page:";
    
    /**
     * Action prefix for redirects.   To actually perform the redirect,
     * the string "_wpf_redirect:action:URL" is embedded into the page.  The
     * action will be performed and then the page will be redirected to the URL.
     */
    public static final String REDIRECT_ACTION_PREFIX = "_wpf_redirect";
    
    /**
     * Separator used for redirect embedded code.
     */
    public static final char REDIRECT_ACTION_SEPARATOR = ':';

    /**
     * Constructs a WebAppAccessImpl with the given container, runtime data, and linked model information. This is
     * called by WebAppRequestRunner to create the WebApp.
     * 
     * @param webAppInstanceData The internal data for the model.
     * @param requestRunner The containing WebAppRequestRunner.
     * @param inputs Request inputs that should be set in variables.
     * @param request The HttpServletRequest.
     * @param response The HttpServletResponse.
     * @param systemTrace the system trace object for diagnostics
     * @param modelLinkData The information about the location of this model.
     */
    public WebAppAccessImpl(WebAppInstanceData webAppInstanceData, WebAppRequestRunner requestRunner,
            RequestInputs inputs, HttpServletRequest request, HttpServletResponse response, SystemTrace systemTrace,
            ModelLinkData modelLinkData) {
        this.request = request;
        this.response = response;
        this.inputs = inputs;
        this.webAppInstanceData = webAppInstanceData;
        this.requestRunner = requestRunner;
        this.systemTrace = systemTrace;
        this.modelLinkData = modelLinkData;

        webAppInstanceData.setVariableContext(this);
        addRequestCompleteListener(webAppInstanceData);
        addRequestCompleteListener(this);
        tracingHelper = TracingHelper.getInstance(getWebApp(), false);
    }

    /**
     * Determines whether two WebAppAccessImpl models are the same model. This is different from the regular equals
     * method, since running the same model twice will create many different instances of the WebAppAccessImpl class.
     * 
     * @param other the other WebAppAccessImpl
     * @return true if the same model
     */
    public boolean equals(Object other) {
        if (other == null || !(other instanceof WebAppAccessImpl)) {
            return false;
        } else {
            return webAppInstanceData == ((WebAppAccessImpl) other).webAppInstanceData;
        }
    }

    /**
     * Returns a hash code for the WebAppAccessImpl object. Since equality is based on the instance data, the hash
     * code is taken from the instance data too.
     * 
     * @return the hash code
     */
    public int hashCode() {
        if (webAppInstanceData == null) {
            return super.hashCode();
        } else {
            return webAppInstanceData.hashCode();
        }
    }

    /**
     * Processes a page. It sets the current page to the page that is being processed.
     */
    public void processPage(String name) {
        String currentPage = getNavigationStateHandler().getCurrentPage(webAppInstanceData);
        // Set the current page unless one is already set and the KEEP_CURRENT_PAGE_KEY
        // is set on the request.
        if (currentPage == null
          || getHttpServletRequest().getAttribute(WebAppAccessImpl.KEEP_CURRENT_PAGE_KEY) == null) {
            setCurrentPage(name);
        }

        int index = name.indexOf('.');
        if (index != -1) {
            NameValuePair actionPair = WebAppActionBase.splitAction(name, index);
            String linkedModelName = actionPair.getName();
            String pageName = (String) actionPair.getValue();
            WebAppAccess webAppAccess = getLinkedModelInstance(linkedModelName);
            if (webAppAccess == null) {
                throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppAccessImpl.0"),
                        linkedModelName)); //$NON-NLS-1$
            }
            try {
                webAppAccess.processPage(pageName);
            } catch (Exception ex) {
                this.callErrorHandler(ex);
            }
        } else {
            if (!getRenderingMode().equals(SILENT_RENDERING_MODE)) {
                WebAppAction pageAction = new PageAction(this, name);

                // Push this model so that contained models can find the current model instance.
                try {
                    CurrentWebAppAccessStack.push(this);
                    pageAction.callAction();
                } finally {
                    CurrentWebAppAccessStack.pop();
                }
            }
        }
    }

    public Object callMethod(String name) {
        return callMethod(name, null);
    }

    public Object callMethod(String name, Object arg) {
        return this.callMethod(name, new Object[] { arg });
    }

    public Object callMethod(String name, Object arg1, Object arg2) {
        return this.callMethod(name, new Object[] { arg1, arg2 });
    }

    public Object callMethod(String name, Object arg1, Object arg2, Object arg3) {
        return this.callMethod(name, new Object[] { arg1, arg2, arg3 });
    }

    public Object callMethod(String name, Object arg1, Object arg2, Object arg3, Object arg4) {
        return this.callMethod(name, new Object[] { arg1, arg2, arg3, arg4 });
    }

    public Object callMethod(String name, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        return this.callMethod(name, new Object[] { arg1, arg2, arg3, arg4, arg5 });
    }

    /**
     * Calls a method (either in this model, or in a linked model if "xyzModelID.MethodName" is specified).
     * 
     * (Part of WebAppAccess interface)
     * 
     * @param name model method to call
     */
    public Object callMethod(String name, Object[] args) {
        // check for "xyz.", model is a linked model
        int index = name.indexOf('.');
        if (index != -1) {
            NameValuePair actionPair = WebAppActionBase.splitAction(name, index);
            String linkedModelName = actionPair.getName();
            LinkedModel linkedModel = (LinkedModel) webAppInstanceData.getLinkedModels().get(linkedModelName);
            if (linkedModel != null) {
                String methodName = (String) actionPair.getValue();
                WebAppAccess webAppAccess = getLinkedModelInstance(linkedModelName);
                try {
                    return webAppAccess.callMethod(methodName, args);
                } catch (Exception ex) {
                    this.callErrorHandler(ex);
                    return null;
                }
            }
        }

        // else default to the current model
        MethodAction methodAction = new MethodAction(this, name);

        try {
            CurrentWebAppAccessStack.push(this);
            return methodAction.callAction(args);
        } finally {
            CurrentWebAppAccessStack.pop();
        }
    }

    /*
     * Adds a linked model.
     * 
     * (Part of WebApp interface)
     * 
     * @param name name of the linked model
     * 
     * @param modelName model name of linked model
     * 
     * @param singleton true if this is a singleton
     */
    public LinkedModel addLinkedModel(String name, String modelName, boolean singleton) {
        WebAppObjectList linkedModels = webAppInstanceData.getLinkedModels();
        LinkedModel linkedModel = new LinkedModelImpl(name, modelName);
        linkedModel.putProperty("valvatia.IsSingleton", singleton ? "true" : "false");
        linkedModels.put(linkedModel); // replace existing linked model
        return linkedModel;
    }

    /*
     * Gets a linked model.
     * 
     * (Part of WebApp interface)
     * 
     * @param name name of the linked model
     */
    public LinkedModel getLinkedModel(String name) {
        return (LinkedModelImpl) webAppInstanceData.getLinkedModels().get(name);
    }

    /**
     * Writes an error message and/or an exception to the log.
     * 
     * @param message the message to log, may be null
     * @param exception the exception to log, may be null
     */
    public void logError(String message, Throwable exception) {
        if (message != null) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, message);
        }
        if (exception != null) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, exception);
        }
    }

    /**
     * Free this model.
     * 
     * (Part of WebApp interface)
     */
    public void freeWebApp() {
        requestRunner.addToInstanceDataRemoveList(getModelName());
    }

    /**
     * Free a linked model.
     * 
     * (Part of WebApp interface)
     * 
     * @param name name of the linked model
     */
    public void freeLinkedModel(String name) {
        LinkedModelImpl linkedModel = (LinkedModelImpl) webAppInstanceData.getLinkedModels().get(name);
        if (linkedModel != null) {
            String singleton = (String) linkedModel.getProperty("valvatia.IsSingleton");
            boolean isSingleton = singleton == null || singleton.equalsIgnoreCase("true");
            if (isSingleton) {
                // for singleton linked models
                String modelName = linkedModel.getModelName();

                // free the singleton instance
                requestRunner.removeInstanceData(modelName);
            } else {
                // for non-singleton linked models
                // Clear the web app handle. This will cause a new temporary
                // app to be created if a linked model instance is required.
                linkedModel.setWebAppHandle(null);
            }
        }
    }

    /**
     * Returns a WebAppHandle that can be used for multiple instances of the model. For model linking, non singleton
     * models are needed if multiple instances of the model are needed.
     * 
     * (Part of WebApp interface)
     * 
     * @return the newly created handle
     */
    public WebAppHandle getWebAppHandle() {
        return new WebAppHandleImpl(webAppInstanceData);
    }

    /**
     * Acquires the lock for the web app.
     * 
     * (Part of WebApp interface)
     */
    public void obtainLock() {
        webAppInstanceData.obtainLock(this);
    }

    /**
     * Releases the lock for the web app.
     * 
     * (Part of WebApp interface)
     */
    public void releaseLock() {
        webAppInstanceData.releaseLock();
    }

    /**
     * This method returns a CacheManager for caching a various type of objects that are normally associated with a web
     * app instance.
     * 
     * @return CacheManager
     */
    public CacheManager getOutputCacheManager() {
        return CacheManager.getCacheManager();
    }

    /**
     * Returns a WebAppAccess for the specified linked model.
     * 
     * (Part of WebApp interface)
     * 
     * @param name The linked model name. Returned webAppAccess is null if this is not actually a linked model of this
     *            model.
     */
    public WebAppAccess getLinkedModelInstance(String name) {
        WebAppAccess webAppAccess = null;
        LinkedModelImpl linkedModel = (LinkedModelImpl) webAppInstanceData.getLinkedModels().get(name);
        if (linkedModel != null) {
            String modelName = linkedModel.getModelName();

            // resolve any relative model ref
            if (modelName.startsWith(".")) {
                modelName = resolveRelativeModelRef(modelName);
            }

            WebAppRequestRunner runner = null;

            String profileName = null;
            if (linkedModel.getInheritExplicitProfile()) {
                profileName = getExplicitProfile();
            } else {
                profileName = linkedModel.getProfileName();
            }
            boolean isSingleton = linkedModel.isSingleton();

            // create instance of new link data for this link.
            ModelLinkData linkData = null;

            // If configured profiles are passed to the linked model, 
            // set the profile mapper
            ProfileMapper profileMapper = (ProfileMapper) linkedModel.getProperty("valvatia.ProfileMapper");

            // Non singleton models get their own link data; singletons are
            // looked up by the runner in the instance data storage.
            if (!isSingleton) {
                if (modelLinkData != null) {
                    linkData = new ModelLinkData(modelLinkData, name);
                } else {
                    linkData = new ModelLinkData(this.getModelName(), name);
                }
                WebAppHandle webAppHandle = linkedModel.getWebAppHandle();

                // Without a handle a new instance is created and remembered
                // on the linked model; otherwise the handle's instance is used.
                if (webAppHandle == null) {
                    runner = new WebAppRequestRunner(requestRunner, null, modelName, profileName, systemTrace, linkData,
                            profileMapper, isSingleton);
                    webAppAccess = runner.getWebAppAccess();

                    // Associate the running web app access with the linked model
                    linkedModel.setLinkedModelInstance(webAppAccess);
                } else {
                    runner = new WebAppRequestRunner(requestRunner, webAppHandle, modelName, profileName, systemTrace,
                            linkData, profileMapper);
                }
            } else {
                runner = new WebAppRequestRunner(requestRunner, getWebAppData(), modelName, profileName, systemTrace,
                        linkData, profileMapper, isSingleton);
            }
            webAppAccess = runner.getWebAppAccess();
        }
        return webAppAccess;
    }

    /**
     * Returns a WebAppAccess for the specified model. Note, this creates a model, which is not a linked model. It is
     * used when in the context of a linked model, you want to process a non linked root model.
     * 
     * @param modelName The name of the model.
     * @param profile The explicit profile associated with this instance.
     * @param singleton Set to true if this is a singleton.
     */
    public WebAppAccess getModelInstance(String modelName, String profile, boolean singleton) {
        // resolve any relative model ref
        if (modelName.startsWith(".")) {
            modelName = resolveRelativeModelRef(modelName);
        }

        WebAppRequestRunner runner = new WebAppRequestRunner(requestRunner, getWebAppData(), modelName, profile,
                systemTrace, null, null, singleton);
        return runner.getWebAppAccess();
    }

    // Resolves a relative model name against the model of this instance.
    private String resolveRelativeModelRef(String modelName) {
        String referenceModel = webAppInstanceData.getWebApp().getModelName();
        modelName = SourceModelManager.resolveRelativeModelID(referenceModel, modelName);
        return modelName;
    }

    /**
     * Returns the WebApp instance (this is the internal XML document associated with the web app) that is being run.
     * 
     * (Part of WebApp interface)
     * 
     * @return the in memory WebApp document.
     */
    public WebApp getWebApp() {
        return webAppInstanceData.getWebApp();
    }

    /**
     * Returns the variables which contain information about each system variable used in this instance.
     * 
     * (Part of WebApp interface)
     * 
     * @return Variables
     */
    public Variables getVariables() {
        return webAppInstanceData.getVariables();
    }

    /**
     * Returns the HTTP request information which will be associated individually with each HTTP request.
     * 
     * (Part of WebApp interface)
     * 
     * @return RequestInputs
     */
    public RequestInputs getRequestInputs() {
        return inputs;
    }

    /*
     * Returns the system properties for this instance.
     * 
     * (Part of WebApp interface)
     * 
     * @return the system properties.
     */
    public SystemProperties getSystemProperties() {
        return SystemProperties.getInstance();
    }

    /**
     * Returns the HttpServletRequest information which will be associated individually with each HTTP request.
     * 
     * (Part of WebApp interface)
     * 
     * @return RequestData
     */
    public RequestData getRequestData() {
        if (requestData == null) {
            requestData = new RequestDataImpl(request);
        }
        return requestData;
    }

    /**
     * Returns the HTTP request information which will be associated individually with each HTTP request.
     * 
     * (Part of WebApp interface)
     * 
     * @return HttpServletRequest
     */
    public HttpServletRequest getHttpServletRequest() {
        return request;
    }

    /**
     * Returns the HTTP Response information which will be associated individually with each HTTP request.
     * 
     * (Part of WebApp interface)
     * 
     * @return HttpServletResponse
     */
    public HttpServletResponse getHttpServletResponse() {
        return response;
    }

    /**
     * Returns the model name.
     * 
     * (Part of WebApp interface)
     * 
     * @return the model name
     */
    public String getModelName() {
        return webAppInstanceData.getWebApp().getModelName();
    }

    
    /**
     * Gets the client side prefix used to trace model related function such as mapping client side
     * functions to server side actions.
     * 
     * @return the linked model path.
     */
    public String getLinkedModelPath() {
        if (modelLinkData != null) {
            String modelName = modelLinkData.getModelName();
            String actionName = modelLinkData.createActionPath("");
            if (actionName != null && actionName.length() > 0) 
                return StringUtil.strcat(modelName, "!", actionName, ".");
            else 
                return StringUtil.strcat(modelName, "!");
        } else {
            return StringUtil.strcat(getModelName(), "!");
        }
    }

    /* (Part of WebApp interface)
     * @see com.valvatia.webapp.WebApp#getURLMapper()
     */
    public URLMapper getURLMapper() {
        if (urlMapper == null) {
            urlMapper = new WrappedURLMapper(this, modelLinkData, this.getModelName());
        }
        return urlMapper;
    }

    /* (Part of WebApp interface)
     * @see com.valvatia.webapp.WebApp#getDefaultURLMapper()
     */
    public URLMapper getDefaultURLMapper() {
        // Standalone case for portal
        boolean isPortal = request.getAttribute("valvatia.portlet.container.type") != null;
        URLMapper defaultMapper = isPortal ? (URLMapper)new StandaloneURLMapper() : (URLMapper)new WebAppURLMapper();
        defaultMapper.setRequest(request);
        return this.getWrappedURLMapper(defaultMapper);
    }

    public URLMapper getBaseURLMapper() {
        URLMapper baseMapper = (URLMapper)request.getAttribute("valvatia.BaseURLMapper");
        if (baseMapper == null) {
            return getDefaultURLMapper();
        }
        baseMapper.setRequest(request);
        return this.getWrappedURLMapper(baseMapper);
    }

    protected URLMapper getWrappedURLMapper(URLMapper coreMapper) {
        WrappedURLMapper mapper = new WrappedURLMapper(this, modelLinkData, this.getModelName()) {

            public URLMapper getURLMapper() {
                return coreMapper;
            }

        };
        return mapper;
    }

    /**
     * Returns the URL to the controller for an action.
     * 
     * (Part of WebApp interface)
     * 
     * @return action URL
     */
    public String getActionURL(String action) {
        URLMapper mapper = getURLMapper();
        return mapper.getURL(this.getModelName(), action);
    }

    /**
     * Returns the URL to the controller for a backchannel action.
     */
    public String getBackchannelActionURL(String action, boolean renderOuterPage) {
        return getBackchannelURLMapper(renderOuterPage).getURL(this.getModelName(), action);
    }

    /**
     * Returns a URL mapper for a backchannel action.
     * 
     * @param renderOuterPage If this is true, then the URL returned will cause the JSP for the current page to be
     *            invoked when the action is called; if false, then the URL will behave as per a standard
     *            InnerActionURLMapper, resulting in a fragment of page being written as the results of the request.
     */
    public URLMapper getBackchannelURLMapper(boolean renderOuterPage) {
        return getAjaxURLMapper(renderOuterPage, true);
    }

    public String getPartialPageRefreshURL(String action, boolean renderOuterPage) {
        return getPartialPageRefreshURLMapper(renderOuterPage).getURL(this.getModelName(), action);
    }

    public URLMapper getPartialPageRefreshURLMapper(boolean renderOuterPage) {
        return getAjaxURLMapper(renderOuterPage, false);
    }
    
    /**
     * Returns a URL mapper for a Partial Page Refresh action.
     * 
     * @param renderOuterPage If this is true, then the URL returned will cause the JSP for the current page to be
     *            invoked when the action is called; if false, then the URL will behave as per a standard
     *            InnerActionURLMapper, resulting in a fragment of page being written as the results of the request.
     * @param servletOnly True if we must force the URL to be a servlet URL and not override the URL as per the
     *            PPR feature
     */
    private URLMapper getAjaxURLMapper(boolean renderOuterPage, boolean servletOnly) {
        // Unless servletOnly is set or the configuration forces servlet URLs, a partial page
        // refresh URL mapper stored in the request takes precedence.
        URLMapper partialPageMapper = null;
        if (!servletOnly && !BSConfig.getPropertyBoolean("valvatia.PartialPageRefresh.useServlet", false)) {
            partialPageMapper = (URLMapper)request.getAttribute("valvatia.PartialPageRefreshURLMapper"); 
            boolean pprMapperRefreshes = null != request.getAttribute("valvatia.PPRMapperDoesRefresh");

            if (partialPageMapper != null) {
                if (pprMapperRefreshes) {
                    renderOuterPage = false;
                } else if (URLMappingUtils.getURLMapper(request) instanceof InnerActionURLMapper) {
                    renderOuterPage = true;
                }
            }
        }
        URLMapper standaloneMapper = partialPageMapper == null ? getServletURLMapper(servletOnly) : partialPageMapper;
        if (standaloneMapper instanceof StandaloneURLMapper) {
            ((StandaloneURLMapper)standaloneMapper).setKeepCurrentPage(true);
        }
        URLMapper mapper;
        if (renderOuterPage) {
            WebAppAccess outerModel = getOuterModel();
            String outerPage = outerModel != null ? outerModel.getCurrentPage() : null;
            // Note: use outer model here as the model in question, so that the outer page will be used for rendering.
            InnerActionURLMapper dispMapper 
              = new InnerActionURLMapper(this, PAGE_DISPATCHER_ACTION, outerModel, outerPage);
            standaloneMapper.setRequest(request);
            dispMapper.setPreviousURLMapper(standaloneMapper);
            mapper = dispMapper;
        } else {
            mapper = standaloneMapper;
        }
        mapper.setRequest(request);
        WrappedURLMapper wrapper = new WrappedURLMapper(this, modelLinkData, this.getModelName()) {
            public URLMapper getURLMapper() {
                return mapper;
            }
        };
        return wrapper;
    }
    
        private URLMapper getServletURLMapper(boolean dataRequest) {
            // Standalone case for portal
            boolean isPortal = request.getAttribute("valvatia.portlet.container.type") != null;
            boolean useStandaloneURLMapper =
                    BSConfig.getPropertyBoolean("valvatia.PartialPageRefresh.useStandaloneURLMapper", false);
            URLMapper mapper;
            if (!useStandaloneURLMapper && ((mapper = (URLMapper)request.getAttribute("valvatia.BackchannelURLMapper")) != null)) {
                return mapper;
            } else if (isPortal || dataRequest || useStandaloneURLMapper){
                return new StandaloneURLMapper();
            } else {
                return URLMappingUtils.getURLMapper(request);
            }
        }
    

    public SystemTrace addSystemTrace(int type, String name) {
        return systemTrace.append(type, name);
    }

    // Replaces the system trace and returns the previous one.
    public SystemTrace setSystemTrace(SystemTrace systemTrace) {
        SystemTrace oldSystemTrace = this.systemTrace;
        this.systemTrace = systemTrace;
        return oldSystemTrace;
    }

    public void checkTracing(String actionName) {
        if (tracingHelper == null || !tracingHelper.isActionTracingEnabled(actionName)) {
            return;
        }

        systemTrace.enableTracing();

        List messages = tracingHelper.getDebugTextMessages(actionName);
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                String itemValue = (String) this.callMethod((String) messages.get(i));
                systemTrace.addDebugText(itemValue);
            }
        }
        getHttpServletRequest().setAttribute("valvatia.actionTracingEnabled", "true");
    }


    /**
     * Processes an action. Processing automatically determines what type of action it is and handles it accordingly. If
     * it is an internal action, then it invokes the action. If it is a page is renders the page. If it is a linked
     * model, then it processes the action according to the appropriate linked model instance.
     * 
     * This is primarily used for inner actions. It uses the getActionType method to determine how to handle the action.
     * 
     * @param action the associated action in the model which has the style [keep_page:](modelID.)* actionName where
     *            modelID is the ID of a linked model, and actionName is specified by a PageDesigner flowlink or method
     *            action. The optional 'keep_page:' prefix indicates that the current page should be not be reset. This
     *            keeps the page that is currently being displayed, allowing for JavaScript actions which don't need to
     *            send a new page to be rendered.
     * 
     * @return Object the result of the action.
     * @throws UnknownActionException if the action is not found in the model or an associated linked model.
     */
    public Object processAction(String action, Object[] args) {
        Object retval = null;
        int actionType = getActionType(action);
        if (actionType != 4) {
            // Determine the outer model so it is stored for the request.
            getOuterModel();
        }
        if (handleRequestOverride(action)) {
            return null;
        }

        switch (actionType) {
        case -1:
            // unknown action
            throw new UnknownActionException(StringUtil.printf(Messages.getString("WebAppAccessImpl.1"), action)); //$NON-NLS-1$

        case 1:
            // page action
            processPage(action);
            break;

        case 2:
        case 3:
            // method actions
            retval = callMethod(action, args);
            break;

        case 4:
            // linked model action
            NameValuePair actionPair = WebAppActionBase.splitAction(action);
            String linkedModelName = actionPair.getName();
            String actionValue = (String) actionPair.getValue();
            WebAppAccess linkedWebAppAccess = getLinkedModelInstance(linkedModelName);
            // Cast to reach processAction with arguments.
            retval = ((WebAppAccessImpl) linkedWebAppAccess).processAction(actionValue, args);
            break;

        case 5:
            // builtin action
            if (action.startsWith(FIRE_EVENT_BUILTIN_PREFIX)) {
                // strip the 10 character prefix "fireEvent:" from the action
                retval = fireEvent(this.getWebApp(), action.substring(FIRE_EVENT_BUILTIN_PREFIX.length()));
            } else if (action.equals(WebAppAccessImpl.SHOW_CURRENT_PAGE_ACTION)) {
                if (request.getAttribute(WebAppAccessImpl.IS_CONTAINED_KEY) == null) {
                    request.setAttribute(WebAppAccessImpl.IS_CONTAINED_KEY, "true");
                }
                this.processAction(this.getCurrentPage());
            } else if (action.equals(PAGE_DISPATCHER_ACTION)) {
                JSPSupport.dispatch(this);
            } else if (action.startsWith(KEEP_CURRENT_PAGE_PREFIX)) {
                action = action.substring(KEEP_CURRENT_PAGE_PREFIX.length());
                String currentPage = this.getCurrentPage();
                // The Current Page should be re-set *before* calling processAction. Otherwise, flows 
                // inside the method calls that reset the current page will get the wrong current page 
                // when trying to re-draw themselves.
                this.setCurrentPage(currentPage);
                this.processAction(action);
            } else if (action.startsWith(REDIRECT_ACTION_PREFIX)) {
                int iFirstSeparator = action.indexOf(REDIRECT_ACTION_SEPARATOR);
                if (iFirstSeparator > 0) {
                    int iSecondSeparator = action.indexOf(REDIRECT_ACTION_SEPARATOR, iFirstSeparator+1);
                    if (iSecondSeparator > 0) {
                        String innerAction = action.substring(iFirstSeparator+1, iSecondSeparator);
                        String redirectURL = action.substring(iSecondSeparator + 1);
                        try {
                            if (StringUtil.isEmpty(redirectURL)) {
                                redirectURL = this.getActionURL(this.getCurrentPage());
                            } else {
                                redirectURL = URLDecoder.decode(redirectURL, "UTF-8"); //$NON-NLS-1$
                            }
                            int iAnchor = redirectURL.lastIndexOf('#');
                            if (iAnchor > 0) {
                                redirectURL = redirectURL.substring(0, iAnchor);
                            }
                            this.setRenderingMode(WebAppAccessImpl.SILENT_RENDERING_MODE);
                            this.processAction(innerAction);
                            response.sendRedirect(redirectURL);
                            break;
                        } catch (IOException e) {
                            throw new WebAppRuntimeException(e);
                        }
                    }
                }
                // malformed redirect action
                throw new UnknownActionException(StringUtil.printf(Messages.getString("WebAppAccessImpl.1"), action)); //$NON-NLS-1$
            } else {
                throw new UnknownActionException(StringUtil.printf(Messages.getString("WebAppAccessImpl.1"), action)); //$NON-NLS-1$
            }
            break;

        default:
            // should never get here
            throw new UnknownActionException(StringUtil.printf(Messages.getString("WebAppAccessImpl.2"), //$NON-NLS-1$ 
              Integer.toString(actionType), action));
        }
        return postProcessRequest(action, retval);
    }

    /**
     * Processes an action per the prior definition of processAction that takes a single parameter.
     */
    public Object processAction(String action) {
        return processAction(action, null);
    }

    public void setRequestInputs(RequestInputs inputs) {
        this.inputs = inputs;
    }

    /**
     * Returns the current navigation state handler.
     */
    private NavigationStateHandler getNavigationStateHandler() {
        NavigationStateHandler nsh = (NavigationStateHandler) request
                .getAttribute("valvatia.NavigationStateHandler");
        if (nsh == null) {
            nsh = new WebAppInstanceDataNSH();
            request.setAttribute("valvatia.NavigationStateHandler", nsh);
        }
        return nsh;
    }

    /**
     * Sets the current page that is being rendered if not previously set.
     * 
     * @param pageName the page to set.
     */
    public void setCurrentPage(String pageName) {

        // Construct the set of models that already had their current page
        // set. It is kept in the request scope so that it is shared across instances.
        Set done = (Set) request.getAttribute(CURRENT_PAGE_SET_KEY);
        if (done == null) {
            done = new HashSet();
            request.setAttribute(CURRENT_PAGE_SET_KEY, done);
        }

        // add this to the set of instances that shouldn't reset a page unless
        // the reset is allowed again.
        NavigationStateHandler nsh = getNavigationStateHandler();
        if (nsh.getCurrentPage(webAppInstanceData) == null || !done.contains(this)) {
            done.add(this);
            nsh.setCurrentPage(webAppInstanceData, pageName);
        }
    }

    /**
     * Returns the current page being rendered for this model instance
     * 
     * @return the current page.
     */
    public String getCurrentPage() {
        // Returns main if not set.
        NavigationStateHandler nsh = getNavigationStateHandler();
        String pg = nsh.getCurrentPage(webAppInstanceData);
        if (pg == null) {
            pg = "main"; //$NON-NLS-1$
        }
        return pg;
    }

    /**
     * Returns the instance data storage for use with models.
     * 
     * @return the instance data storage.
     */
    public WebAppData getWebAppData() {
        return WebAppRequestRunner.getInstanceDataStorage(request);
    }

    /**
     * Returns the profile data for an entry of a profile set.
     * 
     * @param profileSetName the profile set name
     * @param entryName the entry name
     * 
     * @return the data of the entry, or null if not found
     */
    public Object getProfileData(String profileSetName, String entryName) {
        String value = null;
        ProfileDataSet profileData = (ProfileDataSet) webAppInstanceData.getProfileData();
        String profileSetEntry = StringUtil.strcat(profileSetName, ":", entryName); //$NON-NLS-1$
        String name = profileData.getMappedEntryName(profileSetEntry);
        if (!profileSetEntry.equals(name)) {
            int index = name.indexOf(':');
            if (index == -1) {
                // no such entry in the profiles.
                String msg = StringUtil.printf(Messages.getString("WebAppAccessImpl.3"), //$NON-NLS-1$
                  name, "getProfileData"); //$NON-NLS-1$
                throw new ProfileException(msg);
            }
            profileSetName = name.substring(0, index);
            entryName = name.substring(index + 1);
        }
        Profile profile = profileData.getProfile(profileSetName);
        if (profile != null) {
            // If the profile is not current, not in preview and has no custom
            // values, refresh it from the profile cache.
            ProfileCache profileCache = ProfileCache.getProfileCache();
            if (!profileCache.isProfileInCache(profileSetName, profile) && 
                    !isProfileInPreview(profileSetName, profile.getName()) && 
                    !profileData.hasCustomValues(profileSetName)) {
                profile = profileCache.getProfile(profileSetName, profile.getName());
                profileData.updateProfile(profileSetName, profile);
            }
            ProfileValue profileValue = profile.getValue(entryName);
            if (profileValue != null) {
                value = profileValue.getData();
            }
        }
        return value;
    }

    /**
     * Clears the current page and then sets it, even if it was already set in this request.
     * 
     * (Part of WebAppAccess interface)
     * @see com.valvatia.webapp.WebAppAccess#resetCurrentPage(java.lang.String)
     */
    public void resetCurrentPage(String pageName) {
        NavigationStateHandler nsh = getNavigationStateHandler();
        nsh.setCurrentPage(webAppInstanceData, null);
        setCurrentPage(pageName);
    }

    public void allowCurrentPageReset() {
        Set done = (Set) request.getAttribute(CURRENT_PAGE_SET_KEY);
        if (done != null) {
            done.remove(this);
        }
    }

    /**
     * Sets the rendering mode associated with this access.
     * 
     * @param mode NORMAL_RENDERING_MODE to have normal rendering and SILENT_RENDERING_MODE to have page rendering
     *            suppressed.
     */
    public void setRenderingMode(String mode) {
        request.setAttribute(RENDERING_MODE_KEY, mode);
    }

    /**
     * Returns the current rendering mode for this access.
     * 
     * @return NORMAL_RENDERING_MODE to allow normal rendering or SILENT_RENDERING_MODE to suppress rendering for a page.
     */
    public String getRenderingMode() {
        Object mode = request.getAttribute(RENDERING_MODE_KEY);
        if (mode != null && SILENT_RENDERING_MODE.equals(mode)) {
            return SILENT_RENDERING_MODE;
        }

        // If no mode or the mode is not silent, then assume normal is desired.
        return NORMAL_RENDERING_MODE;
    }

    /**
     * Returns the outer model of the request, storing it in the request on first use.
     * 
     * @return the outer model info.
     */
    public WebAppAccess getOuterModel() {
        WebAppAccess outerModel = (WebAppAccess) request.getAttribute(OUTER_MODEL_KEY);
        if (outerModel == null) {
            outerModel = getContainingSingleton(this);
            request.setAttribute(OUTER_MODEL_KEY, outerModel);
        }
        return outerModel;
    }

    /**
     * Fire the specified event, in the current model. This can be used to fire an event from a model that is not an
     * actual action.
     * 
     * @param eventName name of event
     */
    public Object fireEvent(WebAppEventContainer eventContainer, String eventName) {
        return fireEventInternal(eventContainer, eventName, null);
    }

    /**
     * Fire the specified event with the indicated parameters in all model instances of the request.
     * 
     * (Part of WebApp interface)
     * 
     * @param eventName name of event
     * @param args argument list
     */
    public Object fireEvent(String eventName, Object[] args) {
        if (eventName.startsWith("System:")) {
            eventName = eventName.substring("System:".length());
        } else if (!eventName.startsWith(USER_DEFINED_EVENT_PREFIX)) {
            eventName = StringUtil.strcat(USER_DEFINED_EVENT_PREFIX, eventName);
        }

        Object rv = null;
        // Fire the event in every model instance of the request
        Iterator models = this.getModelInstances();
        while (models.hasNext()) {
            WebAppAccessImpl inner = (WebAppAccessImpl) models.next();
            WebAppEventContainer eventContainer = inner.getWebApp();
            rv = inner.fireEventInternal(eventContainer, eventName, args);
        }

        return rv;
    }

    /**
     * Fire the specified event in this model. Stops at the first listener returning Boolean.FALSE.
     * 
     * @param eventName name of event
     * @param args argument list
     */
    private Object fireEventInternal(WebAppEventContainer eventContainer, String eventName, Object[] args) {
        Object returnValue = null;
        for (Iterator events = eventContainer.getEventListeners(eventName); events.hasNext();) {
            String action = (String) events.next();
            if (action == null) {
                continue;
            }
            Object value = this.processAction(action, args);
            if (value == null) {
                continue;
            }
            returnValue = value;
            if ((value instanceof Boolean) && (!((Boolean) value).booleanValue())) {
                break;
            }
        }
        return returnValue;
    }

    /**
     * Fire the specified event, passing the specified arguments, from the current model (if target is "self"), 
     * the models holding the current model (if target is "parent"), all models (if target is EVENT_TARGET_ALL)
     * or the specified model (if target is a WebAppAccessImpl or collection of them).
     * 
     * (Part of WebApp interface)
     * 
     * @param target Object describing the target of the action.
     * @param eventName name of event
     * @param args argument list
     */
    public Object fireEvent(Object target, String eventName, Object[] args) {
        WebAppAccessImpl waa = null;
        
        // Guard against spurious calls
        if (eventName == null) {
            return null;
        } else if (target == EVENT_TARGET_ALL) {
            return fireEvent(eventName, args);
        }
        
        // Strip the system prefix if present, otherwise add the user prefix if necessary
        if (eventName.startsWith("System:")) {
            eventName = eventName.substring("System:".length());
        } else if (!eventName.startsWith(USER_DEFINED_EVENT_PREFIX)) {
            eventName = StringUtil.strcat(USER_DEFINED_EVENT_PREFIX, eventName);
        }

        // Turn recipient instructions to specific set of applicable models
        List targets = new ArrayList();
        if ("self".equals(target)) {
            targets.add(this);
        } else if ("parent".equals(target)) {
            // Find reference to each parent
            targets.addAll(getParents());
        } else if (target instanceof WebAppAccessImpl) {
            targets.add(target);
        } else if (target instanceof Collection) {
            targets.addAll((Collection)target);
        } else {  // If target isn't of any valid type then don't fire event
            return null;  
        }
        
        if (targets.size() == 0) {
            return null;
        }
        Iterator i = targets.iterator();
        Object rv = null;
        while (i.hasNext()) {
            waa = (WebAppAccessImpl)i.next();
            rv = waa.fireEventInternal(waa.getWebApp(), eventName, args);
        }
        
        return rv;
    }
    
    public WebAppAccess getParent() {
        Collection collectionOfParents = getParents();
        Iterator parents = collectionOfParents.iterator();
        if (parents.hasNext()) {
            return (WebAppAccess) parents.next();
        }
        return null;
    }
    
    public Collection getParents() {
        Set parents = new HashSet();
        Iterator models = this.getModelInstances();
        while (models.hasNext()) {
            WebAppAccessImpl parent = (WebAppAccessImpl)models.next(); 
            Iterator linkedModels = parent.webAppInstanceData.getLinkedModels().iterator();
            while (linkedModels.hasNext()) {
                LinkedModelImpl lm = (LinkedModelImpl)linkedModels.next();
                if (!(lm.isSingleton()) && (lm.getWebAppHandle()== null)){
                    continue;
                }
                // A lookup may fail if the link no longer exists; such links are skipped.
                try {
                    WebAppAccess inner = parent.getLinkedModelInstance(lm.getName());
                    if (inner == null || !inner.equals(this)) {
                        continue;
                    }
                    parents.add(parent);
                } catch (Exception e) {
                    continue;
                }
            }
        }
        return parents;
    }

    /**
     * Returns the xml associated with the running web apps.
     * 
     * (Part of WebApp interface)
     * 
     * @param getAll if true, then include all running web apps, otherwise only the models associated with this
     *            model.
     * @return the created XML object.
     */
    public IXml getXML(boolean getAll) {
        if (getAll) {
            return requestRunner.getXML();
        } else {
            return webAppInstanceData.getXML();
        }
    }

    /**
     * Returns a string describing the model.
     * 
     * @return the string
     */
    public String toString() {
        return webAppInstanceData.toString();
    }

    /**
     * Returns the action type for a logical action. The action name can be a linked model action, an internal action,
     * or a method action.
     * 
     * @param actionName logical action name
     * 
     * @return if not a model action associated with the current model instance, then it returns -1, otherwise valid type
     *         code
     * 
     * @see com.valvatia.webapp.engine.actions.WebAppActionBase
     */
    public int getActionType(String actionName) {

        // If this is not an internal action, then we need to find it.
        int actionType = webAppInstanceData.getWebApp().getActionType(actionName);
        if (actionType == -1) {
            // Make sure that the action is for a linked model, object, or
            // is a built in action.
            int index = actionName.indexOf('.');
            if (index != -1) {
                actionName = actionName.substring(0, index);
                LinkedModel linkedModel = this.getLinkedModel(actionName);
                if (linkedModel != null) {
                    // linked model action
                    return 4;
                } else {
                    // Linked models take precedence over method actions
                    // when they have the same name.
                    Variable variable = getVariables().getVariable(actionName);
                    if (variable != null) {
                        String className = variable.getObjectClassName();
                        if (className != null) {
                            // method action on a variable object
                            return 3;
                        }
                    }
                }
            }
            
            // Now check to see if this is in the list of builtin actions.
            if (actionName.startsWith(FIRE_EVENT_BUILTIN_PREFIX)) {
                return 5;
            } else if (actionName.equals(WebAppAccessImpl.SHOW_CURRENT_PAGE_ACTION)) {
                return 5;
            } else if (actionName.startsWith(KEEP_CURRENT_PAGE_PREFIX)) {
                return 5;
            } else if (actionName.startsWith(REDIRECT_ACTION_PREFIX)) {
                return 5;
            } else if (actionName.equals(PAGE_DISPATCHER_ACTION)) {
                return 5;
            }
        }
        return actionType;
    }

    public void callErrorHandler(Throwable ex) {
        if (TerminateProcessingException.isTerminationException(ex)) {
            throw new TerminateProcessingException();
        }

        WebApp webapp = getWebApp();

        final String errorName = "OnUnHandledError"; //$NON-NLS-1$
        Iterator listeners = webapp.getEventListeners(errorName);
        if (listeners.hasNext()) {
            if (ex instanceof InvocationTargetException) {
                ex = ((InvocationTargetException) ex).getTargetException();
            } else if (ex instanceof WrappedException) {
                ex = ((WrappedException) ex).getTargetException();
            }
            HttpServletRequest request = this.getHttpServletRequest();
            request.setAttribute("valvatia.errorhandler.Exception", ex);
            request.setAttribute("valvatia.errorhandler.ActionName", this.getModelName());
            fireEvent(webapp, errorName);
        } else {
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            } else {
                throw new WebAppRuntimeException(ex);
            }
        }
    }
    
    /**
     * Returns information about the user that is making requests for the current model context.
     */
    public UserInfo getUserInfo() {
        return UserInfoHandlerFactory.getUserInfo(request);
    }

    /**
     * Returns the model instances associated for the current request.
     * 
     * @return Iterator of WebAppAccessImpl instances.
     */
    public Iterator getModelInstances() {
        WebAppData webAppData = this.getWebAppData();
        Iterator i = webAppData.keys();
        Set models = new HashSet();

        // Portlet models of the request are skipped here and added from the portlet list below.
        List portlets = (List) this.getHttpServletRequest().getAttribute("valvatia.portlet.instance.list");
        while (i.hasNext()) {
            String key = (String) i.next();
            if (key.startsWith("valvatia.webApp.Instance.")) {
                WebAppInstanceData webAppInstanceData = (WebAppInstanceData) webAppData.get(key);
                if (webAppInstanceData != null && (portlets == null || !portlets.contains(webAppInstanceData))) {
                    WebAppAccessImpl webAppAccess = this.getWebAppAccess(webAppInstanceData);
                    models.add(webAppAccess);

                    // Add the non singleton linked models of this model
                    webAppAccess.addNonSingletonLinkedModels(models);
                }
            }
        }

        // Process for portlet models and add to the models for events
        if (portlets != null) {
            for (i = portlets.iterator(); i.hasNext();) {
                WebAppInstanceData webAppInstanceData = (WebAppInstanceData) i.next();
                if (webAppInstanceData != null) {
                    WebAppAccessImpl webAppAccess = this.getWebAppAccess(webAppInstanceData);
                    models.add(webAppAccess);

                    // Add the non singleton linked models of this model
                    webAppAccess.addNonSingletonLinkedModels(models);
                }
            }
        }

        return models.iterator();
    }

    private WebAppAccessImpl getWebAppAccess(WebAppInstanceData webAppInstanceData) {
        WebAppHandle webAppHandle = new WebAppHandleImpl(webAppInstanceData);
        String modelName = webAppInstanceData.getRegenSettings().getName();
        WebAppRequestRunner runner = new WebAppRequestRunner(requestRunner, webAppHandle, modelName, null, systemTrace,
                null, null);
        WebAppAccess webAppAccess = runner.getWebAppAccess();
        return (WebAppAccessImpl) webAppAccess;
    }

    private void addNonSingletonLinkedModels(Set models) {
        Iterator linkedModels = webAppInstanceData.getLinkedModels().iterator();
        while (linkedModels.hasNext()) {
            LinkedModelImpl lm = (LinkedModelImpl) linkedModels.next();
            boolean isSingleton = lm.isSingleton();
            if (!isSingleton && (lm.getWebAppHandle() != null)) {
                // A lookup may fail if the link no longer exists; such links are skipped.
                try {
                    WebAppAccess inner = this.getLinkedModelInstance(lm.getName());
                    if (inner == null || !models.add(inner)) {
                        continue;
                    }
                    ((WebAppAccessImpl) inner).addNonSingletonLinkedModels(models);
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }
    
    public Iterator getLinkedModels() {
        return this.webAppInstanceData.getLinkedModels().iterator();
    }
    
    public LinkedModels getLinkedModelItems() {
        return new LinkedModels(this.webAppInstanceData.getLinkedModels());
    }
    
    public DataServices getDataServiceItems() {
        return new DataServices(this);
    }

    public String getExplicitProfile() {
        return webAppInstanceData.getExplicitProfile();
    }
    
    public boolean isRequestContained() {
        return (request.getAttribute(IS_CONTAINED_KEY) != null) || getRenderingMode().equals(SILENT_RENDERING_MODE); 
    }
    
    private boolean isProfileInPreview(String profileSetName, String profileName) {
        // Look to see if the profile is in the preview profile sets of the request.
        if (request != null) {
            WebAppData webAppData = (WebAppData) this.getHttpServletRequest().getAttribute(WebAppData.REQUEST_PROPERTY);
            if (webAppData != null) {
                Map previewProfileSets = (Map) webAppData.get("valvatia.profiles.preview.map");
                if (previewProfileSets != null) {
                    ProfileSet profileSet = (ProfileSet) previewProfileSets.get(profileSetName);
                    if (profileSet != null) {
                        Profile profile = profileSet.getProfile(profileName);
                        if (profile != null) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public String getInstanceID() {
        return webAppInstanceData.getInstanceID();
    }
    
    public void setRequestAttribute(String key, Object value) {
        request.setAttribute(key, value);
    }
    
    public Object getRequestAttribute(String key) {
        return request.getAttribute(key);
    }

    public IXml getDataServiceParameterXml(String dataService, String operation, String parameter, String path) {
        String variableName = getDataServiceParameterVariable(dataService, operation, parameter);
        if (path == null) {
            return getVariables().getXml(variableName);
        } else {
            return getVariables().getXmlElement(variableName, path);
        }
    }

    public String getDataServiceParameterText(String dataService, String operation, String parameter, String path) {
        String variableName = getDataServiceParameterVariable(dataService, operation, parameter);
        if (path == null) {
            return getVariables().getString(variableName);
        } else {
            return getVariables().getXmlText(variableName, path);
        }
    }

    public void addRequestCompleteListener(RequestCompleteListener listener ) {
        // Register the listener in the request scoped listener list
        List listeners = (List) request.getAttribute("valvatia.requestCompleteListeners");
        if (listeners == null) {
            listeners = new ArrayList();
            request.setAttribute("valvatia.requestCompleteListeners", listeners);
        }
        listeners.add(listener);
    }

    private String getDataServiceParameterVariable(String dataService, String operation, String parameter ) {
        WebApp webApp = getWebApp();
        DataService ds = webApp.getDataService(dataService);
        if (ds == null) {
            throw new RuntimeException(StringUtil.printf(Messages.getString("WebAppAccessImpl.5"),  //$NON-NLS-1$
                    dataService));
        }
        ServiceOperation serviceOperation = ds.getOperation(operation);
        if (serviceOperation == null) {
            throw new RuntimeException(StringUtil.printf(Messages.getString("WebAppAccessImpl.6"),  //$NON-NLS-1$
                    operation));
        }
        ServiceParameter serviceParameter = serviceOperation.getParameter(parameter);
        if (serviceParameter == null) {
            throw new RuntimeException(StringUtil.printf(Messages.getString("WebAppAccessImpl.7"),  //$NON-NLS-1$
                    parameter));
        }
        return serviceParameter.getVariableName();
    }

    /**
     * Accesses the link data for this instance in order to determine if it is 
     * enclosed by a singleton and if so returns a WebAppAccess instance
     * for that singleton. If the model has no link data, the given
     * access is returned.
     * @param webAppAccess the access for the model that should be considered.
     * @return the access for the containing singleton, or the given access.
     */
    public static WebAppAccess getContainingSingleton(WebAppAccess webAppAccess) {
        ModelLinkData lmd = ((WebAppAccessImpl) webAppAccess).modelLinkData;
        if (lmd == null) {
            return webAppAccess;
        }
        return webAppAccess.getModelInstance(lmd.getModelName(), null, true);
    }
    
    /**
     * Checks to see if the request should be overridden for an action. If the
     * action has a RequestHandler property, the handler is asked to handle
     * the request; when it does, the page is marked as processed.
     */
    private boolean handleRequestOverride(String action) {
        WebAppObject actionObject = this.getWebApp().getAction(action);
        if (actionObject==null) return false;
        RequestHandler handler = (RequestHandler)actionObject.getProperty("valvatia.RequestHandler");
        if (handler==null) return false;        
        boolean handled = handler.handleRequest(this);
        if (handled) {
            request.setAttribute("valvatia.ProcessedPage", Boolean.TRUE);
        }
        return handled;
    }

    /**
     * Checks to see if the action should be processed using a PostRequestHandler,
     * which may replace the return value of the action.
     * @param action name of action which should be checked.
     * @param returnValue the return value of the action
     * @return overridden return value based on action
     */
    private Object postProcessRequest(String action, Object returnValue) {
        WebAppObject actionObject = this.getWebApp().getAction(action);
        if (actionObject==null) return returnValue;
        PostRequestHandler handler = (PostRequestHandler)actionObject.getProperty("valvatia.PostRequestHandler");
        if (handler==null) return returnValue;        
        return handler.postProcessRequest(this, returnValue);
    }

    /**
     * Cleanup when a request is complete.
     * 
     * (Part of WebAppAccess interface)
     */
    public void notifyRequestComplete() {
        if (request != null) {
            if (request.getAttribute(OUTER_MODEL_KEY) == this) {
                request.removeAttribute(OUTER_MODEL_KEY);
            }
        }

        // Cleanup member fields just in case other objects still
        // have references to the WebAppAccess instance.
        inputs = null;
        request = null;
        requestData = null;
        requestRunner = null;
        response = null;
        systemTrace = null;
        tracingHelper = null;
        modelLinkData = null;
        urlMapper = null;
    }

}

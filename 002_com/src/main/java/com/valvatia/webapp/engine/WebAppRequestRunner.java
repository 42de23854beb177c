package com.valvatia.webapp.engine;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.CachingGenerator;
import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.profiles.ProfileMapper;
import com.valvatia.services.base.ActionStatus;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemTrace;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ModelInstanceCreator;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.RequestCompleteListener;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppData;
import com.valvatia.webapp.WebAppHandle;
import com.valvatia.webapp.security.AuthorizationUtils;
import com.valvatia.webapp.structures.RegenSettingsImpl;
import com.valvatia.webapp.structures.VariableProcessorFactory;
import com.valvatia.webapp.structures.WebAppImpl;
import com.valvatia.webapp.util.DiagnosticTraceManager;
import com.valvatia.webapp.util.TracingHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A WebAppRequestRunner is used to run a request for a WebApp model. It finds
 * or creates the WebApp instance for the model and then runs actions, events
 * or methods defined in the model.
 */
public class WebAppRequestRunner implements ModelInstanceCreator {
  private static boolean simulateFailover = BSConfig.getPropertyBoolean("valvatia.webapp.simulateFailover");
  private static final String METHODS_NULLED_PROPERTY = "valvatia.MethodsGeneratorBase.MethodsNulled";
  /**
   * Defaults to true only when running on the server.
   */
  private static boolean releaseMethodBody = BSConfig.getPropertyBoolean("valvatia.webapp.releaseMethodBody",
      BSConfig.isRunningOnServer());
  private static final String SERVER_TYPE_PROPERTY_KEY = "valvatia.server.type";
  private static final String DEPLOYMENT = "deployment";
  /**
   * When the property is unset it defaults to "deployment", so deployment mode is on unless a
   * server type is set explicitly.
   */
  private static boolean deploymentMode = BSConfig.getProperty(SERVER_TYPE_PROPERTY_KEY, DEPLOYMENT).equals(DEPLOYMENT);

  private static final String STORAGE_HANDLER = "valvatia.webapp.webAppDataStorageHandler";

  /**
   * The default action executed.
   */
  public static final String DEFAULT_ACTION = "main";

  /**
   * Session key set only when previewing Web Applications inside of the
   * Designer. It is not allowed in deployment mode.
   */
  public static final String FROM_DESIGNER_SESSION_KEY = "valvatia.fromDesigner";

  /**
   * Used in the request to override the model instances returned by
   * getModelInstance(key). The attribute should be a Map, and the key should be
   * the modelName of one of the models in the request. If the Map contains a
   * WebAppInstance for that key, the WebAppInstance in the Map will be returned
   * when getModelInstance is called.
   */
  public static final String OVERRIDE_MODEL_INSTANCE_MAP_ATTR = "valvatia.overrideModelInstanceMap";

  public static final String REQUEST_COMPLETE_LISTENER_LIST = "valvatia.requestCompleteListeners";

  private static String WebAppDataClassName = BSConfig.getProperty(STORAGE_HANDLER,
      "com.valvatia.webapp.engine.SessionDataStorage");

  private HttpServletRequest request;
  private HttpServletResponse response;
  private RequestInputs inputs;
  private String profileName;
  private String modelName;
  private SystemTrace systemTrace;
  private WebAppAccessImpl webAppAccess;
  private ProfileDataManager profileDataManager;
  private List<String> instanceDataRemoveList = Collections.emptyList();

  /**
   * Request attribute set when tracing of all actions is enabled for the model.
   */
  public static final String ACTION_TRACING_ENABLED = "valvatia.actionTracingEnabled";

  /**
   * Request attribute set when logging of request parameters is enabled for the
   * model.
   */
  public static final String REQUEST_PARAMETER_TRACING_ENABLED = "valvatia.requestParamTracing";

  private boolean isContainedRequest = false;
  private static SourceModelManager modelManager = SourceModelManager.getManager();

  /**
   * Create a WebAppRequestRunner for a non-contained request.
   */
  WebAppRequestRunner(HttpServletRequest request, HttpServletResponse response, SystemTrace systemTrace, String modelName,
      String profileName, RequestInputs inputs, ModelLinkData modelLinkData, boolean isSingleton) {
    this(request, response, null, systemTrace, modelName, profileName, inputs, modelLinkData, null, isSingleton, false);
  }

  /**
   * Create a WebAppRequestRunner.
   * 
   * If the instance data is not found in the user session ( or any other
   * scoping mechanism provided by WebAppData) then the model is loaded, the
   * variables are initialized and the OnWebAppLoad event is fired.
   * 
   */
  WebAppRequestRunner(HttpServletRequest request, HttpServletResponse response, WebAppData webAppData,
      SystemTrace systemTrace, String modelName, String profileName, RequestInputs inputs, ModelLinkData modelLinkData,
      ProfileMapper profileMapper, boolean isSingleton, boolean isContained) {

    Object lock;

    // A thread of this type already serializes access, so a fresh, unshared lock object means no
    // waiting here.
    if (Thread.currentThread() instanceof SupportsConcurrentAccess) {
      // if the thread indicates that it is already guaranteeing thread
      // safeness,
      // then dont synchronize
      lock = new Object();
    } else {
      // Interning gives every request of one session the same String object, so they all
      // synchronize on one monitor and a singleton instance is created and stored only once per
      // session.
      lock = request.getSession(true).getId().intern();
    }

    synchronized (lock) {
      // synchronize on the session so that the instance is not created and
      // stored more than once
      boolean isNewInstance = false; // lets us know if the model is new into the
                                     // session

      this.request = request;
      this.response = response;
      this.inputs = inputs;
      this.isContainedRequest = isContained;

      modelName = SourceModelManager.cleanUpModelID(modelName);
      this.modelName = modelName;
      this.profileName = profileName;
      this.systemTrace = systemTrace;
      this.profileDataManager = new ProfileDataManager(request, this, profileMapper);

      WebApp webApp = null;
      WebAppInstanceData instanceData = null;

      // Non-singletons never look up stored data; each one always gets a new instance.
      if (isSingleton) {
        instanceData = getInstanceData();
      }

      // here is where we determine if we are doing a failover restore
      if (instanceData != null) {

        if (simulateFailover) {
          instanceData = simulateFailoverRestore(instanceData);
        }

        // A failed-over instance is regenerated only when failover is enabled for it. Otherwise it
        // is dropped, and a new instance is created below under the same key.
        if (instanceData.hasFailedOver() && instanceData.isEnableFailover()) {
          restoreWebAppInstance(instanceData, this.systemTrace);
        } else if (instanceData.hasFailedOver()) {
          instanceData = null;
        }

        if (instanceData != null) {
          webApp = instanceData.getWebApp();
          checkTracing(webApp, request);
        }
      }

      // The trace is switched to a model-load trace only while the instance is being built. It is
      // switched back after OnWebAppLoad has run.
      SystemTrace oldTrace = systemTrace;
      SystemTrace currentTrace = systemTrace;
      if (instanceData == null) {
        currentTrace = oldTrace.append(11, modelName);
        currentTrace.setModelName(modelName);
        this.systemTrace = currentTrace;

        // load the webapp.
        // This needs to be done inside the lock so that the same model is not
        // created many times.
        webApp = getWebApp();
        checkTracing(webApp, request);

        // A singleton is stored here, before its methods are generated. If method generation
        // throws, generateMethodsInstance removes it again.
        instanceData = createInstanceData(webApp, isSingleton);
        instanceData.setExplicitProfile(profileName);

        // generate the methods class.
        boolean fromDesigner = isFromDesigner();

        Object methods = generateMethodsInstance(webApp, currentTrace, fromDesigner);
        if (methods != null) {
          setMethodsInstance(instanceData, webApp, methods);
        }

        isNewInstance = true;
      }

      // Built only after the methods object is set, so OnWebAppLoad handlers can already call
      // model methods.
      webAppAccess = new WebAppAccessImpl(instanceData, this, inputs, request, response, currentTrace, modelLinkData);

      if (isNewInstance) {
        // OnWebAppLoad fires once per created instance, never for an instance found in storage or
        // restored after failover.
        webAppAccess.fireEvent(webApp, "OnWebAppLoad");

        currentTrace.endTrace();
        this.systemTrace = oldTrace;
        webAppAccess.setSystemTrace(oldTrace);
      }
    }
  }

  private boolean isFromDesigner() {
    String value = (String) request.getSession().getAttribute(FROM_DESIGNER_SESSION_KEY);
    boolean fromDesigner = "true".equals(value);
    // Designer preview is refused in deployment mode, so the method bodies can be released there.
    if (deploymentMode && fromDesigner) {
      throw new WebAppRuntimeException(Messages.getString("WebAppRequestRunner.0")); //$NON-NLS-1$
    }
    return fromDesigner;
  }

  /**
   * Creates a WebAppRequestRunner for a singleton, non-contained request.
   */
  WebAppRequestRunner(HttpServletRequest request, HttpServletResponse response, SystemTrace systemTrace, String modelName,
      String profileName, RequestInputs inputs) {
    this(request, response, systemTrace, modelName, profileName, inputs, null, true);
  }

  /**
   * Creates a WebAppRequestRunner for a contained model, using the request,
   * response and inputs of the controlling WebAppRequestRunner.
   * 
   * @param webAppRequestRunner
   *            The controlling WebAppRequestRunner which created this
   *            WebAppRequestRunner.
   * @param modelName
   *            The name of the model to run.
   */
  WebAppRequestRunner(WebAppRequestRunner webAppRequestRunner, WebAppData webAppData,
      String modelName, String profileName, SystemTrace systemTrace,
      ModelLinkData modelLinkData, ProfileMapper profileMapper, boolean isSingleton) {

    this(webAppRequestRunner.request, webAppRequestRunner.response, webAppData, systemTrace, modelName, profileName,
        webAppRequestRunner.inputs, modelLinkData, profileMapper, isSingleton, true);

  }

  /**
   * This constructor takes no session lock and does no storage lookup. It uses the instance data
   * held by the handle. It restores a failed-over instance without checking isEnableFailover.
   */
  WebAppRequestRunner(WebAppRequestRunner webAppRequestRunner, WebAppHandle webAppHandle, String modelName,
      String profileName, SystemTrace systemTrace, ModelLinkData modelLinkData, ProfileMapper profileMapper) {
    this.request = webAppRequestRunner.request;
    this.response = webAppRequestRunner.response;

    modelName = SourceModelManager.cleanUpModelID(modelName);
    this.modelName = modelName;
    this.profileName = profileName;
    this.systemTrace = systemTrace;
    this.profileDataManager = new ProfileDataManager(request, this, profileMapper);
    this.isContainedRequest = true;

    this.inputs = webAppRequestRunner.inputs;

    WebAppInstanceData instanceData = webAppHandle.getInstanceData();

    WebApp webApp = null;

    // here is where we determine if we are doing a failover restore
    if (simulateFailover) {
      instanceData = simulateFailoverRestore(instanceData);
    }

    if (instanceData.hasFailedOver()) {
      restoreWebAppInstance(instanceData, this.systemTrace);
    }
    webApp = instanceData.getWebApp();
    checkTracing(webApp, request);

    webAppAccess = new WebAppAccessImpl(instanceData, this, inputs, request, response, systemTrace, modelLinkData);

  }

  /**
   * Process the onRequestBegin event for the WebApp Model. Then, run the
   * specified action. Return the results of the processAction() call.
   * 
   */
  Object doRequest(String action) {
    // A null or empty action runs DEFAULT_ACTION, "main".
    if (action == null || action.length() == 0) {
      action = DEFAULT_ACTION;
    }

    WebApp webApp = webAppAccess.getWebApp();
    String containedProperty = (String) webApp.getProperty("Contained");

    // Authorization is checked before the instance lock is taken, so a refused request never holds
    // the lock.
    AuthorizationUtils.checkContainedAuthorization(request, modelName, containedProperty, isContainedRequest);

    webAppAccess.setSystemTrace(systemTrace);

    Object retval = null;

    (webAppAccess).obtainLock();
    try {
      VariableProcessorFactory.processRequestBegin(webAppAccess);

      // The action runs only if OnRequest does not return Boolean false.
      boolean continueRequest = processOnRequestEvent();

      if (continueRequest) {
        retval = webAppAccess.processAction(action);
      }
    } catch (Exception ex) {
      webAppAccess.callErrorHandler(ex);
    } finally {
      // OnRequestComplete and its listeners run before queued instances are removed, so they can
      // still reach those instances. The lock is released last.
      processOnRequestCompleteEvent();

      cleanupInstanceData();
      VariableProcessorFactory.processRequestComplete(webAppAccess, request);
      if (simulateFailover)
        simulateFailoverPersist();
      (webAppAccess).releaseLock();
    }
    return retval;
  }

  Object fireEvent(Object target, String eventName, Object[] args) {
    // No event is fired for a null or empty name. OnRequestComplete does not run in that case
    // either.
    if (eventName == null || eventName.length() == 0) {
      return null;
    }

    webAppAccess.setSystemTrace(systemTrace);
    Object retval = null;

    (webAppAccess).obtainLock();
    try {

      retval = webAppAccess.fireEvent(target, eventName, args);
    } catch (Exception ex) {
      webAppAccess.callErrorHandler(ex);
    } finally {
      processOnRequestCompleteEvent();
      cleanupInstanceData();
      if (simulateFailover)
        simulateFailoverPersist();
      (webAppAccess).releaseLock();
    }
    return retval;
  }

  /**
   * This is the getModelInstance interface provided by the ModelInstanceCreator
   * interface.
   * 
   */
  @Override
  public WebAppAccess getModelInstance(String modelName, String profile, boolean singleton) {
    // A null WebAppData and true for isContained make this a contained runner that shares this
    // runner's request, response and inputs.
    WebAppRequestRunner runner = new WebAppRequestRunner(this, null, modelName, profile, systemTrace, null, null,
        singleton);
    WebAppAccess webAppAccess = runner.getWebAppAccess();

    // If this instance is the one registered as the outer model, clear that
    // registration from the request.
    if (request != null
        && request.getAttribute("valvatia.webapp.engine.WebAppAccessImpl.OUTER_MODEL_KEY") == webAppAccess) {
      request.removeAttribute("valvatia.webapp.engine.WebAppAccessImpl.OUTER_MODEL_KEY");
    }

    return webAppAccess;
  }

  Object callMethod(String name, Object[] args) {

    WebApp webApp = webAppAccess.getWebApp();
    String containedProperty = (String) webApp.getProperty("Contained");

    AuthorizationUtils.checkContainedAuthorization(request, modelName, containedProperty, isContainedRequest);

    webAppAccess.setSystemTrace(systemTrace);

    Object retval = null;

    try {
      boolean continueRequest = true;
      continueRequest = processOnRequestEvent();

      if (continueRequest) {
        retval = webAppAccess.callMethod(name, args);
      }
    } catch (Exception ex) {
      webAppAccess.callErrorHandler(ex);
    } finally {
      processOnRequestCompleteEvent();
      cleanupInstanceData();
    }
    return retval;
  }

  public WebAppAccess getWebAppAccess() {
    return webAppAccess;
  }

  /**
   * get a model instance that is already in the session, if any. Do not create
   * an instance if there is none in the session.
   * 
   */
  protected WebAppInstanceData getInstanceData() {
    WebAppInstanceData webAppInstanceData = null;

    // Lets us determine which Data storage is being used, Application or
    // Session
    WebAppData webAppData = getInstanceDataStorage();

    Map instanceOverrides = (Map) request.getAttribute(OVERRIDE_MODEL_INSTANCE_MAP_ATTR);
    if (instanceOverrides != null) {
      // An override applies only when its WebApp reports the same model name as the key. Otherwise
      // normal storage is used.
      WebAppInstanceData overrideInstance = (WebAppInstanceData) instanceOverrides.get(modelName);
      if (overrideInstance != null) {
        // check to see if the model to reuse matches the requested model name
        String overrideModel = null;
        if (overrideInstance.getWebApp() != null) {
          overrideModel = overrideInstance.getWebApp().getModelName();
        }
        if (overrideModel != null && overrideModel.equals(modelName)) {
          webAppInstanceData = overrideInstance;
        }
      }
    }

    if (webAppInstanceData == null) {
      webAppInstanceData = (WebAppInstanceData) webAppData.get("valvatia.webApp.Instance." + modelName);
    }

    // only compare on explicitly set profiles (not temporary processing profiles)
    if (webAppInstanceData != null) {
      String profiles = webAppInstanceData.getExplicitProfile();
      // A null requested profile accepts the stored instance whatever its profile. A different
      // profile discards it, so the caller creates and stores a new one under the same key.
      if (profileName != null && !profileName.equals(profiles)) {
        webAppInstanceData = null;
      }
    }

    return webAppInstanceData;
  }

  /**
   * create a WebAppInstanceData for the current model. The instance is stored
   * in the instance data storage when it is a singleton.
   * 
   */
  protected WebAppInstanceData createInstanceData(WebApp webApp, boolean isSingleton) {
    WebAppInstanceData webAppInstanceData = null;

    // Read on every call. Unless failover is disabled, the externalizable form is used so the
    // instance can be serialized and later restored.
    boolean disableFailover = BSConfig.getPropertyBoolean("valvatia.failover.disable");

    RegenSettings regenSettings = new RegenSettingsImpl(webApp.getModelName(), profileDataManager.getProfileData(), null);

    if (disableFailover)
      webAppInstanceData = new WebAppInstanceData(webApp, regenSettings);
    else
      webAppInstanceData = new WebAppInstanceDataExternalizable(webApp, regenSettings);

    if (isSingleton) {
      // Only singletons are stored. The key is "valvatia.webApp.Instance." plus the cleaned model
      // name, for example "valvatia.webApp.Instance.a/b".
      getInstanceDataStorage().put("valvatia.webApp.Instance." + modelName, webAppInstanceData);
    }
    ServerStats.logEvent(ServerStats.STAT_WebAppsInstantiated);

    return webAppInstanceData;
  }

  /**
   * remove a web app instance from the instances stored for the session
   */
  public void removeInstanceData(String modelName) {
    modelName = SourceModelManager.cleanUpModelID(modelName);
    // A name that cleans up to null leaves storage unchanged.
    if(modelName != null){
      getInstanceDataStorage().remove("valvatia.webApp.Instance." + modelName);
    }
  }

  /**
   * Remove the instance data of the models queued for removal during this
   * request.
   */
  private void cleanupInstanceData() {

    // Failures are only logged, so the rest of the request's finally block still runs.
    try {
      WebAppData storage = getInstanceDataStorage();
      List<WebAppInstanceData> globalList = (List) request.getAttribute("valvatia.portlet.instance.list");

      Iterator<String> i = instanceDataRemoveList.iterator();
      while (i.hasNext()) {
        String modelHandle = i.next();
        String key = StringUtil.strcat("valvatia.webApp.Instance.", modelHandle);
        Object instanceData = storage.get(key);

        if (instanceData != null) {
          storage.remove(key);
          if (globalList != null) {
            // The same instance object is also removed from the per-request portlet list, if that
            // list exists.
            globalList.remove(instanceData);
          }
        }
      }
    } catch (Throwable thr) {
      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER,
          thr);
    }
  }

  public IXml getXML() {
    WebAppData storage = getInstanceDataStorage();
    Iterator i = storage.keys();
    IXml xml = XmlUtil.create("SessionModels");
    
    //add user name as the owner of all models in session datastorage
    Principal principal = request.getUserPrincipal();
    if (principal != null) {
      xml.setAttribute("user", principal.getName());
    }
    
    while (i.hasNext()) {
      String modelHandle = (String) i.next();
      // Every key with this prefix is expected to map to a WebAppInstanceData.
      if (modelHandle.startsWith("valvatia.webApp.Instance.")) {
        WebAppInstanceData webAppInstanceData = (WebAppInstanceData) storage.get(modelHandle);
        IXml child = webAppInstanceData.getXML();
        xml.addChildElement(child);
      }
    }
    return xml;
  }

  /**
   * Queue a model handle whose instance data is removed at the end of the
   * request.
   */
  void addToInstanceDataRemoveList(String modelHandle) {
    if (modelHandle != null) {
      // The initial shared empty list cannot be modified, so it is replaced with a private list on
      // the first add. Duplicate handles are kept; the second removal finds nothing and does
      // nothing.
      if (instanceDataRemoveList.size() == 0) {
        instanceDataRemoveList = new ArrayList<String>(8);
      }
      instanceDataRemoveList.add(modelHandle);
    }
  }

  /**
   * Get the GenContainer for the specified modelName and profileData.
   * 
   * @param modelName
   *            The name of the model to run.
   * @param profileName
   *            The profile data used to generate the Web Application model.
   */
  public static GenContainer getGenContainer(String modelName, String profileName, HttpServletRequest request) {
    ProfileDataManager profileDataManager = new ProfileDataManager(request, null);
    return getGenContainer(modelName, profileName, profileDataManager);
  }

  public static GenContainer getGenContainer(String modelName, String profileName,
      ProfileDataManager profileDataManager) {

    modelName = SourceModelManager.cleanUpModelID(modelName);

    SystemTrace systemTrace = new ActionStatus("", 0);

    // get the model
    SourceModel sourceModel = null;
    if (modelManager.modelExists(modelName)) {
      sourceModel = modelManager.load(modelName);
    } else {
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppRequestRunner.1"), modelName)); //$NON-NLS-1$
    }

    return getGenContainer(sourceModel, profileName, systemTrace, profileDataManager);
  }

  /**
   * Get the WebApp structure for the specified modelName and profileData.
   * 
   * @param modelName
   *            The name of the model to run.
   * @param profileName
   *            The profile data used to generate the Web Application model.
   */
  public static WebApp getWebApp(String modelName, String profileName, HttpServletRequest request) {
    ProfileDataManager profileDataManager = new ProfileDataManager(request, null);
    return getWebApp(modelName, profileName, profileDataManager);
  }

  public static WebApp getWebApp(String modelName, String profileName,
      ProfileDataManager profileDataManager) {

    SystemTrace systemTrace = new ActionStatus("", 0);
    // Public callers are authorized as if the request were contained.
    return getWebApp(modelName, profileName, systemTrace, profileDataManager, true);
  }

  /**
   * Generate the WebApp structure for the model and profile of this runner.
   */
  protected WebApp getWebApp() {
    return getWebApp(modelName, profileName, systemTrace, profileDataManager, this.isContainedRequest);
  }

  // This one does the work and is used by the two calls above
  private static WebApp getWebApp(String modelName, String profileName, SystemTrace systemTrace,
      ProfileDataManager profileDataManager, boolean isContainedRequest) {

    modelName = SourceModelManager.cleanUpModelID(modelName);

    // Spaces are rejected after cleanup, so "my model" fails before any load.
    if (modelName.indexOf(' ') != -1) {
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppRequestRunner.2"), modelName)); //$NON-NLS-1$
    }

    // get the model
    SourceModel sourceModel = null;
    if (modelManager.modelExists(modelName)) {
      sourceModel = modelManager.load(modelName);
    } else {
      throw new ModelNotFoundException(StringUtil.printf(Messages.getString("WebAppRequestRunner.1"), modelName)); //$NON-NLS-1$
    }

    String containedProperty = sourceModel.isContained() ? "true" : "false";

    // check for authorization, a runtimeexception is thrown if the check fails
    String[] roles = null;
    // When the model lists no roles, a null role array is passed.
    List list = sourceModel.getRoles();
    if (list != null) {
      roles = new String[list.size()];
      roles = (String[]) list.toArray(roles);
    }
    AuthorizationUtils.checkAuthorization(profileDataManager.getHttpServletRequest(), modelName, containedProperty, roles,
        isContainedRequest);

    // generate the model content
    GenContainer genContainer = getGenContainer(sourceModel, profileName, systemTrace, profileDataManager);

    // Get the WebApp object from the generated container
    GenElement element = genContainer.findSingleElement("WebApp");
    if (element != null) {
      WebAppImpl webApp = (WebAppImpl) element.getDomainObject();

      long lastModified = sourceModel.getLastModified();
      webApp.setLastModified(lastModified);
      webApp.setExecutionMode();

      if (sourceModel.getEnableFailover()) {
        // Stored as the string "true".
        webApp.putProperty("valvatia.EnableFailover", new Boolean(true).toString());
      }

      return webApp;
    }

    throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppRequestRunner.4"), modelName)); //$NON-NLS-1$
  }

  /**
   * Generate the model content with a new CachingGenerator.
   * 
   */
  private static GenContainer getGenContainer(SourceModel sourceModel, String profileName,
      SystemTrace systemTrace, ProfileDataManager profileDataManager) {

    // generate the model content
    CachingGenerator generator = new CachingGenerator();
    return generator.generate(sourceModel, profileName, systemTrace, profileDataManager);
  }

  /**
   * Regenerate the WebApp object from the regen settings of a failed over
   * instance.
   */
  protected WebApp restoreWebApp(SystemTrace systemTrace, RegenSettings regenSettings) {

    // get the model
    SourceModel sourceModel = null;
    if (modelManager.modelExists(modelName)) {
      sourceModel = modelManager.load(modelName);
    } else {
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppRequestRunner.1"), modelName)); //$NON-NLS-1$
    }

    // generate the model content from the stored profile data
    CachingGenerator generator = new CachingGenerator();
    // Regenerated from the profile data saved in the regen settings, not from a profile name, so
    // the restored WebApp matches what was serialized.
    GenContainer genContainer = generator.generate(sourceModel, regenSettings.getProfileData(), systemTrace,
        profileDataManager);

    // Get the WebApp object from the generated container
    GenElement element = genContainer.findSingleElement("WebApp");
    if (element != null) {
      WebAppImpl webApp = (WebAppImpl) element.getDomainObject();

      long lastModified = sourceModel.getLastModified();
      webApp.setLastModified(lastModified);

      return webApp;
    }

    throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppRequestRunner.4"), modelName)); //$NON-NLS-1$
  }

  /**
   * Get the WebAppData for this request. This will get the storage scheme
   * specified in the configuration file.
   * 
   */
  protected static WebAppData getInstanceDataStorage(HttpServletRequest request) {

    // One storage object is created per request and cached on it, so later calls in the same
    // request share it. The class comes from configuration and defaults to SessionDataStorage.
    WebAppData instanceDataStorage = (WebAppData) request.getAttribute(WebAppData.REQUEST_PROPERTY);

    if (instanceDataStorage == null) {
      instanceDataStorage = (WebAppData) ExemplarManager.getClassInstance(WebAppDataClassName);
      instanceDataStorage.init(request);

      // set the instanceDataStorage to the request
      request.setAttribute(WebAppData.REQUEST_PROPERTY, instanceDataStorage);
    }

    return instanceDataStorage;
  }

  protected WebAppData getInstanceDataStorage() {
    return getInstanceDataStorage(request);
  }

  /**
   * Generate the instance of the methods class for a WebApp model.
   * 
   * @param webApp
   *            The webApp for which to create the methods instance.
   * @param systemTrace
   *            The systemTrace used to record information and report errors.
   * @return The instance of the methods object for the WebApp model.
   */
  protected Object generateMethodsInstance(WebApp webApp, SystemTrace systemTrace, boolean fromDesigner) {
    Object methodClass = null;

    // we cache the instance so that every instance of the webapp can re-use it
    // instead of having to recompile it
    IExemplar exemplar = (IExemplar) webApp.getProperty("valvatia.MethodClassInstance");

    boolean methodsCannotBeRebuilt = webApp.getProperty(METHODS_NULLED_PROPERTY) != null;

    // A cached exemplar is reused except in Designer preview, which rebuilds so edited methods
    // take effect. It is still reused there if the bodies were released, since the methods can no
    // longer be rebuilt.
    if (exemplar != null && (!fromDesigner || methodsCannotBeRebuilt)) {
      // return the exemplar instance!
      methodClass = exemplar.newInstance();
    } else {
      // if this is the first one, we must synchronize
      synchronized (webApp) {
        // Checked again under the WebApp monitor, so concurrent first requests compile the class
        // only once.
        exemplar = (IExemplar) webApp.getProperty("valvatia.MethodClassInstance");
        if (exemplar != null && (!fromDesigner || methodsCannotBeRebuilt)) {
          // return the exemplar instance!
          methodClass = exemplar.newInstance();
        } else {
          // No exemplar is cached and the bodies are gone, so the methods can no longer be
          // generated.
          if (methodsCannotBeRebuilt) {
            String message = StringUtil.printf(Messages.getString("WebAppRequestRunner.5"),
                webApp.getUniqueKey(), webApp.getModelName());
            throw new MethodGeneratorException(message);
          }

          String cleanedModelName = webApp.getModelName();
          cleanedModelName = SourceModelManager.cleanUpModelID(cleanedModelName);

          try {
            systemTrace = systemTrace.append(10, "Methods Class");
            systemTrace.setModelName(cleanedModelName);

            WebAppMethodsGenerator methodsGenerator = new JavaMethodsGenerator();
            methodsGenerator.init(webApp);
            // When no methods class is needed, null is returned and nothing is cached, so the
            // check repeats on every new instance.
            if (methodsGenerator.needMethodsClass()) {
              String source = methodsGenerator.generateSource();
  
              methodsGenerator.writeSource(source, false);
              methodsGenerator.compile(false);
              methodClass = methodsGenerator.instantiate();
              webApp.putProperty("valvatia.MethodClassInstance", methodClass);
  
              // Once compiled, the method bodies are released unless running
              // from the Designer; the methods can then no longer be rebuilt.
              if (releaseMethodBody && !fromDesigner) {
                // Done only after the exemplar is cached, because the bodies cannot be regenerated
                // afterwards.
                releaseMethodBodies(webApp);
                webApp.putProperty(METHODS_NULLED_PROPERTY, Boolean.TRUE);
              }
            }
          } catch (MethodGeneratorException ex) {
            // The instance stored earlier under this model name is removed, so a failed compile
            // does not leave an instance without methods in storage.
            removeInstanceData(cleanedModelName);
            throw ex;
          } finally {
            systemTrace.endTrace();
          }
        }
        }
    }

    return methodClass;
  }

  private void releaseMethodBodies(WebApp webApp) {
    // The method classes are compiled, so the method bodies are set to null.
    Iterator methodsIterator = webApp.getMethods();
    while (methodsIterator.hasNext()) {
      Method method = (Method) methodsIterator.next();
      method.setBody(null);
    }
  }

  protected void setMethodsInstance(WebAppInstanceData instanceData, WebApp webApp, Object methods) {
    instanceData.getVariables().setObject("valvatia.method.class", methods);

    // set the methods instance into the variable this model extends
    // this is used to allow the generated methods instance to be base class of
    // another generated methods.
    Iterator variables = webApp.getVariables();
    while (variables.hasNext()) {
      Variable variable = (Variable) variables.next();

      String objectClassName = variable.getObjectClassName();
      if (objectClassName == null || objectClassName.length() <= 0) {
        continue;
      }

      // Only the first variable that has a class name and is marked methodBaseClass="true"
      // receives the methods object.
      String makeLocal = (String) variable.getProperty("methodBaseClass");
      if ("true".equals(makeLocal)) {
        instanceData.getVariables().setObject(variable.getName(), methods);
        break;
      }
    }
  }

  /**
   * Restore a failed over instance: regenerate the WebApp object, rebuild the
   * instance data and regenerate the methods.
   */
  protected void restoreWebAppInstance(WebAppInstanceData instanceData, SystemTrace systemTrace) {

    ServerStats.logEvent(ServerStats.STAT_RestoredSessions);

    WebApp webApp = restoreWebApp(systemTrace, instanceData.getRegenSettings());

    // rebuild non-serializable items
    instanceData.restoreFromFailover(webApp);

    // Passing false for fromDesigner lets a cached exemplar be reused.
    Object methods = generateMethodsInstance(webApp, systemTrace, false);

    if (methods != null) {
      setMethodsInstance(instanceData, webApp, methods);
    }
  }

  public void setRequestInputs(RequestInputs inputs) {
    webAppAccess.setRequestInputs(inputs);
  }

  /**
   * Process the OnRequest event.
   * 
   * returns true if continuing the web app request - dependent on the event
   * handler returning a true as boolean
   * 
   */
  private boolean processOnRequestEvent() {
    boolean continueRequest = true;

    WebApp webApp = webAppAccess.getWebApp();

    // -- process the onRequest event
    Object retval = webAppAccess.fireEvent(webApp, "OnRequest");
    // Only a Boolean false stops the request. Null or any other value continues it.
    if (retval != null && retval instanceof Boolean) {
      continueRequest = ((Boolean) retval).booleanValue();
    }

    return continueRequest;
  }

  private void processOnRequestCompleteEvent() {
    WebApp webApp = webAppAccess.getWebApp();

    // -- process the onRequestComplete event
    webAppAccess.fireEvent(webApp, "OnRequestComplete");

    DiagnosticTraceManager.getInstance().requestComplete(webAppAccess);
    List listeners = (List) request.getAttribute(REQUEST_COMPLETE_LISTENER_LIST);
    if (listeners != null) {
      Iterator i = listeners.iterator();
      while (i.hasNext()) {
        RequestCompleteListener listener = (RequestCompleteListener) i.next();

        // Each listener's failure is logged, so the remaining listeners are still notified.
        try {
          listener.notifyRequestComplete();
        } catch (Throwable thr) {
          LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER,
              thr);
        }
      }
    }
  }

  private void simulateFailoverPersist() {
    try {
      WebAppData webAppData = getInstanceDataStorage();
      Iterator names = webAppData.keys();
      while (names.hasNext()) {
        String name = (String) names.next();
        if (name.startsWith("valvatia.webApp.Instance.")) {
          WebAppInstanceData instanceData = (WebAppInstanceData) webAppData.get(name);

          // Every stored instance is written to <homedir>/failover/<uniqueKey>.ser, for example
          // failover/abc.ser for the key "abc".
          String fileName = BSConfig.getHomedir() + File.separator + "failover" + File.separator
              + instanceData.getRegenSettings().getUniqueKey() + ".ser";
          writeObject(fileName, instanceData);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void writeObject(String fileName, Object object) throws FileNotFoundException, IOException {
    if (object != null) {
      File file = new File(fileName);
      File parent = file.getParentFile();
      // Missing parent directories are created first so the stream can be opened.
      if (!parent.exists()) {
        parent.mkdirs();
      }

      FileOutputStream out = null;
      try {
        out = new FileOutputStream(fileName);
        // Write out the object
        ObjectOutputStream s = new ObjectOutputStream(out);
        s.writeObject(object);
        s.flush();
      } finally {
        if (out != null) {
          out.close();
        }
      }
    }
  }

  private WebAppInstanceData simulateFailoverRestore(WebAppInstanceData instanceData) {
    try {
      String modelName = instanceData.getRegenSettings().getName();

      String fileName = BSConfig.getHomedir() + File.separator + "failover" + File.separator
          + instanceData.getRegenSettings().getUniqueKey() + ".ser";
      Object object = readObject(fileName);
      if (object != null) {
        // The deserialized copy replaces the stored instance under its model name. On any error
        // the stack trace is printed and the original instance is returned.
        instanceData = (WebAppInstanceData) object;
        getInstanceDataStorage().put("valvatia.webApp.Instance." + modelName, instanceData);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return instanceData;

  }

  private Object readObject(String fileName) throws FileNotFoundException, IOException, ClassNotFoundException {
    Object object = null;

    File file = new File(fileName);
    // A missing file gives null, and the caller keeps the instance it had.
    if (file.exists()) {
      FileInputStream in = null;
      try {
        in = new FileInputStream(fileName);
        ObjectInputStream inputStream = new ObjectInputStream(in);
        object = inputStream.readObject();
        in.close();
      } finally {
        if (in != null) {
          in.close();
        }
      }
    }

    return object;
  }

  private void checkTracing(WebApp webApp, HttpServletRequest request) {
    TracingHelper helper = TracingHelper.getInstance(webApp, true);
    // These attributes are only ever set to "true", never cleared, so one traced model in a
    // request leaves tracing on for the rest of it.
    if (helper.getIsAllActionsEnabled()) {
      request.setAttribute(ACTION_TRACING_ENABLED, "true");
    }
    if (helper.isLogRequestParametersEnabled()) {
      request.setAttribute(REQUEST_PARAMETER_TRACING_ENABLED, "true");
    }
  }

  protected ActionStatus getActionStatus() {
    // Throws ClassCastException if the trace is not an ActionStatus.
    return (ActionStatus) systemTrace;
  }
}

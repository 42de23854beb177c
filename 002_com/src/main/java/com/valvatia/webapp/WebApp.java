package com.valvatia.webapp;

import com.valvatia.generation.BuilderCall;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * A Web Application Definition
 */
public interface WebApp extends WebAppEventContainer
{
    /**
     * Gets the model name (same as app name)
     */
    String getModelName();

    /**
     * Adds a new method
     */
    Method addMethod(String name);

    /**
     * Gets an existing method
     */
    Method getMethod(String methodName);

    /**
     * Gets an iterator of all the methods
     */
    Iterator getMethods();

    /**
     * Adds a new action list
     */
    ActionList addActionList(String name);
    
    ActionListAction addMethodCall(String name, String methodName);

    /**
     * Gets an existing action list
     */
    ActionList getActionList(String name);

    /**
     * Gets an iterator of all the action lists
     */
    Iterator getActionLists();

    /**
     * Adds a new page
     */
    Page addPage(String name);

    /**
     * Gets an existing page
     */
    Page getPage(String name);

    /**
     * Gets an iterator of all pages
     */
    Iterator getPages();

    /**
     * Gets a webAppObj -- either a page or an action list
     */
    WebAppObject getAction(String name);
    /**
     * Results of getActionType(name). UNKNOWN_ACTION (-1) is returned when the name matches no
     * action.
     */
    final int PAGE_ACTION = 1;
    final int METHOD_ACTION = 2;
    final int LJO_METHOD_ACTION = 3;
    final int LINKED_MODEL_ACTION = 4;
    final int BUILTIN_ACTION = 5;
    final int UNKNOWN_ACTION = -1;
    
    /**
     * Adds a new variable
     */
    Variable addVariable(String name, String type);

    /**
     * Adds a new variable that is a linked object
     */
    Variable addLinkedObjectVariable(String name, String className);

    /**
     * Gets an existing variable
     */
    Variable getVariable(String name);

    /**
     * Gets all variables of this webapp
     */
    Iterator getVariables();

    /**
     * Gets an existing schema
     */
    Schema getSchema(String name);

    /**
     * Adds a new schema
     */
    Schema addSchema(String name, URL url);

    /** Adds a new schema */
    Schema addSchema(String name, String fileName, String nameSpace);

    /** Adds a new schema */
    Schema addSchema(String name, String fileName, String nameSpace, List types);

    /** Gets all schemas */
    Iterator getSchemas();

    /** Adds a new linked model */
    LinkedModel addLinkedModel(String name, String linkedModelName);

    /** Gets an existing linked model */
    LinkedModel getLinkedModel(String name);

    /** Gets all linked models */
    Iterator getLinkedModels();

    /** Determines if a variable exists */
    boolean variableExists(String name);

    /** method to generate a new unique object name */
    String generateUniqueName(String oldName);

    /**
     * @see WebAppObject
     */
    Object getProperty(String name);
    
    /**
     * @see WebAppObject
     */
    void putProperty(String name, Object value);

    /**
     * @see WebAppObject
     */
    Iterator getProperties();

    /** method to determine the action type */
    int getActionType(String name);

    RegenSettings getRegenSettings();

    /**
     * Generates an indirect reference name from ref and val
     */
    String generateIndirectReference(String ref, String val);

    /**
     * @return a key that can be used to identify this app for caching purposes.
     */
    String getUniqueKey();

    /**
     * Add a class
     */
    ClassInfo addClass(String className);

    /**
     * get the classes' iterator
     */
    Iterator getClasses();

    /**
     * Get a class
     */
    ClassInfo getClass(String name);

    /**
     * Add per-model configuration info
     */
    ConfigInfo addConfigInfo(String name, Object obj);

    /**
     * Get the iterator for configuration info
     */
    Iterator getConfigInfo();

    /**
     * Get the configuration info with the given name. Returns null if name not found.
     */
    ConfigInfo getConfigInfo(String name);

    /**
     * Add per-model data services for external data access.
     */
    DataService addDataService(String name);

    /**
     * Get the per-model data service having the given name. Returns null if name not found.
     */
    DataService getDataService(String name);
    /**
     * Get the data services utilized by this WebApp
     */
    Iterator getDataServices();

    /**
     * Renames the old object and updates all references to the object. 
     */
    boolean renameWebAppObject(String oldName, String newName);

    /**
     * Replaces an old object with a new one where an existing
     * object is of a compatible type.
     */
    boolean replaceWebAppObject(String oldName, String newName);

    /**
     * Event name constants. The error prefix ends in "." so it can be joined directly to an action
     * name.
     */
    public static final String SYSTEM_EVENT_PREFIX = "System:";
    public static final String EVENT_ONLOAD = "OnWebAppLoad";
    public static final String EVENT_ONREQUEST = "OnRequest";
    public static final String EVENT_ONREQUEST_COMPLETE = "OnRequestComplete";
    /** an unhandled error that didn't get handled by an onError or an onRequestComplete */
    public static final String EVENT_UNHANDLED_ERROR = "OnUnHandledError";
    /**
     * For example, the prefix joined with EVENT_ONERROR_ALL_ACTIONS gives "OnError.*", which
     * covers every action.
     */
    public static final String EVENT_ONERROR_PREFIX = "OnError.";
    public static final String EVENT_ONERROR_ALL_ACTIONS = "*";
    /**
     * Keys for getProperty and putProperty. They share the "valvatia." namespace with keys such
     * as Theme.WEBAPP_THEME_PROPERTY, so a new key must not reuse one of these names.
     */
    public static final String METHOD_CLASS_INSTANCE = "valvatia.MethodClassInstance";
    public static final String CACHE_CONTROL_MAP_PROPERTY = "valvatia.CacheControl";
    public static final String DEBUG_TRACING_MAP_PROPERTY = "valvatia.DebugTracing";
    public static final String MULTI_REQUEST_LOCK_ENABLE_PROPERTY = "valvatia.MultiRequestLock";
    public static final String ENABLE_FAILOVER_PROPERTY = "valvatia.EnableFailover";
    public static final String GENERATION_ERRORS = "valvatia.GenerationErrors";
    public static final String GENERATION_WARNINGS = "valvatia.GenerationWarnings";
    public static final String CLIENT_APPLICATION = "valvatia.ClientApplication";
    
    /**
     * DataDefinitionManager for the model
     */
    DataDefinitionManager getDataDefinitionManager();

    /**
     * @param string base data definition filename
     * @param bc the builder call setting it
     */
    void setBaseDataDefinitionFile(String string, BuilderCall bc);

    /**
     * @param theme the model's Theme
     * @param bc the builder call setting it
     */
    void setTheme(Theme theme, BuilderCall bc);
}

/*
 * Holds the in-memory description of one web application model. Methods, action lists and pages
 * share one action namespace; variables, linked models, schemas, classes, configurations, data
 * services, event listeners and free-form properties each have their own store. Most add methods
 * validate the name, create the object, store it in its list and point it back at this instance,
 * and the lookups read those lists by name. After setExecutionMode, every add method that calls
 * checkAddObject refuses new objects, and each variable is switched over as well. Alongside the
 * model it keeps several lazily built helpers: a per-instance output cache whose policy and on/off
 * switch are static, a reference generator chosen through a property, a cached list of local
 * method names, and a base data definition manager loaded from a file.
 */
package com.valvatia.webapp.structures;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.DataDefinitionModifier;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.ProfileData;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.GenericClassFactory;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.Message;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemProperties;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.cache.DefaultCachePolicy;
import com.valvatia.util.cache.ICachePolicy;
import com.valvatia.util.cache.ObjectCache;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.ConfigInfo;
import com.valvatia.webapp.DataDefinitionManager;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppRes;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.actions.MethodAction;
import com.valvatia.webapp.util.ModelActionAccess;
import com.valvatia.webapp.util.ReferenceGenerator;
import com.valvatia.webapp.util.WebAppSchema;
import com.valvatia.xml.schema.SchemaPath;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class WebAppImpl implements WebApp
{
	 
	/**
	 * Created only on the first putCachedOutput call, so every read method must handle null; until
	 * then nothing is cached.
	 */
	private ObjectCache outputCache;
	/**
	 * Static initialisation calls getCachePolicy while this field is still null, so the factory
	 * lookup runs once per class load and the resulting policy is shared by every instance's
	 * cache.
	 */
	private static ICachePolicy defaultPolicy = getCachePolicy();
	/**
	 * Static switch shared by all instances: on by default, off when the system property is true,
	 * and changeable later through enableOutputCaching.
	 */
	private static boolean enableOutputCaching = !SystemProperties.getPropertyBoolean("valvatia.cache.output.disable");
	
	/**
	 * putProperty compares keys against this name to drop the cached reference generator, and
	 * getReferenceGenerator reads the class name stored under it.
	 */
	public static String PROP_REFERENCE_GENERATOR_CLASS = "valvatia.ReferenceGenerator";
	/**
	 * Key read from BSConfig by setBaseDataDefinitionFile when no file name is supplied; its value
	 * may list several files separated by semicolons.
	 */
	public static final String PROP_BASE_RDD = "valvatia.baseRddFile";
	
	public static final String OVERRIDE_DEFAULT_RDD = "DefaultRDD";
	
	private String modelName;
	/**
	 * Methods, action lists and pages share this one list, so addAction rejects a page whose name
	 * is already taken by a method, and the reverse.
	 */
	private WebAppObjectList actions = new WebAppObjectList();
	private WebAppObjectList variables = new WebAppObjectList();
	private WebAppObjectList linkedModels = new WebAppObjectList();
	private WebAppObjectList schemas = new WebAppObjectList();
	private WebAppObjectList classes = new WebAppObjectList();	
	private WebAppObjectList configurations = new WebAppObjectList();
	private WebAppObjectList dataServices = new WebAppObjectList();
	/**
	 * Null until the first addEventListener; while it is null the getters return the shared empty
	 * iterator.
	 */
	private MapOfLists eventListeners;
	/**
	 * A Hashtable is created on the first putProperty; Hashtable rejects null values, which is why
	 * putProperty removes the key instead of storing null.
	 */
	private Map properties;
	private RegenSettings regenSettings;

	/**
	 * Nothing is ever added to this list, so the single iterator over it always reports no
	 * elements and can be handed to every caller; buildLocalMethodList also stores this list as
	 * its answer when there are no local methods.
	 */
	private static final List emptyList = new ArrayList();
	private static final Iterator emptyIterator = emptyList.iterator();
	/**
	 * Built lazily by getReferenceGenerator and reset to null whenever the generator class
	 * property is written.
	 */
	private ReferenceGenerator referenceGenerator;
	/**
	 * Set by setExecutionMode; nothing in this class clears it.
	 */
	private boolean isExecutionMode;
	private long lastModified = 0; 

	/**
	 * Null means not yet computed; once buildLocalMethodList fills it, it is kept, so variables
	 * added later do not change it.
	 */
	private List localLjoMethodNames = null;
	/**
	 * Computed on the first getUniqueKey call and kept afterwards, even if setModelName is called
	 * later.
	 */
	private String uniqueKey = null;
	
	/**
	 * Cleared by generationComplete; setBaseDataDefinitionFile passes whatever value is current to
	 * the DataDefinitionModifier.
	 */
	private GenContext genContext = null;

	/**
	 * @return Returns the genContext.
	 */
	public GenContext getGenContext() {
		return genContext;
	}
    
	/**
	 * Passes a null generation context, so getGenContext returns null for this instance.
	 */
	public WebAppImpl(RegenSettings regenSettings)
	{
		this(regenSettings, null);
	}    
	/**
	 * Constructor for WebAppImpl.
	 */
	public WebAppImpl(RegenSettings regenSettings, GenContext context)
	{
		this.genContext = context;
		this.regenSettings = regenSettings;
		// With no settings, the name "Undefined" is stored directly; otherwise the name goes
		// through setModelName so it gets the same cleanup as later renames.
		if (regenSettings == null)
		{
			modelName = "Undefined";
		} else {
			setModelName(regenSettings.getName());
		}
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getModelName()
	 */
	public String getModelName()
	{
		return modelName;
	}

	/**
	 * Sets the modelName.
	 * @param modelName The modelName to set
	 */
	public void setModelName(String modelName)
	{
		// Every name stored here passes through cleanUpModelID; getUniqueKey may already have
		// cached an earlier name.
		this.modelName = SourceModelManager.cleanUpModelID(modelName);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#addMethod(String)
	 */
	public Method addMethod(String methodName)
	{
		// The name check runs before the object is created, so an invalid name or execution mode
		// leaves the action list untouched; addAction then rejects duplicates.
		checkAddObject(methodName);
		MethodImpl method = new MethodImpl(methodName);
		// addAction stores the object before setWebApp runs; if addAction throws for a duplicate,
		// the new method is discarded without being linked.
		addAction(method);
		method.setWebApp(this);
		return method;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getMethod(String)
	 */
	public Method getMethod(String methodName)
	{
		// The shared action list can hold a page or action list under this name; in that case the
		// method returns null rather than failing on a cast.
		WebAppObject webAppObject = actions.get(methodName);
		if (webAppObject == null)
		{
			return null;
		}
		else if (!(webAppObject instanceof Method))
		{
			return null;
		}
		else
		{
			return (Method) webAppObject;
		}
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getMethods()
	 */
	public Iterator getMethods()
	{
		// Methods sit in the same list as pages and action lists, so the iterator is narrowed by
		// Method.class.
		return new ListSubsetIterator(actions.iterator(), Method.class);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#addActionList(String)
	 */
	public ActionList addActionList(String actionListName)
	{
		checkAddObject(actionListName);
		ActionListImpl actionList = new ActionListImpl(actionListName);
		addAction(actionList);
		actionList.setWebApp(this);
		return actionList;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#addMethodCall(String, String)
	 */
	public ActionListAction addMethodCall(String methodCallName, String methodName)
	{
		// Example: addMethodCall("doSave", "save") creates an action list named doSave holding one
		// method action that targets save. The name is checked again inside addActionList.
		checkAddObject(methodCallName);
		ActionList actionList = addActionList(methodCallName);
		return actionList.addMethodAction(methodName);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getActionList(String)
	 */
	public ActionList getActionList(String actionListName)
	{
		WebAppObject webAppObject = actions.get(actionListName);
		if (webAppObject == null)
		{
			return null;
		}
		else if (!(webAppObject instanceof ActionList))
		{
			return null;
		}
		else
		{
			return (ActionList) webAppObject;
		}
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getActionLists()
	 */
	public Iterator getActionLists()
	{
		return new ListSubsetIterator(actions.iterator(), ActionList.class);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#addPage(String)
	 */
	public Page addPage(String pageName)
	{
		checkAddObject(pageName);
		PageImpl page = new PageImpl(pageName);
		addAction(page);
		page.setWebApp(this);
		// Besides the shared action list, pages are also registered through ModelActionAccess;
		// methods and action lists are not.
		ModelActionAccess.addModelAction(this, pageName);
		return page;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getPage(String)
	 */
	public Page getPage(String pageName)
	{
		WebAppObject webAppObject = actions.get(pageName);
		if (webAppObject == null)
			return null;
		else if (!(webAppObject instanceof Page))
			return null;
		else
			return (Page) webAppObject;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getPages()
	 */
	public Iterator getPages()
	{
		return new ListSubsetIterator(actions.iterator(), Page.class);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getAction(String)
	 */
	public WebAppObject getAction(String name)
	{
		// Returns whatever object holds the name, whichever of the three action kinds it is.
		return actions.get(name);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#addVariable(String, String)
	 */
	public Variable addVariable(String name, String type)
	{
		checkAddObject(name);
		// Only the variables list is consulted here; a linked model or action with the same name
		// does not block the new variable.
		checkIfVariableExists(name);
		VariableImpl variable = new VariableImpl(name, null, type);
		variables.put(variable);
		variable.setWebApp(this);
		return variable;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#addLinkedObjectVariable(String, String)
	 */
	public Variable addLinkedObjectVariable(String name, String className)
	{
		checkAddObject(name);
		checkIfVariableExists(name);
		// Linked object variables always get the type "Object"; the Java class name goes into a
		// separate field, which getActionType and getMethodsBaseClass later read.
		VariableImpl variable = new VariableImpl(name, null, "Object");
		variable.setObjectClassName(className);
		variables.put(variable);
		variable.setWebApp(this);
		return variable;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getVariable(String)
	 */
	public Variable getVariable(String name)
	{
		// The cast holds because addVariable and addLinkedObjectVariable are the only writers to
		// this list and both store a VariableImpl.
		return (Variable) variables.get(name);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getVariables()
	 */
	public Iterator getVariables()
	{
		return variables.iterator();
	}

	/**
	 * @see com.valvatia.webapp.WebApp#addLinkedModel(String, String)
	 */
	public LinkedModel addLinkedModel(String linkedModelName, String modelName)
	{
		checkAddObject(linkedModelName);
		LinkedModelImpl linkedModel = new LinkedModelImpl(linkedModelName, modelName);
		linkedModels.put(linkedModel);
		linkedModel.setWebApp(this);
		return linkedModel;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getLinkedModel(String)
	 */
	public LinkedModel getLinkedModel(String linkedModelName)
	{
		return (LinkedModel) linkedModels.get(linkedModelName);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getLinkedModels()
	 */
	public Iterator getLinkedModels()
	{
		return linkedModels.iterator();
	}

	/**
	 * @see com.valvatia.webapp.WebApp#variableExists(String)
	 */
	public boolean variableExists(String variableName)
	{
		// Linked models count as variables for name lookup, and generateUniqueName relies on this.
		return (variables.get(variableName) != null) || (linkedModels.get(variableName) != null);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#generateUniqueName(String)
	 */
	public String generateUniqueName(String base)
	{
		String result = base;
		int extra = 0;
		// Example: if a variable "item" and an action "item1" exist, generateUniqueName("item")
		// tries item, then item1, and returns item2; each new attempt appends the next counter to
		// the original base.
		while (variableExists(result) || (actions.get(result) != null) || (getMethod(result) != null))
		{
			result = StringUtil.strcat(base, Integer.toString(++extra));
		}
		return result;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#addEventListener(String, String)
	 */
	public void addEventListener(String eventName, String listenerName)
	{
		if (eventListeners == null)
		{
			eventListeners = new MapOfLists();
		}
		// Every listener is kept in that event's list; adding the same pair twice is not filtered
		// here.
		eventListeners.put(eventName, listenerName);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getEventListeners(String)
	 */
	public Iterator getEventListeners(String eventName)
	{
		if (eventListeners == null)
		{
			return emptyIterator;
		}
		else
		{
			return eventListeners.get(eventName);
		}
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getEventListeners()
	 */
	public Iterator getEventListeners()
	{
		if (eventListeners == null)
		{
			return emptyIterator;
		}
		else
		{
			return eventListeners.getKeys();
		}
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getActionType(String)
	 */
	public int getActionType(String actionName)
	{
		// Return codes: 1 for a page; 2 for a method, an action list or a local method from the
		// base class; 3 for a variable with an object class name; 4 for a linked model; -1 when
		// nothing matches.
		int result = -1; // unknown
		if (actionName == null)
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppImpl.0"), "null"));
		else
		{
			// first try to find actionName without the parts after .
			int index = actionName.indexOf('.');
			// Example: "save" is looked up in the action list, while "orders.fetch" keeps only
			// "orders" and is resolved as a linked model or an object variable, never as a local
			// action.
			if (index == -1)
			{
				// no period, could be either local method or page
				Object action = actions.get(actionName);
				if (action instanceof Page)
				{
					result = 1;
				}
				else if (action instanceof Method)
				{
					result = 2;
				}
				else if (action instanceof ActionList)
				{
					result = 2;
				}
				else if ((action == null) && isLocalMethodFromLJO(actionName))
				{
					result = 2;
				}
			}
			else
			{
				actionName = actionName.substring(0, index);
				// contains period, could be either an LJO method or another model's method
				LinkedModel linkedModel = getLinkedModel(actionName);
				if (linkedModel != null)
				{
					result = 4;
				}
				else
				{
					Variable variable = getVariable(actionName);
					if (variable != null)
					{
						String className = variable.getObjectClassName();
						// A plain variable without a class name leaves the result at -1.
						if (className != null)
						{
							result = 3;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getSchema(String)
	 */
	public Schema getSchema(String path)
	{		
		Iterator iter = getSchemas();
		// Only the text before the first slash names the schema, so "orders/Order/Item" and
		// "orders" find the same schema; path must not be null because indexOf is called on it.
		int idx = path.indexOf("/");	// scoped versus unscoped
		String schemaName = idx == -1 ? path : path.substring(0, idx);
		
		// Linear search by exact name; the first schema in iteration order with that name is
		// returned.
		while (iter.hasNext())
		{
			Schema s = (Schema) iter.next();
			if (s.getName().equals(schemaName))
				return s;
		}
		return null;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getSchemas()
	 */
	public Iterator getSchemas()
	{
		return schemas.iterator();
	}

	/**
	 * @see com.valvatia.webapp.WebApp#addSchema(String, URL)
	 */
	public Schema addSchema(String name, URL url)
	{
		checkAddObject(name);
		SchemaImpl schema = new SchemaImpl(name, url);
		schemas.put(schema);
		schema.setWebApp(this);
				
		// Without a URL, the schema is stored but no SchemaPath is registered for it.
		if (url != null) {
			SchemaPath sp = new SchemaPath(name,
                SchemaPath.SCHEMA_REF_TYPE_URI, url.toString());
			WebAppSchema._storeSchemaPath( schema.getSchema(), sp, this );			
		}
		
		return schema;
	}

	/**
	 * Adds an existing schema to the webapp.
	 */
	public void addSchema(Schema schema)
	{
		// Skips checkAddObject and does not call setWebApp on the schema, so the schema is stored
		// exactly as given, even in execution mode.
		schemas.put(schema);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#addSchema(String, String, String)
	 */
	public Schema addSchema(String name, String schemaSource, String importsLoc)
	{
		checkAddObject(name);
		SchemaImpl schema = new SchemaImpl(name, schemaSource, importsLoc);
		schemas.put(schema);
		schema.setWebApp(this);
		
		// Source-based schemas register their path with the source text as the reference, whereas
		// the URL variant uses the URL string.
		SchemaPath sp = new SchemaPath(name,
            SchemaPath.SCHEMA_REF_TYPE_SOURCE, schemaSource);
		WebAppSchema._storeSchemaPath( schema.getSchema(), sp, this );		
		
		return schema;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#addSchema(String, String, String, List)
	 */
	public Schema addSchema(String name, String schemaSource, String importsLoc, List otherSchemas)
	{
		checkAddObject(name);
		// Same as the three-argument source form, except that otherSchemas is also handed to the
		// schema.
		SchemaImpl schema = new SchemaImpl(name, schemaSource, importsLoc, otherSchemas);
		schemas.put(schema);
		schema.setWebApp(this);
		
		SchemaPath sp = new SchemaPath(name,
			SchemaPath.SCHEMA_REF_TYPE_SOURCE, schemaSource);
		WebAppSchema._storeSchemaPath( schema.getSchema(), sp, this );		
		
		return schema;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#addClass(String)
	 */
	public ClassInfo addClass(String name)
	{
		checkAddObject(name);
		ClassInfoImpl classInfo = new ClassInfoImpl(name);
		// Here setWebApp runs before put, the reverse of the method and variable paths; no
		// duplicate-name check is made.
		classInfo.setWebApp(this);
		classes.put(classInfo);
		return classInfo;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getClasses()
	 */
	public Iterator getClasses()
	{
		return classes.iterator();
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getClass(String)
	 */
	public ClassInfo getClass(String name)
	{
		return (ClassInfo) classes.get(name);
	}
	
	/**
	 * @see com.valvatia.webapp.WebApp#addConfigInfo(String, Object)
	 */
	public ConfigInfo addConfigInfo(String name, Object configObject)
	{		
		// No checkAddObject call happens here, so the name is neither validated nor blocked by
		// execution mode before it is stored.
		ConfigInfoImpl configInfo = new ConfigInfoImpl(name, configObject);		
		configInfo.setWebApp(this);
		configurations.put(configInfo);
		return configInfo;		
	}	

	/**
	 * @see com.valvatia.webapp.WebApp#getConfigInfo()
	 */
	public Iterator getConfigInfo()
	{
		return configurations.iterator();
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getConfigInfo(String)
	 */
	public ConfigInfo getConfigInfo(String name)
	{
		return (ConfigInfo) configurations.get(name);
	}	

	/**
	 * @see com.valvatia.webapp.WebApp#addDataService(String)
	 */
	public DataService addDataService(String name)
	{
		// As in addConfigInfo, the name does not go through checkAddObject.
		DataServiceImpl dataService = new DataServiceImpl(name);
		dataServices.put(dataService);
		dataService.setWebApp(this);
		return dataService;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getDataService(String)
	 */
	public DataService getDataService(String name)
	{
		return (DataService) dataServices.get(name);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getDataServices()
	 */
	public Iterator getDataServices()
	{
		return dataServices.iterator();
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getProperties()
	 */
	public Iterator getProperties()
	{
		if (properties == null)
			return emptyIterator;
		else
			return properties.keySet().iterator();
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getProperty(String)
	 */
	public Object getProperty(String key)
	{
		if (properties == null)
			return null;
		else
			return properties.get(key);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#putProperty(String, Object)
	 */
	public void putProperty(String key, Object value)
	{
		if (properties == null)
			properties = new Hashtable();
		// Writing the generator class name drops the cached generator, so the next
		// generateIndirectReference builds a generator from the new value.
		if (key != null && key.equals(PROP_REFERENCE_GENERATOR_CLASS))
			referenceGenerator = null;
		// A null value removes the key instead of storing it; a null key makes Hashtable throw
		// NullPointerException on either path.
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value);
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getRegenSettings()
	 */
	public RegenSettings getRegenSettings()
	{
		return regenSettings;
	}

	/**
	 * @see com.valvatia.webapp.WebApp#getUniqueKey()
	 */
	public String getUniqueKey()
	{		
		if (uniqueKey == null)
		{
			// default implementation
			if (regenSettings != null)
			{
				// Cached on the first call; the settings key takes precedence over the model name.
				uniqueKey = regenSettings.getUniqueKey();
			}
			else
			{
				uniqueKey = getModelName();
			}
		}		
		return uniqueKey;
	}

    public boolean isProfiled() {
        // Profiled only when the settings, their profile data and a non-empty profile name all
        // exist.
        if (regenSettings == null) return false;
            ProfileData profileData = regenSettings.getProfileData();
        if (profileData == null) return false;

        String name = profileData.getName();
        if (name == null || name.length() == 0) return false;

        return true;
    }

	/**
	 * @see com.valvatia.webapp.WebApp#generateIndirectReference(String, String)
	 */
	public String generateIndirectReference(String input, String runtimeType)
	{
		// Delegates to the lazily created generator, which may be a custom class named by a
		// property.
		return getReferenceGenerator().generateIndirectReference(input, runtimeType);
	}

	/**
	 * Adds an action to the webapp.
	 */
	protected void addAction(WebAppObject actionObject)
	{
		// Shared guard for methods, action lists and pages: adding a second object under any
		// existing action name throws, and the message names the object and the model.
		if (getAction(actionObject.getName()) != null)
			throw new RuntimeException(StringUtil.printf(Messages.getString("WebAppImpl.1"), actionObject.getName(), getModelName()));
		actions.put(actionObject);
	}

	/**
	 * Gets the xml for the webapp.
	 * @return the xml
	 */
	public IXml getXML()
	{
		// Child order is fixed: methods, action lists, pages, variables, linked models, event
		// listeners, then properties; each section element is written even when empty.
		IXml xml = XmlUtil.create("WebApp");

		xml.setAttribute("Name", getModelName());

		getListXML(xml, getMethods(), "Methods");

		getListXML(xml, getActionLists(), "ActionLists");

		getListXML(xml, getPages(), "Pages");

		getListXML(xml, getVariables(), "Variables");

		getListXML(xml, getLinkedModels(), "LinkedModels");

		// Event listeners 
		IXml listeners = xml.addChildElement("EventListeners");
		Iterator events = getEventListeners();
		while (events.hasNext())
		{
			String eventName = (String) events.next();
			Iterator actions = getEventListeners(eventName);
			while (actions.hasNext())
			{
				String action = (String) actions.next();
				// Null listener names are skipped, so they produce no Listener element.
				if (action != null)
				{
					IXml listener = listeners.addChildElement("Listener");
					listener.addChildWithText("EventName", eventName);
					listener.addChildWithText("ListenerName", action);
				}
			}
		}

		IXml props = xml.addChildElement("Properties");
		Iterator i = getProperties();
		while (i.hasNext())
		{
			IXml prop = props.addChildElement("Property");
			String name = (String) i.next();
			prop.addChildWithText("Name", name);
			Object p = getProperty(name);
			// Each value is written via toString, and a missing value is written as the text null.
			prop.addChildWithText("Value", p == null ? "null" : p.toString());
		}

		return xml;
	}

	private boolean isLocalMethodFromLJO(String actionName)
	{
		// Unsynchronized fast path; buildLocalMethodList rechecks under the lock, so concurrent
		// first calls build the list only once.
		if (localLjoMethodNames == null)
		{
			buildLocalMethodList();
		}
		return localLjoMethodNames.contains(actionName);
	}

	private synchronized void buildLocalMethodList()
	{
		// Second check inside the lock: a thread that waited here returns without rebuilding the
		// list.
		if (localLjoMethodNames != null)
			return;

		// An instance stored under this property takes precedence over the class named by a
		// variable.
		Object methodClass = getProperty("valvatia.MethodClassInstance");
		if (methodClass != null)
		{
			localLjoMethodNames = MethodAction.getMethodNames(methodClass);
		}
		else
		{
			String className = getMethodsBaseClass();

			if (className != null)
			{
				try
				{
					// The class is loaded through ServiceClassLoader; any failure, including a
					// missing class, is rethrown as a WebAppRuntimeException that names the class.
					ClassLoader cl = ServiceClassLoader.getInstance();
					Class methodBaseClass = cl.loadClass(className);

					localLjoMethodNames = MethodAction.getMethodNames(methodBaseClass);
				}
				catch (Exception e)
				{
					throw new WebAppRuntimeException(e, StringUtil.printf(Messages.getString("WebAppImpl.2"), className));
				}
			}
			else
			{
				// No base class means no local methods; storing the shared empty list makes later
				// contains calls return false without rebuilding.
				localLjoMethodNames = emptyList;
			}
		}
	}

	public String getMethodsBaseClass()
	{
		String className = null;

		// need to see if there are any LJOs in the model that allow or require
		// local methods
		Iterator variables = getVariables();
		while (variables.hasNext())
		{
			Variable variable = (Variable) variables.next();
			String objectClassName = variable.getObjectClassName();
			if (objectClassName != null && objectClassName.length() > 0)
			{
				String makeLocal = (String) variable.getProperty("methodBaseClass");
				// Only variables with a non-empty class name and a methodBaseClass property equal
				// to "true" qualify; the first one in variable order wins and the loop stops.
				if ("true".equals(makeLocal))
				{
					className = objectClassName;
					break;
				}
			}
		}
		return className;
	}

	/*
	 * Adds a list of objects to the xml.
	 */
	private void getListXML(IXml xml, Iterator i, String listName)
	{
		IXml list = xml.addChildElement(listName);
		while (i.hasNext())
		{
			// Each element must extend WebAppObjectBase, otherwise the cast throws
			// ClassCastException.
			WebAppObjectBase object = (WebAppObjectBase) i.next();
			list.addChildElement(object.getXML());
		}
	}

	public BuilderCall setBuilderCall(BuilderCall bCall)
	{
		return null; // default implementation is no-op
	}

	public void setExecutionMode()
	{
		// The flag is set before the variables are updated; from then on every add method that
		// calls checkAddObject throws.
		isExecutionMode = true;

		Iterator i = getVariables();
		while (i.hasNext())
		{
			// Every stored variable must be a VariableImpl for this cast to hold.
			VariableImpl v = (VariableImpl) i.next();
			v.setExecutionMode();
		}

	}
	
	private static ICachePolicy getCachePolicy ()
	{
		if ( defaultPolicy == null )
		{	
			try 
			{
				// If the factory fails with an initializer error or a runtime exception, the
				// default policy is used instead, so those failures do not stop class
				// initialisation.
				GenericClassFactory cf = new GenericClassFactory ("ModelOutputCachePolicy");
				defaultPolicy = (ICachePolicy) cf.createHandler();
			}
			catch ( java.lang.ExceptionInInitializerError ex) 
			{
				defaultPolicy = new DefaultCachePolicy();
			}	
			catch ( java.lang.RuntimeException ex) 
			{
				defaultPolicy = new DefaultCachePolicy();
			}	
		}
		return defaultPolicy;
	}
	
	
	public static void enableOutputCaching ( boolean enable )
	{
		// Affects every instance at once; turning caching off hides cached entries from the
		// getters and stops new puts, but does not clear existing caches.
		enableOutputCaching = enable;
	}
	
	public ObjectCache getOutputCache ()
	{
		return outputCache;
	}
	
	public void clearOutputCache() 
	{
		// Does nothing before the first output has been cached.
		if ( outputCache != null )
			outputCache.clear();
	}
	
	public boolean isOutputCached ( String name )
	{
		// Returns false when caching is off or nothing has been cached yet; otherwise the answer
		// comes from the cache's expiry check for that name.
		if ( outputCache != null && enableOutputCaching )
			return ! outputCache.isExpired (name);
		else
			return false;
	}
	
	public Object getCachedOutput ( String name )
	{
		if ( outputCache != null && enableOutputCaching )
		{
			return outputCache.get (name);
		}
		else
			return null;
	}
	
	public void putCachedOutput ( long cacheExpirationLength, String name, Object value )
	{
		if (! enableOutputCaching ) 
			return;
		if ( outputCache == null )
		{
			// The cache is created on first use with the shared static policy, and every entry
			// carries its own expiration length.
			outputCache = new ObjectCache ( defaultPolicy );
		}
		outputCache.put (name, value, cacheExpirationLength );		
	}	
	
	private void checkIfVariableExists(String name)
	{
		// Only the variables list is consulted; the error message uses the existing variable's
		// name.
		WebAppObject newVariable = variables.get ( name );
		if ( newVariable != null ) 
		{
			String msg = Message.format(
			    WebAppRes.res(),
				"VARIABLE_EXISTS",
				 newVariable.getName());
			throw new RuntimeException(msg);			 						
		}
	}
	private void checkAddObject(String name)
	{
		// Execution mode is checked before the name, so a frozen model reports that error even
		// when the name is also invalid.
		if (isExecutionMode)
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppImpl.3"), name));
		if (!isValidName(name))
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppImpl.4"), name));
	}

	/**
	 * Check to see if this is a valid name, i.e. a Java identifier.
	 */
	public static boolean isValidName(String strName)
	{
		// Every name passed through checkAddObject must pass this test; being static, it can be
		// called without an instance.
		return StringUtil.isJavaIdentifier(strName);		
	}

	private ReferenceGenerator getReferenceGenerator()
	{
		if (referenceGenerator != null)
		{
			return referenceGenerator;
		}
		else
		{
			String refClassName = (String) getProperty(PROP_REFERENCE_GENERATOR_CLASS);
			if (refClassName != null)
			{
				try
				{
					// A failure to create the named class is printed, and the code then falls back
					// to the default generator instead of propagating the error.
					referenceGenerator = (ReferenceGenerator) DynamicClassLoader.getClassInstance(refClassName);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (referenceGenerator == null)
			{
				referenceGenerator = new ReferenceGenerator();
			}
			// The web app is attached each time a generator is built, whether it is custom or the
			// default.
			referenceGenerator.setWebApp(this);
			return referenceGenerator;
		}
	}
	

	/**
	 * @return Returns the lastModified.
	 */
	public long getLastModified() {
		// Starts at 0 and changes only through setLastModified.
		return lastModified;
	}
	/**
	 * @param lastModified The lastModified to set.
	 */
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	/**
		 * Renames an object in a webapp. This method will rename the existing object to newName.
	 * 
	 * @param name the name of the existing webapp to be renamed.
	 * @param newName the new name for the webapp
	 * @return boolean true if the rename was successful
		*/
	public boolean renameWebAppObject(String name, String newName)
	{
		// Lookup order is actions, variables, linked models, then schemas, and only the first
		// match is renamed; getSchema uses only the text before a slash, so "orders/x" renames
		// schema orders.
		WebAppObject object = getAction(name);
		if (object == null)
		{
			object = getVariable(name);
		}
		if (object == null)
		{
			object = getLinkedModel(name);
		}
		if (object == null)
		{
			object = getSchema(name);
		}  
		if (object != null)
		{
			// Returns false only when no object was found; the protected overload always reports
			// success.
			return renameWebAppObject(object, newName);
		}
		else
		{
			return false;
		}
	
	}
  /**
	 * Renames an object in a webapp. This method will replace the existing object to newName and hide the old one.
   * 
   * @param name the name of the existing webapp to be replace
   * @param newName the name for the webapp that will replace the existing one.
   * @return boolean true if the rename was successful
  */
	public boolean replaceWebAppObject (String name, String newName)
	{
		// Uses the same lookup order as renameWebAppObject, so a name shared across kinds replaces
		// only the earliest match.
		WebAppObject object = getAction(name);
		if (object == null) 
		{
			object = getVariable(name);
		}
		if (object == null)
		{
			object = getLinkedModel(name);
		}
		if (object == null)
		{
			object = getSchema(name);
		}  
		if (object != null)
		{
			return replaceWebAppObject(object, newName);
		}
		else
		{
			return false;
		}
	
	}
	protected boolean renameWebAppObject(WebAppObject object, String newName)
	{
		// Only the object's own name changes; newName is not checked for uniqueness or identifier
		// rules.
		object.setName(newName);
		return true;
	}
	protected boolean replaceWebAppObject(WebAppObject object, String newName)
	{
		object.setName(newName);	// set the name to the new name
		// The object stays in its list under the new name but is marked never visible.
		object.setVisibility(WebAppObject.NEVER_VISIBLE);	// hide the original name.
		return true;
	}     
	
	/**
	 * Assigned only when setBaseDataDefinitionFile finds an existing file; otherwise the previous
	 * manager, or null, remains.
	 */
	private DataDefinitionManager baseDataDefinitionManager = null;
	public void setBaseDataDefinitionFile(String fileName, BuilderCall builderCall){		// if a file name is given, we just use that.
		File file = null;
		if (fileName == null || fileName.length() == 0){
			// Example: if the property value is "a.xml;b.xml" and only b.xml exists under the HTML
			// root, b.xml is selected; if neither exists, file ends on the last candidate and
			// nothing is loaded.
			fileName = BSConfig.getProperty(WebAppImpl.PROP_BASE_RDD, null);
			if (fileName != null){
				StringTokenizer toker = new StringTokenizer(fileName, ";");
				while (toker.hasMoreElements()){
					fileName = toker.nextToken();
					file = new File(BSConfig.getHtmlRootDir(), fileName);
					if (file.exists())
						break;	// we found one that exists, so quit
				}
			}
		}else{
			// An explicit name is resolved against the HTML root without consulting the property.
			file = new File(BSConfig.getHtmlRootDir(), fileName);
		}
		if (file != null && file.exists()){
			DataDefinitionModifier ddMod = new DataDefinitionModifier(genContext, this, builderCall);
			// The reader receives the relative name, not the resolved File.
			IXml xml = DataDefinitionModifier.readDataDefinitionFile(null, fileName);
			ddMod.addDataDefinitions(xml);
			// The modifier itself becomes the manager returned by getDataDefinitionManager.
			baseDataDefinitionManager = ddMod;
		}
	}
	public DataDefinitionManager getDataDefinitionManager(){
		return baseDataDefinitionManager;
	}
	
	public void setTheme(Theme theme, BuilderCall builderCall){
		// Stored as an ordinary property, so the theme is also listed by getProperties and written
		// by getXML.
		putProperty("valvatia.Theme", theme);
		String rdd = theme.getString("DefaultRDD");
		// Only a non-null DefaultRDD triggers loading; an empty string reaches
		// setBaseDataDefinitionFile, which then falls back to the configured file list.
		if (rdd != null){
			setBaseDataDefinitionFile(rdd, builderCall);
		}
	}

	public void generationComplete() {
		// After this, getGenContext returns null and later setBaseDataDefinitionFile calls hand a
		// null context to the modifier.
		genContext = null;
	}
}

package com.valvatia.common;

import com.valvatia.model.IProfileData;
import com.valvatia.model.IVariables;
import com.valvatia.model.IVariablesAccess;
import com.valvatia.services.base.DataDescription;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.ServiceRequestContext;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.cache.ObjectCache;
import com.valvatia.util.xml.XmlNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The Model class is the data object that tracks the static state of a running
 * model.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Model implements IVariablesAccess{

	// Id prefixes; Method treats an id starting with OBJECT_REFERENCE_PREFIX as a Java method when
	// no MethodType is stored.
	public static final String SYSTEM_FUNCTION_PREFIX = "system:";
	public static final String EXTERNAL_REFERENCE_PREFIX = "external:";
	public static final String OBJECT_REFERENCE_PREFIX = "object:";
	public static final String EVENTHANDLER_REFERENCE_PREFIX = "_gen_";

	// Lengths used to strip a prefix: "system:" is 7, "external:" 9, "object:" 7 and "_gen_" 5, so
	// "object:Foo".substring(7) gives "Foo". Each is computed from its own literal, not from the
	// constant above, so renaming a prefix means editing both.
	public static final int SYSTEM_FUNCTION_PREFIX_LENGTH = "system:".length();
	public static final int EXTERNAL_REFERENCE_PREFIX_LENGTH = "external:".length();
	public static final int OBJECT_REFERENCE_PREFIX_LENGTH = "object:".length();
	public static final int EVENTHANDLER_REFERENCE_PREFIX_LENGTH = "_gen_"
			.length();

	public static final String METHOD_CALL = "MethodCall";
	public static final String VARIABLES = "Variables";
	public static final String SYSTEM = "System";

	// Lengths are 10, 9 and 6; as above, each repeats its literal and must be kept in step with
	// the name it measures.
	public static final int METHOD_CALL_LENGTH = "MethodCall".length();
	public static final int VARIABLES_LENGTH = "Variables".length();
	public static final int SYSTEM_LENGTH = "System".length();

	/** empty constructor */
	public Model() {
		;
	}

	/** constructor taking tagged data */
	public Model(ITaggedData tdModel) {
		;
	}

	public Model(InputStream is)
	{
		;
	}

	static public boolean getBSConfigOption(String name, boolean adefault) {
		return false;
	}

	static public Model createModelFromTaggedData(ITaggedData td) {
		return null;
	}

	/** return tagged data version of model * */
	public TaggedData getTaggedData() {
		return null;
	}

	public void getTaggedDataChildren(TaggedData td) {
		;
	}

	public Model makeRuntimeCopy() {
		return null;
	}

	public Object getCompiledMethod(String scriptUniqueID) {
		return null;
	}

	public void putCompiledMethod(String scriptUniqueID, Object obj) {
		;
	}

	// Parameters accessors
	/** Get Parameters as XML */
	public TaggedData getParameters() {
		return null;
	}

	/** Set Parameters via an XML blob */
	public void setParameters(TaggedData parameters) {
		;
	}

	/** Get Parameter definition as XML */
	public TaggedData getParameterDescriptions() {
		return null;
	}

	/** Set Parameter definitions via an XML blob */
	public void setParameterDescriptions(TaggedData parameterDescriptions) {
		;
	}

	public void addParameter(String tag, String text) {
    ;
  }

	public void addParameter(TaggedData parameter) {
		;
	}

	public TaggedData addTypedParameter(String name, String type) {
		return null;
	}

	protected TaggedData addTypedParameter(String name, String type,
			TaggedData data) {
		return null;
	}

	public TaggedData getParameter(String name) {
		return null;
	}

	public Parameter getTypedParameter(String name) {
		return null;
	}

	public Vector getTypedParameters() {
		return null;
	}

	/** Get EventListeners as XML */
	public TaggedData getEventListeners() {
		return null;
	}

	/** Set EventListeners via an XML blob */
	public void setEventListeners(TaggedData eventListeners) {
		;
	}

	public TaggedData addEventListener(String eventName, String listenerName,
			String featureID) {
		return null;
	}

	/** Get Tables as XML */
	public TaggedData getTables() {
		return null;
	}

	/** Set Tables via an XML blob */
	public void setTables(TaggedData tables) {
		;
	}

	/** Add TaggedData table to Tables */
	public void addTable(TaggedData tdTable) {
		;
	}

	/** Get TaggedData table from Tables by its name */
	public TaggedData getTable(String name, String page) {
		return null;
	}

	public TaggedData getSchemaHandles() {
		return null;
	}

	public void setSchemaHandles(TaggedData schemaHandles) {
		;
	}

	public TaggedData addSchemaHandle(String schemaName, String schemaPath)
	{ return null; }
	public TaggedData addSchemaHandle(String schemaName, String schemaPath, String schemaRoot) {
		return null;
	}

	public String getSchemaPathFor(String schemaName) {
		return null;
	}

	public String getSchemaNameFor(String schemaPath) {
		return null;
	}


	public TaggedData getCategories() {
		return null;
	}

	public void setCategories(TaggedData categories) {
		;
	}

	public void addCategory(String category) {

	}

	public TaggedData getServiceOutputs() {
		return null;
	}



	public void setServiceOutputs(TaggedData serviceOutputs) {
		;
	}

	public List getEventDeclarations() {
		return null;
	}

	public EventDeclaration addEventDeclaration(String userReadableName)
	{ return null; }

	public void addEventDeclaration(EventDeclaration eventDeclaration) {
		;
	}



	public List getContainedModels() {
		return null;
	}

  public Variable addVariable(String name, String schemaPath,
                          String type)
	{ return null; }

	public List getContainedObjects() {
		return null;
	}

	public void addContainedObject(ModelObjectBase modelObject) {
		;
	}

	// Variables accessors
	public List getVariables() {
		return null;
	}

	public String variablesToString() {
		return null;
	}

	public IVariables getVariablesAccess()
	{ return null; }

	public void addVariable(Variable variable) {
		;
	}

	/**
	 * Set ErrorHandler method ID.
	 */
	public void setErrorHandler(String errorHandler) {
		;
	}

	/**
	 * Get ErrorHandler method name
	 */
	public String getErrorHandler() {
		return null;
	}

	/**
	 * Set page that model should show on next request.
	 */
	public void setCurrentPage(String currentPage) {
		;
	}

	/**
	 * Get page that model should show on next request.
	 */
	public String getCurrentPage() {
		return null;
	}

	/**
	 * Sets the model handle used during the runModel process.
	 */
	public void setModelHandle(String modelHandle) {
		;
	}

	/**
	 * Gets the model handle previously set during the runModel process.
	 */
	public String getModelHandle() {
		return null;
	}


	/**
	 * Sets the last modification check time.
	 */
	public void setLastModifiedTime(long time) {
		;
	}

	/**
	 * Gets the last modification check time.
	 */
	public long getLastModifiedTime() {
		return 0;
	}

  public void setProfileSetLastUpdateTime(long time)
  {}

  public long getProfileSetLastUpdateTime()
  { return 0; }

	public void saveRegenSettings(long lastModifiedTime, String name,
			boolean isFileModel, IProfileData profileData) {
		;
	}

	public RegenSettings getRegenSettings() {
		return null;
	}

  public void setRegenSettings(RegenSettings regenSettings) {
    ;
  }

  public String getExplicitProfiles()
  {
    return null;
  }

  public void setExplicitProfiles(String explicitProfiles)
  {
    ;
  }

  static public Model genRunModel(String modelId, boolean isFileModel,
        ServiceRequestContext context, String profileName)
  { return null; }

	static public Model genRunModel(String modelId, ServiceRequestContext context,
			String profileName) {
		return null;
	}

	public String getUniqueID() {
		return null;
	}

	public String getModelID() {
		return null;
	}

	public boolean isFileModel() {
		return false;
    }

    public List getPages()
    { return null; }

    public Page addPage(String userReadableName, TaggedData contents)
    { return null; }

    public void addPage(Page page)
    {}

    public Page getPage(String page_id)
    { return null; }

    public ModelObjectBase getContainedObject(String id)
    { return null; }

    public Variable getVariable(String id)
    { return null; }

    public EventDeclaration getEventDeclaration(String eventDeclaration_id)
    { return null; }

    public java.util.List getControls()
    { return null; }

	/**
	 * Convert this model's schema with the given name to a DataDescription.
	 */
	public DataDescription getSchemaAsDataDescription(String name) {
		return null;
	}

	/**
	 * Get a schema, represented as an BSXML object, from the Model.
	 */
	public TaggedData getSchema(String name) {
		return null;
	}

	/**
	 * Add schema represented as an BSXML object (TaggedData) object to the
	 * Model.
	 */
	public void addSchema(String name, TaggedData dataDescription) {
		;
	}

	public XmlNode resolveXPath(String path)
	throws IOException {
		return null;
	}

	public XmlNode resolveXPathNoException(String path) {
		return null;
	}

	public void makeFromTaggedData(ITaggedData tdModel) {
		;
	}

	public HashMap getExternalObjectReferences() {
		return null;
	}

	public void setExternalObjectReferences(HashMap h) {
		;
	}

	public boolean getSessionSingleton() {
		return false;
	}

	public void setSessionSingleton(boolean sessionSingleton) {
		;
	}

	public boolean getServerSingleton() {
		return false;
	}

	public void setServerSingleton(boolean serverSingleton) {
		;
	}

	public boolean isFailoverEnabled() {
		return false;
	}

	public void setFailoverEnabled(boolean failoverEnabled) {
		;
	}

	static public void enableOutputCaching(boolean enable) {
		;
	}

	/**
	 * Get the cache to use for this model.
	 */
	public ObjectCache getOutputCache() {
		return null;
	}

	public void clearOutputCache() {
		;
	}

	public boolean isOutputCached(String strName) {
		return false;
	}

	public TaggedData getCachedOutput(String strName) {
		return null;
	}

	public void putCachedOutput(long cacheExpirationLength, String strName,
			TaggedData tdValue) {
		;
	}


	public String makeUniqueTriggerID(String prefix) {
		return null;
	}



	public String makeUniqueContainedModelID(String prefix) {
		return null;
	}

	public boolean needFailoverMetaDataWrite() {
		return false;
	}


	public Map getClassMethodCache()
	{
		return null;
	}

}

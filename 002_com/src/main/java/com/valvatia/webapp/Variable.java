package com.valvatia.webapp;

import java.util.Iterator;

/**
 * Interface implemented by variables
 */
public interface Variable extends WebAppObject
{
    // supported data types
    public static final String TYPE_STRING  = "String";
    /**
     * These strings are the values passed to setType and returned by getType. The XML type is
     * spelled "XMLData".
     */
    public static final String TYPE_BOOLEAN = "Boolean";
    public static final String TYPE_INTEGER = "Integer";
    public static final String TYPE_DOUBLE  = "Double";
    public static final String TYPE_FLOAT = "Float";
    public static final String TYPE_LONG = "Long";
    public static final String TYPE_XML     = "XMLData";
    public static final String TYPE_OBJECT  = "Object";
    
    // persistence flags
    public static final int PERSIST_STATEFUL  = 0;
    /**
     * Values for setPersistFlag and getPersistFlag. Their numbers overlap the scope constants:
     * PERSIST_REQUEST_SCOPE and SCOPE_REQUEST are both 3, so compare a value only with its own
     * group.
     */
    public static final int PERSIST_NOTPERSISTED = 1;
    public static final int PERSIST_READONLY = 2;
    public static final int PERSIST_REQUEST_SCOPE = 3;

    // scopes
    public static final  int SCOPE_SESSION = 0;
    /**
     * Scope values skip 2. Code that treats scopes as a contiguous 0..n range would meet a value
     * with no meaning.
     */
    public static final  int SCOPE_NONE = 1;
    public static final  int SCOPE_REQUEST = 3;
    public static final  int SCOPE_APPLICATION = 4;
    
	/**
	 * property name for a method's base class
	 */
	public static final String METHOD_BASE_CLASS = "methodBaseClass";
	
	// property settings
	/**
	 * indicates to initialize a variable only once for the request
	 */
	public static final String INITIALIZE_ONCE_PER_REQUEST = "wpf.variable.initializeOncePerRequest";
    /**
     * Gets the value of this variable
     */
    Object getValue();

    /**
     * Gets the internal variable value.
     */
    Object getInternalValue();
    
    /**
     * Sets the variable from a java object
     * @param value
     */
    void setValue(Object value);

    /**
     * This sets the variable's value from a string (this interface allows
     * the variable to interpret the string value).
     * @param sValue string value
     */
    void setValueFromString(String sValue) throws Exception;

	/**
	 * Sets the type of variable
	 */
	void setType(String theType);

	/**
	 * Gets the variable type
	 */
	String getType();

	/**
	 * Method used for defining schema models
	 */
	void setSchemaPath(String schemaPath);

	/**
	 * Method used for defining schema models
	 */
	String getSchemaPath();

    /**
    * Used for data definition model
    */
    DataDefinitionElement getDataDefinition();
	 
	/** Defined persist flags (above) */
	void setPersistFlag(int newflag);

	/** Gets the persistance value */
	int getPersistFlag();

	/** Sets the classname of an object that is to be instantiated using the setInstantiateMethod */
	void setObjectClassName(String className);

	/** Gets the name of the classname of an object that is to be instantiated
	 *  using the setInstantiateMethod
	 */
	String getObjectClassName();

	/** Sets the methodName of the method that is to be called to initialize
     * a linked object variable.
     */
    void setInstantiateMethod(String methodName);

	/** Gets the method name (used to instantiate an object) */
	String getInstantiateMethod();
	
	/** Sets the behavior for whether a request for a linked object variable initializes the instance if it 
	 * is there, as well as if it's not there */
	void setInitializeEveryFetch(boolean every);

	/** Gets the behavior for whether a request for a linked object variable initializes the instance
	 * if it's there, as well as if it's not there */
	boolean getInitializeEveryFetch();

    /**
     * Set an init property
     */
    InitializationProperty setInitializationProperty(String name, Object value);

    /**
     * Gets init property
     */
    InitializationProperty getInitializationProperty(String name);

    /**
     * @return an Iterator of InitializationProperties.
     */
    Iterator getInitializationProperties();

    /**
     * Notifies monitors that a variable has changed
     */
    void notifyValueChanged();
}

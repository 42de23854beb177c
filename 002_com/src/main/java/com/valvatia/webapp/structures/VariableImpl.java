package com.valvatia.webapp.structures;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.InitializationProperty;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.VariableContext;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The variable object can store a simple value such as an String, or a more
 * complex value, such as an Element in a document. It also provideds the
 * ability to initialize the value from an instantiate method.
 */
public class VariableImpl extends WebAppObjectBase implements VariableInternal, Externalizable {

	private String type;
    private String schemaPath = null; 	// point to a plugin component output/schema xml, or simple type
    private DataDefinitionElement dataDefinitionElement = null; // If DT, may have validation info
    private Object value = null;
	private String objectClassName;
	private String methodName;
	/**
	 * Values read in this class: 0 lets the value be serialized, 3 is request scoped, and 2 with
	 * an object class name also links a source variable.
	 */
	private int persistFlag;
	/**
	 * Set only by setStructureMembers, for persist flag 3, or 2 with an object class name.
	 */
	private VariableImpl sourceVariable = null;
	private VariableContext variableContext = null;
	private boolean isExecutionMode = false;
	private boolean initializeEveryFetch = false;
	private HashMap initProperties = null;

	/**
	 * Constructor with no arguments. Default constructor is required by the
	 * Externalizable interface.
	 */
	public VariableImpl() {
	}

	/**
	 * Variable Constructor
	 */
	public VariableImpl(String name, String schemaPath, String type) {
		this.name = name;
        this.schemaPath = schemaPath;
		this.type = type;
	}

	/**
	 * Implements the Variable.getValue() method.
	 * 
	 * @return an Object value.
	 */
	public Object getValue() {
    	return getVariableValue(false);
    }    
    
    /**
	 * Implements VariableInternal.getInternalValue() method.
	 * 
	 * @return an Object value, fetched without instantiation.
	 */
	public Object getInternalValue() {
    	return getVariableValue(true);
    }
    
    /**
     * Request-scoped variables with a source variable are resolved first. After that, the value is
     * instantiated when needed. Otherwise the variable processor is notified. The processor is not
     * called on the instantiation path.
     */
    protected Object getVariableValue(boolean bypassInstantiation) {
        // instantiate variable value following the required sequence 
    
        // if variable persist flag is request scoped, return the request scoped value
        if (getPersistFlag() == 3 && sourceVariable != null) {
            return VariableUtil.getRequestScopedValue(this, bypassInstantiation);
        }
        // if variable needs initialization or has no value, 
        // then instantiate the value
        if (!bypassInstantiation && (needsInitialization(variableContext) || value == null)){
            VariableUtil.instantiateObjectValue(this);
        }
        else // process variable during other triggers
		{
			VariableProcessorFactory.processVariableValue(this);
		}
		return value;
	}

	/**
	 * Implements the Variable.setValue(Object valus) method.
	 * 
	 * @param Object,
	 *            the value.
	 */
	public void setValue(Object value) {
		// Once execution mode is set, every setValue call throws.
		if (isExecutionMode) {
            throw new WebAppRuntimeException(StringUtil.printf(
                Messages.getString("VariableImpl.0"), name));
		}
		
		// A String for a variable of another type is parsed by type and objectClassName. Parse
		// failures are rethrown as WebAppRuntimeException.
		if (value != null && type != "String" && (value instanceof String)) {
			try {
				setValueFromString((String)value);
			} catch (Exception ex) {
				throw new WebAppRuntimeException(ex);
			}
		} else {
			VariableUtil.setValueInternal(this, value);
		}
	}

	/**
	 * setValueFromString(String)
	 */
	public void setValueFromString(String valueString) throws java.lang.Exception {
		VariableUtil.setValueInternal(this, VariableUtil.valueFromString(valueString, type, objectClassName));
	}

	/**
	 * Implements the Variable.setType(String type) method.
	 * 
	 * @param String,
	 *            the type.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Implements the Variable.getType() method.
	 * 
	 * @return String, the type.
	 */
	public String getType() {
		return type;
	}

 	/**
 	 * Implements the Variable.setSchemaPath method.
 	 * 
 	 * @param schemaPath
 	 */
 	public void setSchemaPath(String schemaPath) {
 		this.schemaPath = schemaPath;
 	}
 	
 	/**
 	 * Implements the Variable.getSchemaPath method.
 	 * 
 	 * @return schemaPath.
 	 */
 	public String getSchemaPath() {
 		return this.schemaPath;
 	}
 	    
    /**
     *  Implements the Variable.getDataDefinition() method.
     * 
     * @return DataDefinitionElement - the dataDefinition Element.
     */
    public DataDefinitionElement getDataDefinition() {
        // schemaPath splits at the first '/'. For "orders/row/item", the schema is "orders" and
        // the subtype is "row/item". Without a '/', the subtype is "". Once found, the definition
        // is cached. A null lookup result is tried again on the next call.
        String sPath = this.schemaPath;
        if (sPath != null && dataDefinitionElement == null) {
            String subType = "";

            int pos = sPath.indexOf('/');
            if (pos != -1) {
                subType = sPath.substring(pos + 1);
                sPath = sPath.substring(0, pos);
            }

            Schema schema = webApp.getSchema(sPath);
            if (schema != null) {
                dataDefinitionElement = schema.findDataDefinition(subType);
            }
        }

        return dataDefinitionElement;
    }
 	
 	/**
	 * Implements the Variable.setPersistFlag method.
	 * 
	 * @param persistFlag
	 *            the persist flag.
	 */
	public void setPersistFlag(int persistFlag) {
		this.persistFlag = persistFlag;
	}

	/**
	 * Implements the Variable.getPersistFlag() method.
	 * 
	 * @return int, indicator of how the variable is persisted.
	 */
	public int getPersistFlag() {
		return persistFlag;
	}

	/**
	 * Implements the Variable.setObjectClassName(String) method.
	 */
	public void setObjectClassName(String objectClassName) {
		this.objectClassName = objectClassName;
	}

	/**
	 * Implements the Variable.getObjectClassName() method.
	 * 
	 * @return string, class name of the object.
	 */
	public String getObjectClassName() {
		return objectClassName;
	}

	/**
	 * Implements the Variable.setInstantiateMethod(String) method.
	 * 
	 * @param the name of the instantiate method.
	 */
	public void setInstantiateMethod(String methodName) {
		// The name is stored even when no such method exists. The association is added only when
		// the domain object, web app and method are all present. At design time, the web app's
		// builder ID replaces the builder call's ID.
		this.methodName = methodName;
		
		// associate this variable to the assigned instantiate method
		WebAppDomainObject dObj = getWebAppDomainObject();
		Method method; 
		if (dObj != null && webApp != null) {					
			method = webApp.getMethod(methodName);
			if (method != null) {
				String builderID = getBuilderCall().getBuilderCallID();
				if (webApp instanceof WebAppImplDesignTime) {
					WebAppImplDesignTime wadt = (WebAppImplDesignTime) webApp;
					builderID = wadt.getBuilderID();
				}
				WebAppUtil.addAssociation(dObj, method, builderID,
						"usedToInstantiate", null,
						WebAppUtil.ASSODIR_TARGET);
			}
		}			
	}

	/**
	 * Implements the Variable.getInstantiateMethod() method.
	 * 
	 * @return string, name of the instantiate method
	 */
	public String getInstantiateMethod() {
		return methodName;
	}

	/**
	 * Implements the Variable.setInitializeEveryFetch method.
	 */
	public void setInitializeEveryFetch(boolean everyTime) {
		initializeEveryFetch = everyTime;
	}

	/**
	 * Implements the Variable.getInitializeEveryFetch method.
	 */
	public boolean getInitializeEveryFetch() {
		return initializeEveryFetch;
	}

	/**
	 * Implements the VariableInternal.needsInitialization method.
	 * 
	 * @param variableContext
	 * @return true if the value must be initialized on this fetch
	 */
	public boolean needsInitialization(VariableContext variableContext) {
		
	    //  initializeEveryFetch=true indicates that variable value must be 
        // initialized each time it is fetched. the followings support if the 
        // variable is bound to the HttpRequest object. In this case, 
        // initialized only so many times per the Http request rather than every
        // time it is fetched
		boolean initializeEveryFetch = getInitializeEveryFetch();
		// The per-request key is instance ID + name + "_initialized". For instance "m1" and
		// variable "count", it is "m1count_initialized". The first fetch in a request returns true
		// and sets the key; later fetches return false. Without the property or a context, the
		// flag is returned on every fetch.
		if (initializeEveryFetch && variableContext != null &&
			"true".equals(getProperty("wpf.variable.initializeOncePerRequest"))) {
			// test if it has not be be initialized already in this request
			String id = StringUtil.strcat(variableContext.getInstanceID(),
				this.name, "_initialized");
			if (variableContext.getRequestAttribute(id) != null) {
				return false;
			}
			// set to not run again for the remainder of the request
			variableContext.setRequestAttribute(id, "true");
		}
		return initializeEveryFetch;
	}

	/**
	 * Use the working copy to get the ivars and set in the real copy.
	 * If the value is serializable only the structure members are copied,
	 * otherwise the value is cloned as well.
	 */
	public void restoreFromFailover(VariableImpl sourceWebAppVariable) {
	    // A serializable value already came through writeExternal, so only the structure members
	    // are copied. Any other value is cloned from the source.
	    if (isSerializable()) {
	        setStructureMembers(sourceWebAppVariable);
	    } else {
	        setClassMembers(sourceWebAppVariable);
	    }

	}
    
    /**
     * Sets class members including the value
     * 
     * @see com.valvatia.webapp.structures.WebAppObjectBase#setClassMembers(com.valvatia.webapp.structures.WebAppObjectBase)
     */
    public void setClassMembers(WebAppObjectBase webAppObject) {
        // The value goes through VariableUtil.cloneValue and is not assigned directly.
        setStructureMembers((VariableImpl) webAppObject);
        VariableImpl variable = (VariableImpl) webAppObject;
        
        // clone the value (if appropriate)
        this.value = VariableUtil.cloneValue(this, variable.value);
    }

	/**
	 * setStructureMembers()
	 */
	public void setStructureMembers(VariableImpl variable) {
		// Copies everything except the value, context, execution mode, cached data definition and
		// initialization properties.
		super.setClassMembers(variable);
		this.type = variable.type;
        this.schemaPath = variable.schemaPath;
		this.objectClassName = variable.objectClassName;
		this.methodName = variable.methodName;
		persistFlag = variable.persistFlag;
		initializeEveryFetch = variable.initializeEveryFetch;

		// set sourceVariables for either request scope or application scope
		// with an objectClassName
		if (persistFlag == 3
			|| (persistFlag == 2 && objectClassName != null)) {
			this.sourceVariable = variable;
		}
	}

	/**
	 * Implements VariableInternal.setExecutionMode() method.
	 */
	public void setExecutionMode() {
		isExecutionMode = true;
	}

	/**
	 * Implements VariableInternal.isExecutionMode() method.
	 */
	public boolean isExecutionMode() {
		return isExecutionMode;
	}

	/**
	 * Generate XML for this object
	 * 
	 * @return XML object description
	 */
	public IXml getXML() {
		IXml xml = getBaseXML("Variable");
		xml.setAttribute("Type", this.type);
		xml.setAttribute("PersistFlag", Integer.toString(persistFlag));

        if (schemaPath != null) {
            xml.addChildWithText("SchemaPath", this.schemaPath);
        }
        
		if (this.methodName != null) {
			xml.addChildWithText("InstantiateMethod",
					this.methodName);
		}

		if (this.objectClassName != null) {
			xml.addChildWithText("ObjectClassName",
					this.objectClassName);
		}

		if (this.value != null) {

			// XML values are added as a cloned child element, others as text
			if (this.value instanceof IXml) {
				IXml xmlValue = (IXml) this.value;
				IXml v = xml.addChildElement("Value");
				v.addChildElement(xmlValue.cloneElement());
			} else {
				xml.addChildWithText("Value", this.value.toString());
			}
		}
		return xml;
	}

	/**
	 * Implements WebAppObject.newInstance() method.
	 */
	public Object newInstance() {
		return new VariableImpl();
	}

	/**
	 * Implements VariablInternal.setVariableContext() method.
	 */
	public void setVariableContext(VariableContext variableContext) {
		this.variableContext = variableContext;
	}

	/**
	 * Check if value can be serialized in the externalizable pass.
	 * Return false if the persist flag is not none, so the value is not serialized.
	 * 
	 * @return true if the value is serializable
	 */
	public boolean isSerializable() {
		// A null value is never Serializable, so this returns false. Any persist flag other than 0
		// also returns false.
		if (!(value instanceof Serializable))
			return false;
		if (persistFlag == 0)
			return true;
		return false;
	}

	/**
	 * Write the object in a serialized form. The class VariableImpl implements
	 * WebAppObjectBase implements the java.io.Externalizable interface, which
	 * provides this writeExterlan(ObjectOutput out) method to store the content
	 * of this object in the passed OjbectInput argument.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// The write order must match readExternal: base fields, the serializable flag, the
		// runtime-created fields, then the value. Null strings are written as "", so they read
		// back as "" and not null. An IOException is logged and then rethrown.
		try {
			super.writeExternal(out);
			boolean isSerializable = isSerializable();
			out.writeBoolean(isSerializable);
			if (runtimeCreated) {
				out.writeUTF(type != null ? type : "");
				out.writeUTF(this.schemaPath != null ? this.schemaPath : "");
				out.writeUTF(this.objectClassName != null ? this.objectClassName : "");
				out.writeUTF(this.methodName != null ? this.methodName : "");
				out.writeBoolean(initializeEveryFetch);
			}
	
			// just output the object
			if (isSerializable) {
				out.writeObject(value);
			}
		} catch (IOException ioe) {
			String message = StringUtil.printf(Messages.getString("VariableImpl.3"), name, webApp.getModelName());
	        LogEvent.writeLogEntryMsgWithThrowable(2, 1, message, ioe);
			throw ioe;	
		}	
	}

	/**
	 * Reads a serialized VariableImpl from the designated ObjectInput.
	 */
	public void readExternal(ObjectInput in) throws java.io.IOException,
	java.lang.ClassNotFoundException {
		// The runtime-created fields are read only when runtimeCreated is true at this point,
		// mirroring writeExternal.
		super.readExternal(in);
		boolean isSerializable = in.readBoolean();
		if (runtimeCreated) {
			type = in.readUTF();
            schemaPath = in.readUTF();
			objectClassName = in.readUTF();
			methodName = in.readUTF();
			initializeEveryFetch = in.readBoolean();
		}
		if (isSerializable) {
			value = in.readObject();
		}
	}
	
	/**
	 * Implements the VariableInternal.setInitializationProperty() method. 
	 * 
	 * @param name the name of the property.
	 * @param value the value of the property.
	 * @return a InitializationProperty referenced by this name, or null.
	 */
	public InitializationProperty setInitializationProperty(String propertyName, Object value) {
		// The map is created on first use. A property with the same name replaces the earlier one.
		if (initProperties == null)
			initProperties = new HashMap();
		InitializationPropertyImpl ip = new InitializationPropertyImpl();
		ip.setName(propertyName);
		ip.setValue(value);
		initProperties.put(propertyName, ip);
		return ip;
	}
	
	/**
	 * Implements the VariableInternal.getInitializationProperty() method. 
	 * 
	 * @param name the name of the property.
	 * @return a InitializationProperty referenced by this name, or null.
	 */
	public InitializationProperty getInitializationProperty(String name) {
		return (initProperties == null) ? null : (InitializationProperty) initProperties.get(name);
	}
	
	/**
	 * Implements the VariableInternal.getInitializationProperties() method. 
	 * 
	 * @return an iterator of InitializationProperty, or null.
	 */
	public Iterator getInitializationProperties() {
		// Returns null when no property was ever set, not an empty iterator.
		return (initProperties == null) ? null : initProperties.values().iterator();
	}

	/**
	 * Implements the VariableInternal.getValueField() method.
	 * Just return the value for persistence layer
	 */
	public Object getValueField() {
		return value;
	}
	
	/**
	 * Implements the VariableInternal.setValueField() method.
	 * Just set the value for persistence layer, does not notify.
	 */
	public void setValueField(Object value) {
		this.value = value;
	}
	
	/**
	 * Implements the VariableInternal.getSourceVariable() method.
     * 
     * Return the sourceVariable if one is set
	 */
	public VariableInternal getSourceVariable() {
		return sourceVariable;
	}
	
	/**
	 * Implements the VariableInternal.getVariableContext() method.
	 */
	public VariableContext getVariableContext() {
		return variableContext;
	}
	
    /**
     * Call VariableUtil.notifyValueChanged() to notify that the value changed.
     */
    public void notifyValueChanged () {
        VariableUtil.notifyValueChanged(this);
    }
    
    public String toString() {
    	// Uses the internal value, so printing never triggers instantiation. A null value gives
    	// "".
    	Object value = getInternalValue();
    	if (value != null) {
    		return value.toString();
    	}
    	return "";
    }

}

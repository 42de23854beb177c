package com.valvatia.builders.webapp.adapters.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Holds the click-to-action information (actions, parameters and localized resources)
 * of a portlet or web service.
 */
public class C2AInfo {
	
	/**
	 * Used both to spot names that are already XSD-qualified and to qualify bare names.
	 */
	private static final String XSD_PREFIX = "xsd:";

    // WSDL resources tag name
    public static final String WSDL_RESOURCES = "WSDLResourceProperty";
    
    // WSDL <Properties> element name
    public static final String PROPERTIES_ELEMENT = "Properties";
    
    // Individual <Property> element name
    public static final String PROPERTY_ELEMENT = "Property";
    
    // Individual <Key> element name
    public static final String KEY_ELEMENT = "Key";
    
    // Individual <Value> element name
    public static final String VALUE_ELEMENT = "Value";
    
    // Name of the variable that we will use to save the C2A Info
    public static final String C2A_INFO_VARIABLE = "_gen_c2a_info";
    
	private String name = null;
	private String targetNameSpace = null;
	/**
	 * Keyed by action name, so adding an action with an existing name replaces the earlier one.
	 */
	private Map<String, ActionInfo> actions = new HashMap<>();
	/**
	 * Localization keys mapped to their display text, filled by addResource and addResourceValue.
	 */
	private Properties properties = new Properties();
    
    /**
     * Filled lazily by initXsdToJavaMap. xsdToJava is assigned last there, so a non-null xsdToJava
     * means javaToXsd and simpleTypes are filled too.
     */
    private static Map xsdToJava = null;
    private static Map javaToXsd = null;
	private static Set simpleTypes = null;

	/**
	 * Creates an C2AInfo object with the specified name and target namespace
	 * @param name the name of the portlet or web service
	 * @param targetNameSpace the target namespace
	 */
	public C2AInfo(String name, String targetNameSpace) {
		this.name = name;
		this.targetNameSpace = targetNameSpace;
	}

    /** 
     * static function for returning the stored C2AInfo on a webApp.  Null if none exists.
     * @param   webApp  
     * @return  public static C2AInfo
     */
    public static C2AInfo getC2AInfo(WebApp webApp) {
        C2AInfo c2aInfo = null;
        // Returns null when the variable was never added, for example before createC2AInfo was
        // called on this webApp.
        Variable variable = webApp.getVariable(C2A_INFO_VARIABLE);
        if (variable != null)
            c2aInfo = (C2AInfo)variable.getValue();
        return c2aInfo;
    }
    
    /** 
     * static function that creates a new C2AInfo Object and stores it on the webApp
     * @param   webApp  
     * @param   name  name of the portlet or web service
     * @param   targetNamespace  the target namespace
     * @return  C2AInfo, never null
     */
    public static C2AInfo createC2AInfo(WebApp webApp, String name, String targetNamespace) {
        // The variable is added with type "Object" and holds the new instance, so a later
        // getC2AInfo on the same webApp returns it.
        Variable variable = webApp.addVariable(C2A_INFO_VARIABLE, "Object");
        C2AInfo c2aInfo = new C2AInfo(name, targetNamespace);
        variable.setValue(c2aInfo);
        return c2aInfo;
    }
	
    /**
     * returns the key to use for localizing text, or the original text if this is not possible.
     *  
     * @param   value  the value of the message to localize
     * @return  String
     */
    public String addResourceValue(String value) {
        String key = value;
        // Text with a space, or with no dot, becomes a generated key. "Show Details" gives
        // "show.details.key", and "Submit" gives "submit.key", both stored with the original text.
        // Text like "my.key" is taken as a key already and is returned unchanged, with no resource
        // added.
        if (value != null && (value.indexOf(' ') != -1 || value.indexOf('.') == -1)) {
            key = value.toLowerCase();
            key = key.replace(' ', '.');
            key = StringUtil.strcat(key, ".key");
            addResource(key, value);    
        }
        return key;
    }
	
	/**
	 * Creates and attaches an ActionInfo object to the C2AInfo object
	 * @param actionName the name of the action
	 * @param caption the action's caption text
	 * @param description the action's description
	 * @return
	 */
	public ActionInfo addActionInfo(String actionName, String caption, String description) {
		ActionInfo actionInfo = new ActionInfo(actionName, caption, description);
		// Replaces any action already stored under this name.
		actions.put(actionName, actionInfo);
		return actionInfo;
	}
	
	
	/**
	 * Return the ActionInfo object with the specified name
	 * @param actionName
	 * @return
	 */
	public ActionInfo getActionInfo(String actionName) {
		return actions.get(actionName);
	}
	
	
	/**
	 * returns an iterator of the ActionInfo objects
	 * @return
	 */
	public Iterator<ActionInfo> getActions() {
		// HashMap iteration, so the order is not the order of addActionInfo calls.
		return actions.values().iterator();
	}

	
	/**
	 * gets the name sepecified for the C2AInfo object
	 * @return
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * gets the target namespace for the C2AInfo object
	 * @return
	 */
	public String getTargetNameSpace() {
		return targetNameSpace;
	}
	
    /**
     * get the full list of properties
     * @return
     */
    public Properties getResources() {
        // Returns the live Properties, so changes made through it affect this object.
        return properties;
    }

    /**
     * get the list of properties as IXml, or null if there are none.
     * @return
     */
    public IXml getResourceXml() {
        IXml parent = null;
        // With no resources, no element is built and null is returned.
        if (properties.size() > 0) {
            Iterator keys = properties.keySet().iterator();
            parent = XmlUtil.create(PROPERTIES_ELEMENT);
            while (keys.hasNext()) {
                IXml propertyElement = parent.addChildElement(PROPERTY_ELEMENT);
                String key = (String)keys.next();
                String value = properties.getProperty(key);
                if (value != null) {
                    propertyElement.addChildWithText(KEY_ELEMENT, key);
                    propertyElement.addChildWithText(VALUE_ELEMENT, value);
                }
            }
        }
        return parent;
    }
	
	/**
	 * add a resource property
	 * @param key
	 * @param value
	 */
	public void addResource(String key, String value) {
		// Overwrites an existing key. Properties is a Hashtable, so a null key or value throws
		// NullPointerException.
		properties.setProperty(key, value);
	}
	
	/**
	 * sets the name of the C2AInfo object
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
	/**
	 * sets the target namespace
	 * @param targetNameSpace
	 */
	public void setTargetNameSpace(String targetNameSpace) {
		this.targetNameSpace = targetNameSpace;
	}	
	
    
    /**
     * Determines if the specified type is a string type.
     * @param   type String to be tested
     * @return  boolean
     */
    public static boolean isStringType(String type) {
        boolean result = false;
        // An empty type counts as a string. "string" matches in any case, but "xsd:string" only in
        // exact case, so "STRING" is true and "XSD:STRING" is false.
        if (StringUtil.isEmpty(type))
            result = true;
        else if ("java.lang.String".equals(type) || "string".equals(type.toLowerCase()) || "xsd:string".equals(type))
            result = true;
        return result;
    }

    /**
     * Determines if the specified type is a simple type.
     * @param   type String to be tested
     * @return  boolean
     */
    public static boolean isSimpleType(String type) {
        boolean result = false;
        // An empty type counts as simple.
        if (StringUtil.isEmpty(type))
            result = true;
        else {
            if (xsdToJava == null) 
                initXsdToJavaMap();
            // Case-sensitive lookup. "int", "xsd:int" and "java.lang.String" match, but
            // "java.lang.Integer" and "xsd:dateTime" do not.
            result = simpleTypes.contains(type);
        }
        return result;
    }
    
    /**
     * Returns the java type for the xsd type.
     * @param   xsdType String to be converted
     * @return  java type
     */
    public static String getJavaType(String xsdType) {
        if (StringUtil.isEmpty(xsdType)) {
            return "java.lang.String";
        }
        // A name with a dot is taken as a Java class name and returned unchanged.
        if (xsdType.indexOf('.') != -1) {
            return xsdType;
        }
        if (xsdToJava == null) 
            initXsdToJavaMap();
        // Bare names are lowercased before prefixing, while prefixed names keep their case. "Int"
        // becomes "xsd:int" and maps to java.lang.Integer. "xsd:dateTime" maps to java.util.Date,
        // but "dateTime" becomes "xsd:datetime", which is not in the map and falls back to
        // java.lang.String.
        if (!xsdType.startsWith(XSD_PREFIX)) {
            xsdType = StringUtil.strcat(XSD_PREFIX, xsdType.toLowerCase());
        }
        String javaType = (String)xsdToJava.get(xsdType);
        if (javaType == null) {
        	javaType = "java.lang.String";
        }
        return javaType;
    }
    
    /**
     * Returns the XSD type for the the Java type.
     * @param   javaType String to be converted
     * @return  xsd type
     */
    public static String getXSDType(String javaType) {
        if (StringUtil.isEmpty(javaType)) {
            // An empty Java type maps to xsd:string.
            return "xsd:string";
        }
        if (javaType.startsWith(XSD_PREFIX)) {
            return javaType;
        } else if (javaType.indexOf('.') == -1) {
            // A name without a dot is taken as a bare XSD name and is not checked against the map.
            // "Boolean" gives "xsd:boolean", and "Foo" gives "xsd:foo".
            return StringUtil.strcat(XSD_PREFIX, javaType.toLowerCase());
        } else {
            if (xsdToJava == null) 
                initXsdToJavaMap();
            String xsdType = (String)javaToXsd.get(javaType);
            // Java classes not in the reverse map, such as java.lang.Long, become xsd:anyType.
            if (xsdType == null) 
                xsdType = "xsd:anyType";
            return xsdType;
        }
    }
    
    
    private static synchronized void initXsdToJavaMap() {
        // Re-checked inside the synchronized method so that callers racing past the unsynchronized
        // null test build the maps only once.
        if (xsdToJava == null) {
            Map map = new HashMap();
            map.put("xsd:string", "java.lang.String");
            map.put("xsd:boolean", "java.lang.Boolean");
            map.put("xsd:int", "java.lang.Integer");
            map.put("xsd:integer", "java.math.BigInteger");
            map.put("xsd:float", "java.lang.Float");
            map.put("xsd:double", "java.lang.Double");
            map.put("xsd:byte", "java.lang.Byte");
            map.put("xsd:dateTime", "java.util.Date");   // not great, as there's a loss of information.
            map.put("xsd:anyType", "java.lang.Object");  // not great, as there's a loss of information.
            // Built by inverting the forward map. Every Java type in it is distinct, so each maps
            // back to a single XSD name.
            javaToXsd = new HashMap();
            Iterator keys = map.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String)keys.next();
                javaToXsd.put(map.get(key), key);
            }
            // dateTime and anyType are not simple here. Bare names and java.lang.String count as
            // simple, but no other Java class name does.
            simpleTypes = new HashSet();
            simpleTypes.add("xsd:string");
            simpleTypes.add("xsd:boolean");
            simpleTypes.add("xsd:int");
            simpleTypes.add("xsd:integer");
            simpleTypes.add("xsd:float");
            simpleTypes.add("xsd:double");
            simpleTypes.add("xsd:byte");
            simpleTypes.add("string");
            simpleTypes.add("boolean");
            simpleTypes.add("int");
            simpleTypes.add("integer");
            simpleTypes.add("float");
            simpleTypes.add("double");
            simpleTypes.add("byte");
            simpleTypes.add("java.lang.String");
            // save the map.
            xsdToJava = map;
        }
    }
	
	/** 
	 * An inner class holding a parameter of the webservice/WSDL
	 */
	public static class ParameterInfo {
		private String name = null;
		private String type = null;
		private String typeName = null;
		private String caption = null;
        private String namespace = null;
        private String value = null;
        /**
         * Stays null until the first alias is added, so getAliasInfo can return null.
         */
        private List<AliasInfo> aliasInfoList = null;
		
		public ParameterInfo(String name, String type, String typeName, String caption, String namespace, String value) {
			this.name = name;
			this.type = type;
            this.typeName = typeName;
			this.caption = caption;
            this.namespace = namespace;
            this.value = value;
		}
		
		public String getCaption() {
			return caption;
		}
		
		public void setCaption(String caption) {
			this.caption = caption;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getType() {
			return type;
		}
		
		public void setType(String type) {
			this.type = type;
		}
		
        public String getTypeName() {
            return typeName;
        }
        
        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
        
		public String getNamespace() {
			return namespace;
		}
		
		public void setNamespace(String namespace) {
			this.namespace = namespace;
		}
        
        public String getValue() {
            return this.value;
        }
        
        public void setValue(String value) {
            this.value = value;
        }
        
        public List<AliasInfo> getAliasInfo() {
            return aliasInfoList;
        }
        
        public AliasInfo addAliasInfo(String name, String namespace) {
            AliasInfo aliasInfo = null;
            // An empty name adds nothing and returns null. A duplicate name is not stored again,
            // but a new, unstored AliasInfo is still returned.
            if (!StringUtil.isEmpty(name)) {
                aliasInfo = new AliasInfo(name, namespace); 
                if (aliasInfoList == null)
                    aliasInfoList = new ArrayList<>();
                if (!aliasInfoList.contains(aliasInfo))
                    aliasInfoList.add(aliasInfo);
            }
            return aliasInfo;
        }
	}

    /**
     * Holds namespace and parameter name.  Namespace could be empty if same namespace as element.
     * Used for finding the parameter name based on its namespace.
     *
     */
    public static class AliasInfo {
        private String name = null;
        private String namespace = null;
        
        public AliasInfo(String name, String namespace) {
            this.name = name;
            this.namespace = namespace;
        }
        
        
        public String getName() {
            return name;
        }
        
        public void setName(String name) {
            this.name = name;
        }
        
        public String getNamespace() {
            return namespace;
        }
        
        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }
        
        @Override
        public boolean equals(Object obj) {
            // Equality compares the name only; the namespace is ignored.
            if (obj instanceof AliasInfo) {
                return (StringUtil.equals(name, ((AliasInfo)obj).name));
            } else {
                return false;
            }
        }
    }
	
	/**
	 * An inner class that holds the actions of the portlet/WSDL
	 *
	 */
	public static class ActionInfo {
		private String actionName = null;
		private String caption = null;
		private String description = null;
	    /**
	     * An action has at most one input parameter. outputParams stays null until the first
	     * output is added.
	     */
	    private ParameterInfo inputParam = null;
        private List<ParameterInfo> outputParams = null;
		
		public ActionInfo(String actionName, String caption, String description) {
			this.actionName = actionName;
			this.caption = caption;
			this.description = description;
		}
		
		public String getCaption() {
			return caption;
		}
		
		public String getDescription() {
			return description;
		}
		
		public String getActionName() {
			return actionName;
		}
		
		public void setCaption(String caption) {
			this.caption = caption;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public void setActionName(String actionName) {
			this.actionName = actionName;
		}
		
		public ParameterInfo getInputParam() {
			return inputParam;
		}
		
		public ParameterInfo addInputParam(String name, String type, String typeName, String caption, String namespace) {
			// A null name or type leaves any earlier input parameter in place and returns it. That
			// value may be null.
			if (name != null && type != null) {
				inputParam = new ParameterInfo(name, type, typeName, caption, namespace, null);
			}
			return inputParam;
		}
		
		public void setInputParam(ParameterInfo inputParam) {
			this.inputParam = inputParam;
		}
		
		public ParameterInfo getOutputParam() {
            // Returns the first output parameter, or null when there are none.
            if (outputParams != null) {
                if (outputParams.size() > 0) {
                    return outputParams.get(0);
                }
            }
            return null;
		}
        
        public List<ParameterInfo> getOutputParams() {
            return outputParams;
        }		
				
		public ParameterInfo addOutputParam(String name, String type, String typeName, String caption, String namespace) {
            ParameterInfo outputParam = null;
            // A null name or type adds nothing and returns null.
            if (name != null && type != null) {
                outputParam = new ParameterInfo(name, type, typeName, caption, namespace, null);
                if (outputParams == null) {
                    outputParams = new ArrayList<>();
                }
                outputParams.add(outputParam);
			}
            return outputParam;
		}
	}
}

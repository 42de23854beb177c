package com.valvatia.webapp.structures;

import com.valvatia.builders.webapp.EventDeclarationBuilder;
import com.valvatia.editor.uitools.designlistener.IModelEditorLayoutListener;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.HashGenElement;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.ConfigInfo;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppUtil;

import java.net.URL;
import java.util.List;

/**
 * Design-time WebApp: each object added through it is also registered as a child domain object of
 * genElement, tagged with the current builderCall. setGenElement must be called before any add
 * method, since most of them dereference genElement.
 */
public class WebAppImplDesignTime extends WebAppImpl {

    /**
     * Names of the domain object and association types.
     */
    public interface Names {
        /**
         * These strings serve as GenElement types, and THEME is also used as the single theme
         * element's name.
         */
        String WEBAPP                                = "WebApp";
        String THEME                                 = "Theme";
        String METHOD                                = "Method";
        String ACTIONLIST                            = "Action List";
        String ACTION                                = "Action";
        String LISTENER                              = "Event Listener";
        String VARIABLE                              = "Variable";
        String LJO                                   = "Linked Java Object";
        String PAGE                                  = "Page";
        String LINKEDMODEL                           = "Linked Model";
        String EVENT                                 = "Event";
        String EVENT_HANDLER                         = "Event Handler";
        String PROPERTY                              = "Property";
        String CONTROL                               = "Control";
        String SCHEMA                                = "Schema";
        String JAVA_CLASSES                          = "Java Classes";
        String CONFIG_INFO                           = "Configuration Information";
        String DATA_SERVICE                          = "Data Service";
        String DATA_SERVICE_OPERATION                = "Data Service Operation";
        String UNASSIGNED_ELEMENTS                   = "[Unassigned Elements]";
        String ALL_NAMED_ELEMENTS                    = "[All Named Elements]";
        String GROUP                                 = "Group";
        String TABLE                                 = "Table";
        String COLUMN                                = "Column";
        String FIELD                                 = "Field";
        String HEADER                                = "Header";
        String LABEL                             	 = "Label";
        String VALIDATION_MESSAGE                    = "Validation Message";
        String SUMMARY_ROW_ENTRY                     = "Summary Row Entry";
        String LOOKUP_TABLE                     	 = "Lookup Table";
        String INPUTS                                = "Inputs";
        String RESULTS                               = "Results";

    };

    /**
     * Stays null until setGenElement is called; the add, rename, replace and putProperty paths use
     * it without a null check.
     */
    protected GenElement genElement = null;

    /**
     * May be null, in which case getBuilderID returns null and elements are added with no builder
     * call.
     */
    protected BuilderCall builderCall = null;

    /**
     * Creates a design time WebApp.
     */
    public WebAppImplDesignTime(RegenSettings regenSettings, GenContext context) {
        super(regenSettings, context);
    }

    /**
     * Returns the GenElement of the WebApp.
     */
    public GenElement getGenElement() {
        return genElement;
    }

    public void setGenElement(GenElement genElement) {
        this.genElement = genElement;
    }

    /**
     * This optional method sets the BuilderCall that will be applied to
     * all domain objects added to this WebAppImpl.
     */
    public BuilderCall setBuilderCall(BuilderCall bCall) {
        // The previous call is returned so a caller can put it back after adding its own objects.
        BuilderCall result = builderCall;
        builderCall = bCall;
        return result;
    }

    /**
     * This optional method can be used to get the string
     * builder ID of the current builder. The builder ID
     * is the builder ID of the BuilderCall set by setBuilderCall
     */
    public String getBuilderID() {
        String result = null;
        if (builderCall != null) {
            result = builderCall.getBuilderCallID();
        }

        return result;
    }

    /**
     * Use setBuilderCall instead.
     */
    public void setBuilderID(String id) {
        // Always throws; the builder ID can only come from the BuilderCall. The stack trace is
        // printed before the throw.
        UnsupportedOperationException ex = new UnsupportedOperationException(StringUtil.printf(Messages.getString("WebAppImplDesignTime.0"),"setBuilderCall","setBuilderID.")); //$NON-NLS-1$ //$NON-NLS-2$
        ex.printStackTrace();
        throw ex;
    }

    /**
     * Add a new method to this WebApp.
     * Returns the new method.
     */
    public Method addMethod(String methodName) {
        Method method = super.addMethod(methodName);
        method.setBuilderCall(builderCall);
        addDomainObject(method);
        return method;
    }

    /**
     * Add a new Action List to this WebApp.
     * Returns the new Action List.
     */
    public ActionList addActionList(String actionListName) {
        ActionList actionList = super.addActionList(actionListName);
        actionList.setBuilderCall(builderCall);
        addDomainObject(actionList);
        return actionList;
    }

    /**
     * Add a Call Method action to an Action List to refer to
     * the Method 'methodName'.
     */
    public ActionListAction addMethodCall(String methodCallName, String methodName) {
        ActionListAction ala = super.addMethodCall(methodCallName, methodName);

        // The action list is looked up under methodCallName, not methodName, and registered as a
        // domain object only if super created one under that name.
        ActionList actionList = super.getActionList(methodCallName);
        if (actionList != null) {
            addDomainObject(actionList);
            actionList.setBuilderCall(builderCall);
            actionList.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
        }

        return ala;
    }

    /**
     * Add a new page to this WebApp.
     * Returns the new page.
     */
    public Page addPage(String pageName) {
        Page page = super.addPage(pageName);
        // ge is null when the page gets no domain object, and then no layout listener is attached.
        // The listener is also skipped if no instance of the class can be obtained.
        GenElement ge = addDomainObject(page);
        if (ge != null) {
            IModelEditorLayoutListener listener = (IModelEditorLayoutListener) ExemplarManager.getClassInstance("com.valvatia.builders.webapp.listeners.PageLocationLayoutListener"); //$NON-NLS-1$
            if (listener != null) {
                ge.addModelEditorLayoutListener(listener);
            }
        }
        // The GenElement takes the WebApp's builderCall directly, so setting it on the page after
        // registration gives the same result.
        page.setBuilderCall(builderCall);
        return page;
    }
    
    /**
     * Add a new Variable to this WebApp.
     * Returns the new variable.
     */
    public Variable addVariable(String name, String type) {
        Variable variable = super.addVariable(name, type);
        addDomainObject(variable);
        variable.setBuilderCall(builderCall);
        return variable;
    }

    /**
     * Add a new Linked Java Object to the WebApp.
     */
    public Variable addLinkedObjectVariable(String name, String className) {
        Variable variable = super.addLinkedObjectVariable(name, className);
        // The type is passed explicitly, bypassing getDomainObjectType, which would yield this
        // type only for a non-null object class name.
        addDomainObject(variable, "Linked Java Object"); //$NON-NLS-1$
        variable.setBuilderCall(builderCall);
        return variable;
    }

    /**
     * Add a new Linked Model to the WebApp.
     */
    public LinkedModel addLinkedModel(String linkedModelName, String modelName) {
        LinkedModel linkedModel = super.addLinkedModel(linkedModelName, modelName);
        addDomainObject(linkedModel);
        linkedModel.setBuilderCall(builderCall);
        return linkedModel;
    }

    /** Event Listener support.
     *  Adds an event listener to the WebApp.
     */
    public void addEventListener(String eventName, String listenerName) {
        // super is given the raw eventName, while the GenElement tree is keyed by the fixed name.
        // Both domain objects below keep the raw eventName.
        super.addEventListener(eventName, listenerName);
        
        // fix the eventName...
        String fixedEventName = EventDeclarationBuilder.fixEventName(eventName);
        // add the Listener to the Event, not a direct child of the WebApp.
        // check if the Event exists already, if not, add it...
        GenElement ge = genElement.getChildElement(Names.EVENT, fixedEventName);
        // The Event element is created only once per fixed name, so its domain object carries the
        // first listener registered for that event.
        if ( ge == null ) {
            ge = genElement.addChildDomainObject(Names.EVENT, fixedEventName, builderCall, getBuilderID(), new EventHandlerDomainObject(this, eventName, listenerName));
        }
        // EventHandlers are stored as the leaf nodes under the appropriate Event...
        ge = ge.addChildDomainObject(null, listenerName, builderCall, getBuilderID(), new EventHandlerDomainObject(this, eventName, listenerName));
        // The handler element was added with a null type, so this hidden type is what identifies
        // it as an event handler.
        ge.setHiddenType(Names.EVENT_HANDLER);
    }

    /**
     * Add a new schema to this WebApp from a url.
     * Returns the new schema.
     */
    public Schema addSchema(String name, URL url) {
        Schema schema = super.addSchema(name, url);
        addDomainObject(schema);
        schema.setBuilderCall(builderCall);
        return schema;
    }

    /**
     * Add a new schema to this WebApp.
     * Returns the new schema.
     */
    public Schema addSchema(String name, String source, String importsLoc) {
        Schema schema = super.addSchema(name, source, importsLoc);
        addDomainObject(schema);
        schema.setBuilderCall(builderCall);
        return schema;
    }

    /**
     * Add a new schema to this WebApp.
     * Returns the new schema.
     */
    public Schema addSchema(String name, String source, String importsLoc, List otherSchemas) {
        Schema schema = super.addSchema(name, source, importsLoc, otherSchemas);
        addDomainObject(schema);
        schema.setBuilderCall(builderCall);
        return schema;
    }

    /**
     * Adds an already created schema.
     */
    public void addSchema(Schema schema) {
        super.addSchema(schema);

        // This bypasses addDomainObject and never sets a builder call on the schema. The back
        // reference is set only when the schema is a WebAppObjectBase.
        SchemaDomainObject schemaDomainObject = new SchemaDomainObject(this, schema);
        genElement.addChildDomainObject(Names.SCHEMA, schema.getName(), builderCall, getBuilderID(), schemaDomainObject);
        WebAppImplDesignTime.setDomainObjectReference(schema, schemaDomainObject);
    }

    /**
     * Add an existing Java class to the Web Application.
     */
    public ClassInfo addClass(String name) {
        ClassInfo classInfo = super.addClass(name);

        // ClassInfo is its own domain object with no WebAppDomainObject wrapper, so
        // getDomainObjectType returns null for it and renames do not move its element.
        genElement.addChildDomainObject(Names.JAVA_CLASSES, name, builderCall, getBuilderID(), classInfo);
        classInfo.setBuilderCall(builderCall);
        return classInfo;
    }

    /**
     * Add configuration information to the Web Application.
     */
    public ConfigInfo addConfigInfo(String name, Object configObject) {
        ConfigInfo configInfo = super.addConfigInfo(name, configObject);

        genElement.addChildDomainObject(Names.CONFIG_INFO, name, builderCall, getBuilderID(), configInfo);
        configInfo.setBuilderCall(builderCall);
        return configInfo;
    }

	/**
	 * Adds a new Data Service.
	 */
	public DataService addDataService(String name) {
		DataService dataService = super.addDataService(name);
        Object domainObject = dataService;
        String builderID = getBuilderID();
        // The data service itself is the domain object, and unlike the other add methods no
        // builder call is set on it.
        genElement.addChildDomainObject(Names.DATA_SERVICE, name, builderCall, builderID, domainObject);
		return dataService;
	}

	/**
	 * Rename an object.
	 */
	protected boolean renameWebAppObject(WebAppObject object, String newName) {

		if (object == null) {
			return false;
		}

		// Captured before super renames the object, because the existing child element is keyed by
		// the old name.
		String oldName = object.getName();

		if (!super.renameWebAppObject(object, newName)) {
			return false;
		}

        // Objects with no domain object type keep their element unchanged. Typed ones get their
        // old element removed and a fresh element and domain object under the new name.
        String objectType = getDomainObjectType(object);
        if (objectType != null) {
            genElement.removeChildElement(objectType, oldName);
            addDomainObject(object, objectType);
        }

		return true;
	}

	/**
	 * Replaces an object and re-registers its domain object under the new name.
	 */
	protected boolean replaceWebAppObject(WebAppObject object, String newName) {

		if (object == null) {
			return false;
		}

		// Captured before super replaces the object, so the element under the old name can be
		// removed.
		String oldName = object.getName();

		if (!super.replaceWebAppObject(object, newName)) {
			return false;
		}

        String objectType = getDomainObjectType(object);
        if (objectType != null) {
            genElement.removeChildElement(objectType, oldName);
            addDomainObject(object, objectType);
        }
		return true;
	}

    /**
     * Puts a value in the property hashtable for a specified property key.
     * A Theme value gets a Theme domain object, other values a Property domain object.
     *
     * @param key The key of the entry in the property hashtable to use for this
     * property
     * @param value Value for the property
     */
    public void putProperty(String key, Object value) {
        super.putProperty(key, value);
		// The key match ignores case. A Theme stored under any other key, or a non-Theme value
		// under this key, falls through to the Property branch.
		if ("valvatia.Theme".equalsIgnoreCase(key)//$NON-NLS-1$
                        && value instanceof Theme) {
			Theme theme = (Theme)value;
			ThemeDomainObject tdo = new ThemeDomainObject(this,theme);
            String themeName = Names.THEME;
            // There is a single theme element whose type and name are both "Theme", so a new theme
            // reuses it instead of adding a sibling.
            GenElement chGE = genElement.getChildElement(Names.THEME,themeName);
			if (chGE == null) {
                chGE = genElement.addChildDomainObject(Names.THEME, themeName, builderCall, getBuilderID(), tdo);
            } else if (chGE instanceof HashGenElement) {
                HashGenElement hashGenElement = (HashGenElement)chGE;
                hashGenElement.setDomainObject(tdo);
                hashGenElement.setBuilderId(getBuilderID());
                hashGenElement.removeExternalAssociations();
            }
            WebAppUtil.makeExternalServableAssociation(this, builderCall, chGE, theme.getFileName());
		} else {
			// Every call adds a Property child keyed by key, including calls whose value super may
			// discard.
			PropertyDomainObject propertyDomainObject = new PropertyDomainObject(this, key, value);
			genElement.addChildDomainObject(Names.PROPERTY, key, builderCall, getBuilderID(), propertyDomainObject);
		}
    }


	/**
	 * Helper method to create a WebAppDomainObject and add it to the model.
	 */
    protected GenElement addDomainObject(WebAppObject object, String objectType) {

        // Returns null when no type can be found, or when the type has no wrapper here (for
        // example CONTROL). In those cases no element is added.
        GenElement rVal = null;

        WebAppDomainObject webAppDomainObject = null;

        // Get type if not supplied.
        if (objectType == null) {
            objectType = getDomainObjectType(object);
        }
        
		if (objectType == null) {
			// no domain object for this kind of object
			return null;
		}
        
        // Action lists map to the Method type in getDomainObjectType, so both are wrapped as
        // MethodDomainObject.
        if (Names.METHOD.equals(objectType) || Names.ACTIONLIST.equals(objectType)) {
		    webAppDomainObject = new MethodDomainObject(this, object);
		} else if (Names.PAGE.equals(objectType)) {
			webAppDomainObject = new PageDomainObject(this, (Page)object);
		} else if (Names.VARIABLE.equals(objectType) || Names.LJO.equals(objectType)) {
			webAppDomainObject = new VariableDomainObject(this, (Variable)object);
		} else if (Names.SCHEMA.equals(objectType)) {
			webAppDomainObject = new SchemaDomainObject(this, (Schema)object);
		} else if (Names.LINKEDMODEL.equals(objectType)) {
			webAppDomainObject = new LinkedModelDomainObject(this, (LinkedModel)object);
		}

        // The object is cast to WebAppObjectBase without a check, so any object reaching this
        // point must extend it.
        if (webAppDomainObject != null) {
            rVal = genElement.addChildDomainObject(objectType, object.getName(), builderCall, getBuilderID(), webAppDomainObject);
            ((WebAppObjectBase)object).setWebAppDomainObject(webAppDomainObject);
        }

        return rVal;
    }

	/** Method which figures out the type of webApp domain object to be added
	 *  to the model.
	 */
	protected GenElement addDomainObject(WebAppObject object) {
		return addDomainObject(object, null);
	}

	/**
	 * Objects that do not extend WebAppObjectBase cannot hold the back reference and are left
	 * unchanged.
	 */
	private static void setDomainObjectReference(WebAppObject wao, WebAppDomainObject wado) {
        if (wao instanceof WebAppObjectBase) {
            ((WebAppObjectBase)wao).setWebAppDomainObject(wado);
        }
    }

    /** method to get the type of webAppDomainObject to be created.
     */
    protected String getDomainObjectType(WebAppObject object) {
        String objectType=null;
		// ActionList shares the Method type. A Variable with an object class name is a Linked Java
		// Object, otherwise a plain Variable. Any other kind returns null.
		if ((object instanceof Method) || (object instanceof ActionList)) {
		    objectType = Names.METHOD;
		} else if (object instanceof Page) {
			objectType = Names.PAGE;
		} else if (object instanceof Variable) {
            Variable v = (Variable)object;
            if (v.getObjectClassName()!=null){
                objectType = Names.LJO;
            } else {
                objectType = Names.VARIABLE;
			}
		} else if (object instanceof Schema) {
			objectType = Names.SCHEMA;
		} else if (object instanceof LinkedModel) {
			objectType = Names.LINKEDMODEL;
		}
        return objectType;
    }
    
    public String toString(){
        return ""; //$NON-NLS-1$
    }
}

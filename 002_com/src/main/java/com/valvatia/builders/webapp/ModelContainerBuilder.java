package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.LazyLoad;
import com.valvatia.builders.webapp.foundation.AJAX;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the control for including/mashing up a separate model into the current model/page.
 * This results in linking a "Linked Model" then using the methods supported in
 * com.valvatia.builders.webapp.methods.ModelContainerSupport to render the linked model out to
 * the current response.
 * 
 */
public class ModelContainerBuilder extends BaseWebAppControlBuilder implements IExemplar, GraphicalViewSubscriber.DesignViewFixer2
{
    /**
     * This property is stored on the linked model; it holds the event names the contained model
     * processes.
     */
    public static final String PROCESSING_EVENTS = "valvatia.ProcessingEvents";
    public static final String HAS_PROPERTY_BROKER_EVENTS = "valvatia.HasPropertyBrokerEvents";
    public static final String CONTAINED_MODELS = "ContainedModels";
    /**
     * getLinkedModelName appends this suffix, so "mc1" becomes "mc1LinkedModel".
     */
    public static final String LM_SUFFIX = "LinkedModel";
    public static final String LJO_SUFFIX = "";
    public static final String DISPATCHER = "_pageDispatcher";
    /**
     * This body goes into one hidden void method per web app, however many containers exist.
     */
    public static final String DISPATCHER_BODY = "{\n    com.valvatia.webapp.JSPSupport.dispatch(webAppAccess);\n}";
    public static final String INSTANTIATOR = "InitializeModelContainer";
    public static final String MODULE_INIT_ACTION = "main";
    public static final String MODULE_INIT_DATA_VARIABLE = "ModelInitializationData";
    public static final String MODULE_INIT_MARKER = "_moduleInitializationComplete";
    public static final String MODEL_CONTAINER_PRE_LOAD_EVENT = "ModelContainerPreLoad";
    private static final String PRE_LOAD_EVENT_PROPERTY = "valvatia.ModelContainerPreLoadEventPresent";
    /**
     * These are the three String arguments of the pre-load event. The string is parsed once,
     * lazily, by getPreLoadEventSignature.
     */
    private static final String PRE_LOAD_EVENT_SIGNATURE = "<Arguments>" +
    	"<Argument><Name>ContainerName</Name><Type>String</Type></Argument>" +
    	"<Argument><Name>ModelName</Name><Type>String</Type></Argument>" +
    	"<Argument><Name>ProfileName</Name><Type>String</Type></Argument>" +
    	"</Arguments>";
    /**
     * This value is shared by all instances and is written only inside the synchronized getter.
     */
    private static IXml preLoadEventSignature = null;
    
    /**
     * PRE_CODE and POST_CODE wrap the argument list into a JSP scriptlet. The argument order built
     * in handleControl must match renderModel's parameters.
     */
    private static final String PRE_CODE = "<% com.valvatia.builders.webapp.methods.ModelContainerSupport.renderModel(webAppAccess, ";
    private static final String POST_CODE = ", out); %>\n";

    private static final String VALVATIA_CONTAINED_MODELS = "valvatia.ContainedModels";
	private static final String LOAD_WHEN_VISIBLE_BUILDERINPUT = "LoadWhenVisible";
    
    private String name;
    private String id;
    private String idRaw;
    private String model;
    private String modelRaw;
    private String errorModel;
    private String profile;
    private String initData;
    private String multiInstance;
    private boolean isSingleton;
    private boolean inheritProfile;
    /**
     * processBuilderInputs runs from both handleControl and handlePostConstruction; this flag
     * makes later calls reuse the parsed values.
     */
    private boolean inputsProcessed = false;
    private boolean deliverRequestEvents;
    
    /**
     * This model is linked in place of ModelName when that input holds a "${" reference, which
     * cannot be resolved at generation time.
     */
    private static final String EMPTY_MODEL = "/factory/core/empty";

    /**
     * Default Constructor
     */
    public ModelContainerBuilder()
    {
        super();
    }

    /**
     * Adds RawText into the DOM that will render the contained model.
     * 
     * @param page
     *            The Page object that represents the Page to the system.
     * @param html
     *            The element the rendering code is added to
     */
    protected void handleControl(Page page, IXml html)
    {
        // If validation fails, no rendering code is emitted for this control.
        processBuilderInputs();
        if (!validateBuilderInputs())
        {
            return;
        }

        // properly output id, not idRaw, because we want to look up the value of id
        String code = StringUtil.strcat(PRE_CODE, "(String)", id);
        code = StringUtil.strcat(code, ", ", model);
        code = StringUtil.strcat(code, ", ", profile);
        code = StringUtil.strcat(code, ", ", initData);
        code = StringUtil.strcat(code, ", ", multiInstance);
        // errorModel and deliverRequestEvents are emitted as string literals. The result looks
        // like renderModel(webAppAccess, (String)<id>, <model>, <profile>, <initData>,
        // <multiInstance>, "<errorModel>", "false", out).
        code = StringUtil.strcat(code, ", \"", errorModel, "\"");
        code = StringUtil.strcat(code, ", \"", Boolean.toString(deliverRequestEvents), "\"");
        code = StringUtil.strcat(code, POST_CODE);

		html.addChildElement(XmlUtil.createRawTextElement(code));
    }

    /**
     * Makes a variable for the containing model and initialize method in the model.
     * 
     */
    protected void handlePostConstruction()
    {
        processBuilderInputs();
        if (!validateBuilderInputs())
        {
            return;
        }

        // Only a literal model name becomes a dependency and joins the contained-models list. The
        // list entry has the quotes of the code form stripped, for example "/a/b" in quotes
        // becomes /a/b. Duplicates are not added twice.
        if (isInputConstant("ModelName"))
        {
            getGenContext().addDependency("Model", StringUtil.replace(model, "\"", ""));

            // we add an external model property so we can get the list of contained reference models

            List children = (List) webApp.getProperty(VALVATIA_CONTAINED_MODELS);
            // The list is created by the first container in the web app and shared by all of them;
            // handleValidation publishes it and clears it.
            if (children == null)
            {
                children = new ArrayList();
                webApp.putProperty(VALVATIA_CONTAINED_MODELS, children);
            }
            String modelName = StringUtil.replace(model, "\"", "");
            if (!children.contains(modelName))
                children.add(modelName);
        }

        // The linked model, init method and linked-object variable are created only when UniqueID
        // is a literal, because their names derive from idRaw.
        if (isInputConstant("UniqueID"))
        {
            if (isInputConstant("ModelName"))
            {
                if (!LinkedModelBuilder.relativeModelExists(webApp, builderCall, modelRaw,
                        "Contained Model")) //$NON-NLS-1$
                {
                    // This return leaves the whole method, so the dispatcher, pre-load event and
                    // lazy loader are skipped as well.
                    return;
                }

                modelRaw = LinkedModelBuilder.resolveRelativeModelReference(modelRaw, webApp);
            }
            String profileRaw = builderInputs.getString("ProfileName", null);

            // At design time the contained model is loaded so that its errors surface on this
            // builder call. A null result is turned into an exception whose message is the model,
            // or model/profile.
            if (genContext.isDesignTime() && isInputConstant("ModelName")
                    && isInputConstant("ProfileName"))
            {
                try
                {
                    WebApp w = LinkedModelBuilder
                            .getLinkedModel(webApp, builderCall, modelRaw, profileRaw);
                    if (w == null)
                    {
						// message displayed below
                        String msg;
                        if (profileRaw == null || profileRaw.length() == 0)
                        {
                            msg = modelRaw;
                        }
                        else
                        {
                            msg = modelRaw + '/'
                                    + profileRaw;
                        }
                        throw new RuntimeException(msg);
                    }

                    // also add back in any render errors
                    LinkedModelBuilder.addModelMessages(builderCall, w, "valvatia.GenerationErrors",
                            "ModelContainerBuilder.Error_in_Contained_Model"); //$NON-NLS-1$
                }
                catch (RuntimeException e)
                {
                    // Any RuntimeException from loading becomes a level-1 message, and generation
                    // continues.
                    builderCall
                            .addMessage(
                                    BuilderCall.SEVERITY_ERROR,
                                StringUtil
                                        .printf(
                                                Messages.getString("ModelContainerBuilder.Linked_model_can__t_be_loaded___32"), //$NON-NLS-1$
                                                e.getMessage()));
                }
            }
            String lmName = getLinkedModelName(idRaw);
            LinkedModel lm = getWebApp().addLinkedModel(lmName,
                    isInputConstant("ModelName") ? modelRaw : EMPTY_MODEL); //$NON-NLS-1$
            // if requested, save the events that this model wants to process so the propertybroker
            // creator will use it
            if (getBuilderInputs().getBoolean("ForwardPropertyBrokerEvents", false)) //$NON-NLS-1$
            {
                // A null result means the contained model declares no processing events, so
                // neither the property nor the web app flag is set.
                Set events = buildEventNames(modelRaw);
                if (events != null)
                {
                    lm.putProperty(PROCESSING_EVENTS, events);
                    webApp.putProperty(HAS_PROPERTY_BROKER_EVENTS, Boolean.TRUE);
                }
            }
            if (isInputConstant("ModelName")) //$NON-NLS-1$
            {
                if (genContext.isDesignTime())
                {
                    WebAppUtil.makeExternalModelAssociation(getWebApp(), getBuilderCall(), lm, modelRaw);
                    genContext.addDependency("Model", modelRaw); //$NON-NLS-1$
                }
                // One DojoEnabled property on the contained model is enough; Dojo is enabled for
                // all pages once, then the search stops.
                if (AJAX.isDojoFeatureSetAvailable(webApp, true))
                {
                    Iterator properties = SourceModelManager.getExternalModelProperties()
                            .findByModelID(modelRaw).iterator();
                    while (properties.hasNext())
                    {
                        Quadruple q = (Quadruple) properties.next();
                        if (q.getPropertyName().equals("DojoEnabled"))
                        {
                            invokeDojoEnable();
                            break;
                        }
                    }
                }
            }
            // A non-empty literal profile overrides InheritProfile and forces inheritance off.
            if (isInputConstant("ProfileName") && profileRaw != null && profileRaw.length() > 0)
            { 
                lm.setProfileName(profileRaw); //$NON-NLS-1$
                inheritProfile = false;
            }
            lm.setInheritExplicitProfile(inheritProfile);
            // The property is set only for multi-instance containers; its absence means singleton.
            if (!isSingleton)
                lm.putProperty("valvatia.IsSingleton", "false");
            // For idRaw "mc1", the init method is "mc1InitializeModelContainer" and the
            // linked-object variable is "mc1". The variable is instantiated through that method.
            String initName = idRaw + INSTANTIATOR;
            Method init = getWebApp().addMethod(initName);
            String body = "{\n\treturn new com.valvatia.builders.webapp.methods.ModelContainerImpl("; //$NON-NLS-1$
            body = StringUtil.strcat(body, id + ", "); //$NON-NLS-1$
            body = StringUtil.strcat(body, model + ", ");//$NON-NLS-1$
            body = StringUtil.strcat(body, profile + ", ");//$NON-NLS-1$
            // isSingleton is fixed at generation time, while renderModel receives multiInstance,
            // which may be evaluated at runtime.
            body = StringUtil.strcat(body, isSingleton + ", ");//$NON-NLS-1$
            body = StringUtil.strcat(body, "\"", errorModel + "\", ");//$NON-NLS-1$
            body = StringUtil.strcat(body, deliverRequestEvents + ");\n}"); //$NON-NLS-1$

            init.setBody(body);
            init.setReturnType("com.valvatia.builders.webapp.methods.ModelContainer"); //$NON-NLS-1$
            init.setVisibility(WebAppObject.NEVER_VISIBLE);
            Variable ljo = getWebApp().addLinkedObjectVariable(idRaw,
                    "com.valvatia.builders.webapp.methods.ModelContainer");
            ljo.setInstantiateMethod(initName);
            ljo.setVisibility(WebAppObject.NEVER_VISIBLE);
        }

        // this method is required
        if (getWebApp().getMethod(DISPATCHER) == null)
        {
            Method dispatcher = getWebApp().addMethod(DISPATCHER); //$NON-NLS-1$
            dispatcher.setReturnType("void"); //$NON-NLS-1$
            dispatcher.setBody(DISPATCHER_BODY); //$NON-NLS-1$
            dispatcher.setHidden(true);
        }
        // put in the model container pre-load event.  This will allow a user to customize how the values
        // used to instantiate the model container are created.  This where you might do database pulls 
        // to get the values used to instantiate the model container itself.
        if (getWebApp().getProperty(PRE_LOAD_EVENT_PROPERTY) == null)
        {	
        	EventDeclaration eventDeclarer = new EventDeclaration(builderCall, genContext);
        	eventDeclarer.setName(MODEL_CONTAINER_PRE_LOAD_EVENT);
        	eventDeclarer.setEventName(MODEL_CONTAINER_PRE_LOAD_EVENT);
        	eventDeclarer.setArguments(getPreLoadEventSignature());
            eventDeclarer.invokeBuilder();
            getWebApp().putProperty(PRE_LOAD_EVENT_PROPERTY, Boolean.TRUE);
        }
        boolean loadWhenVisible = builderInputs.getBoolean(LOAD_WHEN_VISIBLE_BUILDERINPUT, false);
        if (loadWhenVisible){
        	LazyLoad lazyLoadBuilder = new LazyLoad(builderCall, genContext);
        	// The loader is named after the Name input, defaulting to "ModelContainerLoader".
        	lazyLoadBuilder.setName(builderInputs.getString("Name", "ModelContainer")+"Loader");
        	lazyLoadBuilder.initializeBuilderInputs();
        	lazyLoadBuilder.setPageLocation(pageLocation);
        	lazyLoadBuilder.invokeBuilder();
        }
    }

    /**
     * The contained-model names are joined with ':', so [/a, /b] becomes "/a:/b". The property is
     * then cleared so the list is published only once per generation.
     */
    protected void handleValidation()
    {
        super.handleValidation();

        // publish the collected contained models as an external model property
        List children = (List) webApp.getProperty(VALVATIA_CONTAINED_MODELS);

        if (children != null)
        {
            String names = StringUtil.buildDelimitedString(children, ':');
            genContext
                    .addExternalModelProperty(CONTAINED_MODELS, names);
            webApp.putProperty(VALVATIA_CONTAINED_MODELS, null);
        }
    }

    private void invokeDojoEnable() 
    {
		  Map inputs = new HashMap();
		  inputs.put("PageName", "AllPages"); //$NON-NLS-1$
		  AJAX.invokeDojoEnable(builderCall, genContext, inputs);
		}

	/**
	 * The parse happens once per JVM. A parse failure is rethrown unchecked, wrapped in
	 * WrappedException.
	 */
	private static synchronized IXml getPreLoadEventSignature()
    {
    	if (preLoadEventSignature == null)
    	{
    		try {
				preLoadEventSignature = XmlUtil.parseXml(PRE_LOAD_EVENT_SIGNATURE);
			} catch (Exception e) {
				throw new WrappedException(e);
			}
    	}
    	return preLoadEventSignature;
    }
    /**
     * Get the name of the created linked model.
     * 
     * @param moduleContainerID
     *            the original ID specified in the Model Container builder
     * @return the linked model name
     */
    public static String getLinkedModelName(String moduleContainerID)
    {
        return StringUtil.strcat(moduleContainerID, LM_SUFFIX);
    }

    /**
     * Get the name of the linked object.
     * 
     * @return the linked object name
     */
    public static String getLinkedObjectName(String moduleContainerID)
    {
        return moduleContainerID;
    }

    /**
     * An input counts as constant unless it contains "${". A missing input reads as "" and so
     * counts as constant.
     */
    private boolean isInputConstant(String inputName)
    {
        String value = getBuilderInputs().getString(inputName, ""); //$NON-NLS-1$
        return value.indexOf("${") < 0; //$NON-NLS-1$
    }

    /**
     * Gets the code value for the specified input.
     * 
     * @param inputName
     *            The name of the builder input to get the value for.
     * @param defaultValue
     *            The default value to use if the input is not specified.
     * @param type
     *            The return value type of the input, also declared type if it is a stored value.
     * @return The code (Java or literal) to use in the generated method.
     */
    private String getCodeInput(String inputName, String defaultValue, String type)
    {
        // The result is code text: a literal or an indirect reference resolving to type.
        String inVal = builderInputs.getString(inputName, defaultValue);
        return webApp.generateIndirectReference(inVal, type);
    }

    /**
     * If the model check fails, the early return leaves inputsProcessed false, so the next call
     * parses the inputs again.
     */
    protected void processBuilderInputs()
    {
    	if (inputsProcessed)
        {
    		return;
        }

        name = getBuilderInputs().getString("Name", null); //$NON-NLS-1$
        // An empty Name falls back to "MC_" plus the name attribute of the first page location, or
        // to "ModelContaner" when there is no location.
        if (StringUtil.isEmpty(name))
        {
            if (!pageLocation.getLocations().isEmpty())
            {
                PageLocationEntry ple = pageLocation.getLocations().iterator()
                        .next();
                name = "MC_" + ple.getLocation().getAttribute("name"); //$NON-NLS-1$
            }
            else
            {
                name = "ModelContaner"; //$NON-NLS-1$
            }
        }

        // An empty UniqueID also falls back to name. idRaw names the generated members, while id
        // is its code form for generated bodies.
        idRaw = getBuilderInputs().getString("UniqueID", name); //$NON-NLS-1$
        if (idRaw == null || idRaw.length() == 0)
        {
            idRaw = name;
        }

        id = generateIndirectReference(idRaw, "String"); //$NON-NLS-1$
        modelRaw = builderInputs.getString("ModelName", ""); //$NON-NLS-1$
        model = getCodeInput("ModelName", "", "String"); //$NON-NLS-1$
        if (!LinkedModelBuilder.relativeModelExists(webApp, builderCall, model, "Contained Model")) //$NON-NLS-1$
        {
            return;
        }

        model = LinkedModelBuilder.resolveRelativeModelReference(model, webApp);
        profile = getCodeInput("ProfileName", "", "String"); //$NON-NLS-1$
        // A null default tells a missing input apart from a given one; a missing input becomes the
        // code literal null.
        initData = getCodeInput("InitializationData", null, "Object"); //$NON-NLS-1$
        if (initData == null)
        {
        	// by default, no initialization data is passed
        	initData = "null";
        }
        // the MultiInstance input decides whether the container is a singleton; it is either
        // a boolean literal or an indirect reference evaluated at runtime
        multiInstance = getBuilderInputs().getString("MultiInstance", null);
        // A literal true/false in any case is quoted, so "TRUE" becomes "\"TRUE\"". Anything else
        // is prefixed with ""+ so the reference is turned into a String at runtime.
        // Boolean.valueOf gives false for a reference, so isSingleton is then true.
        if (multiInstance != null)
        {
            isSingleton = !Boolean.valueOf(multiInstance);
            if (isBoolean(multiInstance)) {
            	multiInstance = StringUtil.strcat("\"", multiInstance, "\"");
            } else {
            	multiInstance = StringUtil.strcat("\"\"+", webApp.generateIndirectReference(multiInstance, "Boolean"));
            }
        } else
        {
            multiInstance = "\"false\"";
            isSingleton = true;
        }
        deliverRequestEvents = getBuilderInputs().getBoolean("ForwardRequestEvents", false);
        inheritProfile = getBuilderInputs().getBoolean("InheritProfile", true);
        errorModel = getBuilderInputs().getString("ErrorModelName", "");
        inputsProcessed = true;
    }

    /**
     * The comparison is case-insensitive, so "True" counts.
     */
    private boolean isBoolean(String value)
    {
    	return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
	}

	/**
     * Validate this builders inputs.
     */
    protected boolean validateBuilderInputs()
    {
        String containerModel = webApp.getModelName();
        // model is code text whose first and last characters are quotes; it must have at least two
        // characters. A literal "/a/b" in quotes becomes /a/b.
        String containedModel = model.substring(1, model.length() - 1);

        // A container that names its own model is rejected with an error and produces no output.
        if (containerModel.equals(containedModel))
        {
            builderCall.addMessage(
                            BuilderCall.SEVERITY_ERROR,
                            Messages
                                    .getString("ModelContainerBuilder.Model_Container_cannot_reference_itself_(infinite_loop)._65")); //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /**
     * Construct a collection of event names from the supplied modelId and return. May return null
     * if there are no event declarations provided. Note, this only looks at the inheritable events,
     * not the events a Linked Object method will process.
     * 
     * @param modelId
     *            the model whose external properties are searched
     * @return the set of namespace-qualified event names, or null
     */
    private static Set buildEventNames(String modelId)
    {
        // This returns null when modelId is empty, when EventDataProperty is missing or empty, or
        // when there are no ProcessingEvents children. Each key is Namespace followed directly by
        // Name, so "ns." and "Update" give "ns.Update".
        Set eventNames = null;
        if (!StringUtil.isEmpty(modelId))
        {
            Collection properties = SourceModelManager.getExternalModelProperties().findByModelID(
                    modelId);
            String eventInfoDoc = getProperty(properties, "EventDataProperty", null); //$NON-NLS-1$
            if (!StringUtil.isEmpty(eventInfoDoc))
            {
                // we got something, build the use events document
                IXml eventData = null;
                try
                {
                    eventData = XmlUtil.parseXml(eventInfoDoc);
                    IXml events = eventData.findElement("ProcessingEvents"); //$NON-NLS-1$
                    if (events != null && events.getFirstChildElement() != null)
                    {
                        eventNames = new HashSet();
                        for (IXml event = events.getFirstChildElement(); event != null; event = event
                                .getNextSiblingElement())
                        {
                            String name = event.getText("Name"); //$NON-NLS-1$
                            String namespace = event.getText("Namespace"); //$NON-NLS-1$
                            String eventKey = namespace + name;
                            eventNames.add(eventKey);
                        }
                    }

                }
                catch (IOException e)
                {
                    // A parse failure is printed and treated as having no events.
                    e.printStackTrace();
                }

            }
        }
        return eventNames;
    }

    /**
     * Searches the passed in collection of properties to extract the desired property. When found,
     * returns the value specified. If not found, returns the default value
     * 
     * @param properties
     *            the properties to search
     * @return the property value or the default value
     */
    private static String getProperty(Collection properties, String name, String defaultValue)
    {
        // If several entries match, the last non-empty value wins. Empty values and a null
        // collection leave the default.
        String value = defaultValue;
        if (properties != null)
        {
            Iterator iter = properties.iterator();
            while (iter.hasNext())
            {
                Quadruple item = (Quadruple) iter.next();
                String propertyName = item.getPropertyName();
                if (propertyName.equals(name))
                {
                    String propertyValue = item.getPropertyValue();
                    if (propertyValue != null && propertyValue.length() > 0)
                    {
                        value = propertyValue;
                    }
                }
            }

        }
        return value;
    }

	/**
	 * This always returns true. Without a designer nothing is added to node; with one, the cached
	 * design-view HTML is framed, or a placeholder asks for it.
	 */
	public boolean prepareForDesignView(GenElement genElement, String tag,
			IXml node, IDesigner designer) {
        /* Display contained model name */
        IXml link = XmlUtil.create("a");
        link.setAttribute("href", modelRaw);
		link.addText(modelRaw);
		link.setAttribute("type", "Model");
        link.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedNode");
        if(designer != null) {
	        IXml mText = designer.getDesignViewHtml(modelRaw);
	        if(mText != null) {
		        IXml containerDiv = ControlHelperForDesignView.createRemoveableFramedDivNoLines(node, Messages
						.getString("ModelContainerBuilder.0"), link, Messages.getString("ModelContainerBuilder.RefreshCachedImage"), null);
		        IXml div = containerDiv.addChildElement("div");
		        div.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedNode");
		        div.addChildElement(mText);
	        } else {
		        IXml containerDiv = ControlHelperForDesignView.createRemoveableFramedDivNoLines(node, Messages
						.getString("ModelContainerBuilder.0"), link, null, null);
		        ControlHelperForDesignView.createRemoveableFramedDiv(containerDiv, Messages.getString("ModelContainerBuilder.GetCachedImage"), null, null, null);
	        }
        }
		return true;
	}

    /**
     * Prototype factory for IExemplar; each call returns a fresh builder whose inputs are not yet
     * processed.
     */
    public Object newInstance()
	{
		return new ModelContainerBuilder();
	}


}

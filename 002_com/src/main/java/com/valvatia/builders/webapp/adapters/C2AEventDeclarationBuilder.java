package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.adapters.methods.C2AInfo;
import com.valvatia.builders.webapp.adapters.methods.C2AWDSLDoc;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.soap.TypeMapping;

import java.util.Iterator;
import java.util.List;

/**
 *  This class declares a C2A event and saves its wsdl document and event data as external model properties.
 */
public class C2AEventDeclarationBuilder extends PortletEventDeclarationBuilder {

    /** C2AInputs are the inputs for a C2A function/service */
    public interface C2AInputs {

        static final public String INPUT_NAME = "C2AInputName"; //$NON-NLS-1$
        static final public String INPUT_TYPE = "C2AInputType"; //$NON-NLS-1$
        static final public String INPUT_TYPE_NAME = "C2AInputTypeName"; //$NON-NLS-1$
        static final public String INPUT_CAPTION = "C2AInputCaption"; //$NON-NLS-1$
        static final public String INPUT_NAMESPACE = "C2AInputNamespace"; //$NON-NLS-1$
        static final public String INPUT_ALIAS_LIST = "InputAliasList"; //$NON-NLS-1$
        static final public String OUTPUT_NAME = "C2AOutputName"; //$NON-NLS-1$
        static final public String OUTPUT_TYPE = "C2AOutputType"; //$NON-NLS-1$
        static final public String OUTPUT_TYPE_NAME = "C2AOutputTypeName"; //$NON-NLS-1$
        static final public String OUTPUT_CAPTION = "C2AOutputCaption"; //$NON-NLS-1$
        static final public String OUTPUT_NAMESPACE = "C2AOutputNamespace"; //$NON-NLS-1$
        static final public String OUTPUT_ALIAS_LIST = "OutputAliasList"; //$NON-NLS-1$
        static final public String NAMESPACE = "C2ANamespace"; //$NON-NLS-1$
        static final public String CAPTION = "C2ACaption"; //$NON-NLS-1$
        static final public String DESCRIPTION = "C2ADescription"; //$NON-NLS-1$
        static final public String RESOURCE_FILE = "C2AResource"; //$NON-NLS-1$
    }

    /**
     * The external model property key for the WSDLDocumentProperty - the value is the wsdl as a String
     */
    public static final String C2A_WSDL_DOC = "C2AWSDLDocProperty"; //$NON-NLS-1$

    /**
     * The external model property key for the C2AResourceFileProperty - the value is the resource file as a String
     */
    public static final String C2A_RESOURCE_FILE = "C2AResourceFileProperty"; //$NON-NLS-1$

    /**
     * The external model property key for the event data - the value is a data model event bindings xml.
     */
    public static final String EVENT_DATA = "EventDataProperty"; //$NON-NLS-1$

    /**
     * Construction collects data and defers this call to Validation. Validation writes the
     * external model properties and returns. super runs in every phase except Validation.
     */
    public void doBuilderCall(GenContext fc, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {

        String cycle = fc.getGenerationPhase();
        if ("Construction".equals(cycle)) { //$NON-NLS-1$

            // Collect information into an C2AInfo
            c2aFirstPhase(webApp, builderCall, builderInputs, fc.isDesignTime());
            // The WSDL and event data are written from the webapp's C2AInfo only in Validation,
            // after construction calls have added their actions to it.
            fc.deferBuilderCall("Validation", builderCall); //$NON-NLS-1$
        } else if ("Validation".equals(cycle)) //$NON-NLS-1$
            {
            String resourceFile = builderInputs.getString(C2AInputs.RESOURCE_FILE, null);
            saveWsdlDoc(fc, webApp, resourceFile);
            saveEventData(fc, webApp);
            return;
        }

        super.doBuilderCall(fc, webApp, builderCall, builderInputs);
    }

    /**
     * Populate a C2AInfo
     * @param webApp
     * @param builderCall
     * @param builderInputs
     * @param isDesignTime
     */
    private static void c2aFirstPhase(WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, boolean isDesignTime) {

        // EventName defaults to "", which becomes the operation name.
        String operationName = builderInputs.getString("EventName", ""); //$NON-NLS-1$ //$NON-NLS-2$

        String operationCaption = builderInputs.getString(C2AInputs.CAPTION, null);
        String description = builderInputs.getString(C2AInputs.DESCRIPTION, null);
        String inputName = builderInputs.getString(C2AInputs.INPUT_NAME, null);
        // Both parameter types default to xsd:string when not given.
        String inputType = builderInputs.getString(C2AInputs.INPUT_TYPE, "xsd:string"); //$NON-NLS-1$
        String inputTypeName = builderInputs.getString(C2AInputs.INPUT_TYPE_NAME, null);
        String inputNamespace = builderInputs.getString(C2AInputs.INPUT_NAMESPACE, null);
        String outputName = builderInputs.getString(C2AInputs.OUTPUT_NAME, null);
        String outputType = builderInputs.getString(C2AInputs.OUTPUT_TYPE, "xsd:string"); //$NON-NLS-1$
        String outputTypeName = builderInputs.getString(C2AInputs.OUTPUT_TYPE_NAME, null);
        String outputCaption = builderInputs.getString(C2AInputs.OUTPUT_CAPTION, null);
        String outputNamespace = builderInputs.getString(C2AInputs.OUTPUT_NAMESPACE, null);
        String C2ANamespace = builderInputs.getString(C2AInputs.NAMESPACE, null);
        // The input caption falls back to the operation caption, so it is null only when both are
        // missing.
        String inputCaption = builderInputs.getString(C2AInputs.INPUT_CAPTION, operationCaption);
        String resourceFile = builderInputs.getString(C2AInputs.RESOURCE_FILE, null);

        //Find Java type for XMLType
        String inputJavaType = TypeMapping.getJavaTypeForXSDType(inputType);
        // An XSD type without a Java mapping becomes Object.
        if (StringUtil.isEmpty(inputJavaType)) {
            inputJavaType = "Object"; //$NON-NLS-1$
        }

        // Without any caption nothing is recorded: no argument, no C2AInfo and no action.
        if (inputCaption == null)
            return;

        // Create argument for input parameter if at Design Time
        if (isDesignTime) {
            // The argument is added only at design time, named from inputName through
            // PBAction.makeJavaName.
            setArgument(builderInputs, PBAction.makeJavaName(inputName), inputJavaType);
        }

        //Get existing instance of C2AInfo object associated with webapp, or create one if one does not exist
        C2AInfo c2aInfo = C2AInfo.getC2AInfo(webApp);
        // One C2AInfo is shared per webapp. The first call's operation name and namespace create
        // it, and later calls reuse it unchanged.
        if (c2aInfo == null) {
            c2aInfo = C2AInfo.createC2AInfo(webApp, operationName, C2ANamespace);
        }

        // Store the resources locally
        if (resourceFile == null) {
            // Without a resource file, captions and description are replaced by what
            // addResourceValue returns and kept in the C2AInfo resources. saveWsdlDoc later saves
            // those as WSDLResourceProperty. With a resource file they pass through unchanged.
            operationCaption = c2aInfo.addResourceValue(operationCaption);
            description = c2aInfo.addResourceValue(description);
            inputCaption = c2aInfo.addResourceValue(inputCaption);
            outputCaption = c2aInfo.addResourceValue(outputCaption);
        }

        // Create an ActionInfo object and add it to the C2AInfo object
        C2AInfo.ActionInfo actionInfo = c2aInfo.addActionInfo(operationName, operationCaption, description);

        // Create an ParameterInfo object for the input param and add it to the ActionInfo object
        C2AInfo.ParameterInfo parameterInfo =
            actionInfo.addInputParam(inputName, inputType, inputTypeName, inputCaption,
                StringUtil.isEmpty(inputNamespace) ? C2ANamespace : inputNamespace);

        // An empty parameter namespace above falls back to the C2A namespace.
        addAliasInfo(C2AInputs.INPUT_ALIAS_LIST, parameterInfo, builderInputs);

        // Create an ParameterInfo object for the output param and add it to the ActionInfo object
        parameterInfo =
            actionInfo.addOutputParam(outputName, outputType, outputTypeName, outputCaption,
                StringUtil.isEmpty(outputNamespace) ? C2ANamespace : outputNamespace);

        addAliasInfo(C2AInputs.OUTPUT_ALIAS_LIST, parameterInfo, builderInputs);
        return;
    }

    /**
     * Add the alias information to the parameterInfo from the builderInputs
     * @param builderInputName
     * @param parameterInfo
     * @param builderInputs
     */
    protected static void addAliasInfo(String builderInputName, C2AInfo.ParameterInfo parameterInfo, BuilderInputs builderInputs) {
        // A missing alias list adds nothing. Each child element gives one alias from its Name and
        // Namespace text.
        IXml inputAliasList = builderInputs.getXml(builderInputName, null);
        if (inputAliasList != null) {
            for (IXml aliasInfo = inputAliasList.getFirstChildElement();
                aliasInfo != null;
                aliasInfo = aliasInfo.getNextSiblingElement()) {
                parameterInfo.addAliasInfo(aliasInfo.getText("Name"), //$NON-NLS-1$
                    aliasInfo.getText("Namespace")); //$NON-NLS-1$
            }
        }
    }

    /**
     * Called in Validation. The resource file property is written even when the webapp has no
     * C2AInfo.
     */
    static void saveWsdlDoc(GenContext fc, WebApp webApp, String resourceFile) {
        C2AInfo c2aInfo = C2AInfo.getC2AInfo(webApp);
        if (c2aInfo != null) {
            // Add wsdl document
            C2AWDSLDoc wsdl = new C2AWDSLDoc(c2aInfo);
            fc.addExternalModelProperty(C2A_WSDL_DOC, wsdl.toString());

            // Add resource information
            IXml resources = c2aInfo.getResourceXml();
            // WSDLResourceProperty is only written when the C2AInfo holds resource XML.
            if (resources != null) {
            	fc.addExternalModelProperty("WSDLResourceProperty", resources.toString()); //$NON-NLS-1$
            }
        }
        // A null or empty resource file name is ignored.
        if ((resourceFile != null) && (resourceFile.length() > 0)) {
            fc.addExternalModelProperty(C2A_RESOURCE_FILE, resourceFile);
        }
    }

    /**
     * Save additional event data information for C2A
     * @param fc
     * @param webApp
     */
    public static void saveEventData(GenContext fc, WebApp webApp) {
        C2AInfo c2AInfo = C2AInfo.getC2AInfo(webApp);
        if (c2AInfo != null) {
            try {
                IXml root = XmlUtil.create("EventData"); //$NON-NLS-1$

                // Input parameters are listed under ProcessingEvents and output parameters under
                // PublishingEvents.
                IXml eventsChild = root.addChildElement("ProcessingEvents"); //$NON-NLS-1$
                IXml publishingEventsChild = root.addChildElement("PublishingEvents"); //$NON-NLS-1$

                Iterator actionINfoList = c2AInfo.getActions();
                while (actionINfoList.hasNext()) {
                    C2AInfo.ActionInfo actionInfo = (C2AInfo.ActionInfo) actionINfoList.next();

                    // add the input parameter
                    C2AInfo.ParameterInfo param = actionInfo.getInputParam();
                    // Actions without an input parameter add nothing under ProcessingEvents.
                    if (param != null)
                        addEventData(param, eventsChild, c2AInfo.getTargetNameSpace());

                    // add the ouput parameters
                    if (actionInfo.getOutputParams() != null) {
                        Iterator outputParamIterator = actionInfo.getOutputParams().iterator();
                        while (outputParamIterator.hasNext()) {
                            C2AInfo.ParameterInfo outParam = (C2AInfo.ParameterInfo) outputParamIterator.next();
                            addEventData(outParam, publishingEventsChild, c2AInfo.getTargetNameSpace());
                        }
                    }
                }

                // Added only after every action has been written. Any Throwable above is printed
                // and leaves EVENT_DATA unset without stopping generation.
                fc.addExternalModelProperty(EVENT_DATA, root.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * add param to parentElement's child element.
     * <Event>
     *    <Name>ToCurrency</Name>
     *    <Type>String</Type>
     *    <Namespace>http://xmethods.net/sd/CurrencyExchangeService.wsdl</Namespace>
     *    <DisplayName>Currency to converto from</DisplayName>
     * </Event>
     * @param param
     * @param parentElement
     * @param C2ANamespace
     */
    private static void addEventData(C2AInfo.ParameterInfo param, IXml parentElement, String C2ANamespace) {
        // add the event
        IXml paramElement = parentElement.addChildElement("Event"); //$NON-NLS-1$

        // The Type element holds the Java type mapped from the parameter's type, not its XSD name.
        paramElement.addChildWithText("Name", param.getName()); //$NON-NLS-1$

        // add the java type
        paramElement.addChildWithText("Type", C2AInfo.getJavaType(param.getType())); //$NON-NLS-1$

        // put in user provided namepsace otherwise use C2ANamespace
        String namespace = 
        	StringUtil.isEmpty(param.getNamespace()) ? C2ANamespace : param.getNamespace();
        
        // The Namespace element is omitted when both the parameter's namespace and the fallback
        // are empty.
        if (!StringUtil.isEmpty(namespace))
            paramElement.addChildWithText("Namespace", namespace); //$NON-NLS-1$

        paramElement.addChildWithText("DisplayName", param.getCaption()); //$NON-NLS-1$

        List aliasInfoList = param.getAliasInfo();
        // AliasList is written only when there is at least one alias.
        if (aliasInfoList != null && aliasInfoList.size() > 0) {
            IXml aliasPropertyEl = paramElement.addChildElement("AliasList"); //$NON-NLS-1$
            Iterator iterator = aliasInfoList.iterator();
            while (iterator.hasNext()) {
                C2AInfo.AliasInfo info = (C2AInfo.AliasInfo) iterator.next();
                IXml aliasElement = aliasPropertyEl.addChildElement("Alias"); //$NON-NLS-1$
                aliasElement.addChildWithText("Name", info.getName()); //$NON-NLS-1$
                // An alias without a namespace gets only a Name element.
                if (!StringUtil.isEmpty(info.getNamespace())) 
                    aliasElement.addChildWithText("Namespace", info.getNamespace()); //$NON-NLS-1$
            }
        }
    }

    /*(non-Javadoc)
    * @see com.valvatia.util.IExemplar#newInstance()
    */
    public Object newInstance() {
        return new C2AEventDeclarationBuilder();
    }

}

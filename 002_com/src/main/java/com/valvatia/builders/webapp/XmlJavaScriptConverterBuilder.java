/*
 * Creates a helper object for one XML-to-JSON conversion and a webapp method that calls it.
 * makeHelper names the helper after the Name input plus "Helper", points it at the converter
 * class, passes Data and Callback as indirect references and copies six more inputs onto it as
 * properties. doBuilderCall then adds a method call named after the Name input plus
 * "ConvertToJSON" that targets the helper's convertXmlToJson method. The helperName field connects
 * the two steps, so makeHelper has to run before the method call is added.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

/**
 * A builder that callout to the XmlJavaScript converter
 */
public class XmlJavaScriptConverterBuilder implements WebAppBuilder {

    /** The name of the convert xml to json method */
    public static final String CONVERT_XML_TO_JSON_METHOD = "convertXmlToJson"; //$NON-NLS-1$
    /**
     * Appended to the Name input to form the generated method name, so Name "orders" gives
     * "ordersConvertToJSON".
     */
    public static final String CONVERT_TO_JSON_SUFFIX = "ConvertToJSON"; //$NON-NLS-1$

    /** The suffix of the helper object name */
    private static final String HELPER_SUFFIX = "Helper"; //$NON-NLS-1$
    /**
     * Set by makeHelper and read by doBuilderCall right after it, so it carries the helper name
     * from one step to the next within a single call.
     */
    private String helperName;

    /**
     * Create the helper
     * @param builderInputs The builder inputs
     * @param webApp The webapp
     */
    private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
        // The empty default means that a missing Name still yields a helper name of just "Helper";
        // Name "orders" gives "ordersHelper".
        helperName = StringUtil.strcat(builderInputs.getString(Constants.Name, ""), HELPER_SUFFIX); //$NON-NLS-1$
        BuilderHelperUtil xmlJSHelperUtil = new BuilderHelperUtil(webApp, helperName,
            "com.valvatia.builders.webapp.methods.XmlJavaScriptConverter", builderInputs); //$NON-NLS-1$
        // Data and Callback are bound as indirect references with the types Object and String,
        // while the inputs in the next lines are forwarded as plain helper properties.
        xmlJSHelperUtil.addIndirectReference(Constants.Data, "Object"); //$NON-NLS-1$
        xmlJSHelperUtil.setHelperProperty(Constants.MarkAttributes);
        xmlJSHelperUtil.setHelperProperty(Constants.TextNodeProperty);
        xmlJSHelperUtil.setHelperProperty(Constants.WriteDirectly);
        xmlJSHelperUtil.setHelperProperty(Constants.ContentType);
        xmlJSHelperUtil.setHelperProperty(Constants.PreventDirectEvaluation);
        xmlJSHelperUtil.setHelperProperty(Constants.ConversionType);
        xmlJSHelperUtil.addIndirectReference(Constants.Callback, "String"); //$NON-NLS-1$
    }

    /*(non-Javadoc)
    * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs)
    */
    public void doBuilderCall(GenContext fc, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        String name = builderInputs.getString(Constants.Name, null);
        // Must come before the method call below, because the helperName used there is assigned
        // here.
        makeHelper(builderInputs, webApp);
        String convertMethodName = StringUtil.strcat(name, CONVERT_TO_JSON_SUFFIX);
        // With Name "orders" this maps the method "ordersConvertToJSON" to the call
        // "ordersHelper.convertXmlToJson".
        webApp.addMethodCall(convertMethodName, StringUtil.strcat(helperName, ".", CONVERT_XML_TO_JSON_METHOD)); //$NON-NLS-1$
    }

    /**
     * XmlJavaScriptConverter builder Constants
     */
    public static interface Constants {

        static final public String Name = "Name"; //$NON-NLS-1$
        static final public String Data = "Data"; //$NON-NLS-1$
        static final public String Callback = "Callback"; //$NON-NLS-1$
        static final public String MarkAttributes = "MarkAttributes"; //$NON-NLS-1$
        static final public String TextNodeProperty = "TextNodeProperty"; //$NON-NLS-1$
        static final public String WriteDirectly = "WriteDirectly"; //$NON-NLS-1$
        static final public String ContentType = "ContentType"; //$NON-NLS-1$
        static final public String PreventDirectEvaluation = "PreventDirectEvaluation"; //$NON-NLS-1$
        static final public String ConversionType = "ConversionType"; //$NON-NLS-1$

        /**
         * The values of the ConversionType input, which reaches the helper only through the
         * setHelperProperty call in makeHelper.
         */
        static final public String ConversionTypeAuto = "auto"; //$NON-NLS-1$
        static final public String ConversionTypeManual = "manual"; //$NON-NLS-1$
        static final public String DEFAULT_TEXT_NODE_PROPERTY = "#text"; //$NON-NLS-1$
    }

}

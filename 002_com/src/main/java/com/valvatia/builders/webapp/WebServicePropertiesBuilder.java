package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/**
 * This builder creates a variable in the webapp that contains the 
 * description and namespace properties of the wsdl document.
 */
public class WebServicePropertiesBuilder implements WebAppBuilder, IExemplar {

    /**
     * The variable name for the wsdl document properties (description and namespace).
     */
    public static final String VARIABLE_WSDLPROPERTIES = "_wsdlDocProperties"; //$NON-NLS-1$

    /**
     * The root XML tag of the wsdl document properties
     */
    private static final String XMLTAG_WSDLDOC = "wsdlDocProperties"; //$NON-NLS-1$

    /*(non-Javadoc)
    * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs)
    */
    public void doBuilderCall(GenContext fc, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        // Any exception is reported as a builder message instead of propagating. If it happens
        // after addVariable, the variable may already exist without a value.
        try {
            String description = builderInputs.getString("Description", null); //$NON-NLS-1$
            String namespace = builderInputs.getString("Namespace", null); //$NON-NLS-1$

            // Make sure web service properties is the first call - ie there is no VARIABLE
            Variable varProperties = webApp.getVariable(VARIABLE_WSDLPROPERTIES);
            // Only the first call in a webapp defines the variable. A later call reports a message
            // and leaves the existing value untouched.
            if (varProperties != null) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("WebServicePropertiesBuilder.Web_Service_Properties_variable___5"), VARIABLE_WSDLPROPERTIES)); //$NON-NLS-1$
                return;
            }

            // Create internal variable to store the wsdl properties
            varProperties = webApp.addVariable(VARIABLE_WSDLPROPERTIES, "XMLData"); //$NON-NLS-1$

            // Create xml for property values
            IXml wsdlPropertiesXML = XmlUtil.create(XMLTAG_WSDLDOC);
            // A null input leaves its child element out. An empty string still produces an empty
            // element.
            if (description != null)
                wsdlPropertiesXML.addChildWithText("description", description); //$NON-NLS-1$
            if (namespace != null)
                wsdlPropertiesXML.addChildWithText("namespace", namespace); //$NON-NLS-1$

            // set the property value for the variable
            varProperties.setValue(wsdlPropertiesXML);
        }
        catch (Exception e) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("WebServicePropertiesBuilder.WebServiceProperties_error___9"), e)); //$NON-NLS-1$
        }
    }

    /*(non-Javadoc)
    * @see com.valvatia.util.IExemplar#newInstance()
    */
    public Object newInstance() {
        // Every instance is created without state, so each exemplar copy starts fresh.
        return new WebServicePropertiesBuilder();
    }

}

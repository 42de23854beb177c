package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SAPAccess;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

import java.util.Properties;

/**
 * SAPPropertiesBuilder
 */
public class SAPPropertiesBuilder implements WebAppBuilder {
    public interface Constants extends SAPFunctionCallBuilder.Constants {
    }

    public SAPPropertiesBuilder() {
        super();
    }

    /**
     * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs)
     */
    public void doBuilderCall(GenContext context, WebApp app, BuilderCall builderCall, BuilderInputs inputs) {
        // Records the connection file and overrides as WebApp properties. Only one builder per
        // WebApp may set them.
        try {
            inputs.getString(Constants.Name, null);
            String connectionFileSource = inputs.getString(Constants.ConnectionFile, null);
            IXml connectionPropertiesOverridesSource = inputs.getXml(Constants.ConnectionProperties, null);
        
		    // Existing property values for the WebApp
		    String existingConnectionFile = (String) app.getProperty("SAP Connection File");
		    IXml existingConnectionProperties = (IXml) app.getProperty("SAP Connection Overrides");
		    
		    // Check whether these properties are already specified for this WebApp...
		    if (existingConnectionProperties != null) {
				// If the connection overrides are already specified, this Builder cannot specify them, too.
				String errorMessage = SAPMessages.getString("SAPPropertiesBuilder.0");  //$NON-NLS-1$
				// Overrides that are already present are an error, and the builder stops before
				// changing any property.
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMessage);
				return;
		    } else {
		    	// The "existing connection properties" are cleared...
		    	// That is, this builder is currently the sole responsible party
		    	// Check that the Connection File has not been set previously
	            if (existingConnectionFile != null) {
	                // An earlier connection file only raises a level 2 message and is then
	                // replaced.
	                String message = SAPMessages.getString("SAPPropertiesBuilder.1");
	                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
	            }
	            
		        // For consistency, make sure that the connection overrides are nonNull
		        if (connectionPropertiesOverridesSource == null) {
		            // An empty "top" element is stored instead of null, so a later call of this
		            // builder sees the overrides as already set.
		            connectionPropertiesOverridesSource = XmlUtil.create("top");
		        }
		        
		        // Set the connection properties to reflect the dialog state.
		 		app.putProperty("SAP Connection File", connectionFileSource);
				app.putProperty("SAP Connection Overrides", connectionPropertiesOverridesSource);
		    }
	        
            // Reading the properties here only surfaces connection problems as a message on this
            // builder call.
            Properties connectionProperties = new Properties();
            String		messageConnectionProperties = SAPAccess.getConnectionProperties(connectionFileSource, connectionPropertiesOverridesSource, connectionProperties);
            if (messageConnectionProperties != null) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, messageConnectionProperties);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new WrappedException(e);
        }
    }
}

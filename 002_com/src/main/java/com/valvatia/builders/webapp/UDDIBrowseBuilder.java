/*
 * Reads a WSDL URL from the builder inputs and registers it with the web app through
 * ServiceCallBuilder. The binding-template tModel URL is tried first, then the selected tModel
 * URL. At design time, a default name is also set when none is given.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.webapp.WebApp;

/**
 * Adds the WSDL URL selected while browsing UDDI to the web application's known WSDLs.
 */
public class UDDIBrowseBuilder implements WebAppBuilder, IExemplar 
{
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
		try {
			String builderName = builderInputs.getString("Name", null);
			if (builderName == null && genContext.isDesignTime())
				builderInputs.setString("DefaultName","UDDIBrowse");
			
			String wsdlurl=builderInputs.getString("DisplayBindingTemplates_TModel_WSDL_URL",null);
			// An empty string counts as missing, so the fallback input is used.
			if(wsdlurl==null||wsdlurl.equals(""))
				wsdlurl=builderInputs.getString("DisplayTModels_SelectedWSDLURL",null);
			if(wsdlurl==null||wsdlurl.equals("")){
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, "No WSDL URL has been selected");
				// Returning early here skips registration; the warning is the only result.
				return;
			}
			
			ServiceCallBuilder.addWsdlToKnownWsdls(wsdlurl,webApp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Exceptions are reported on the builder call instead of being rethrown.
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
		}
    }

	public Object newInstance ()
	{
		return new UDDIBrowseBuilder();
	}
}

package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceTestCoordinator extends ServiceConsumer2Coordinator {
	
	/**
	 * A missing WebApp returns no error and sets nothing. ProviderModel is recorded before the
	 * superclass initializes.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {

		WebApp webApp = getWebApp();
		if (webApp == null) return null;
		
		// save the provider's model.  This will be compared with transformer
		// models when the generated code is parsed
		context.findInputDefinition("ProviderModel").setString(webApp.getModelName());
		
		String err = super.initializeInputs(isNewBuilderCall); 
		if (err != null) return err;
		
		// get the list of services from the model
		List serviceNames = new ArrayList();
		Iterator services = webApp.getDataServices();
		while (services.hasNext()) {
			DataService service = (DataService)services.next();
			serviceNames.add(service.getName());
		}
		
		// Set the list of services into the Service Name webwidget
		getServiceNameInput().setArgument("listDataObject",serviceNames);
		return null;
		
	}
	
	/**
	 * Runs the superclass rules first, then hides the operation inputs regardless of their
	 * outcome.
	 */
	protected void setControlsVisibility() {
		super.setControlsVisibility();

		// specialize for Service Test
		defs.useAllOperations.setVisible(false);
		defs.operationDescription.setVisible(false);
		defs.operationName.setVisible(false);
	}

	
	protected DataService getDataService() {
		String serviceName = getServiceNameInput().getString();
		// A null or empty service name gives null, without looking up the WebApp.
		if (serviceName == null || serviceName.length() == 0) return null;
		WebApp webApp = getWebApp();
		if (webApp == null) return null;
		return webApp.getDataService(serviceName);
	}

	protected WebApp getTargetWebApp() {
		return getWebApp();
	}

	protected void populateContextVariables() {
		// Do nothing.  We don't want or need
		// built-in knowledge of the context in the WebApp Editor.
	}
	
	protected DynamicBuilderInputDefinition getServiceNameInput() {
		return context.findInputDefinition("ServiceName");
	}

}

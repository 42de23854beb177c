/*
 * Holds the settings and operation metadata of one service during generation and writes them out
 * as a data service on the web app. The constructor registers each instance in the web app's
 * ServiceMetadataList, so getService can find it later by name. Generation creates the data
 * service if it is absent, sets its properties, and then runs an OperationGenerator for each
 * operation in the order the operations were added.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceMetadata {
	private List<OperationMetadata> operations = new ArrayList<OperationMetadata>();
	private String serviceName;
	private boolean publicService;
	private boolean exportAsWsdl;
	private boolean wrappedDocLit;
	private boolean maintainState;
	
	private WebApp webApp;
	private BuilderCall builderCall;
	private GenContext genContext;
	
	public ServiceMetadata(WebApp webApp, String serviceName, BuilderCall builderCall, GenContext genContext) {
		super();
		this.webApp = webApp;
		this.serviceName = serviceName;
		this.builderCall = builderCall;
		this.genContext = genContext;
		// Registering here means a second instance with the same name throws from addService
		// during construction.
		ServiceMetadataList list = ServiceMetadataList.getServicesList(webApp);
		list.addService(this);
	}
	
	public static ServiceMetadata getService(WebApp webApp, String serviceName) {
		return ServiceMetadataList.getServicesList(webApp).getService(serviceName);
	}
	
	/**
	 * Names are not checked for duplicates, and getOperation returns the first operation added
	 * under a name. Each operation takes the builder call current at the time it is created.
	 */
	public OperationMetadata addOperation(String operationName) {
		OperationMetadata operation = new OperationMetadata(this, builderCall);
		operation.setOperationName(operationName);
		operations.add(operation);
		return operation;
	}

	public OperationMetadata getOperation(String operationName) {
		Iterator<OperationMetadata> iter = operations.iterator();
		while (iter.hasNext()) {
			OperationMetadata operation = iter.next();
			if (operation.getOperationName().equals(operationName)) {
				return operation;
			}
		}
		return null;
	}
	
	public DataService generateServiceImplementation() {
		DataService dataService = webApp.getDataService(serviceName);
		if (dataService == null) {
			dataService = webApp.addDataService(serviceName);
		}
		dataService.putProperty("Type", "Service Definition");
		// Booleans are stored as Boolean objects, while "Generate WSDL" is stored as the string
		// "true" and is only set when exportAsWsdl is true, so an existing value is not cleared.
		// wrappedDocLit is not written here.
		dataService.putProperty("Public Service",	(publicService) ? Boolean.TRUE : Boolean.FALSE);
		dataService.putProperty("Maintain State", (maintainState) ? Boolean.TRUE : Boolean.FALSE);

		if (exportAsWsdl) {
			dataService.putProperty("Generate WSDL", "true");
		}
		Iterator<OperationMetadata> iter = operations.iterator();
		while (iter.hasNext()) {
			OperationMetadata operation = iter.next();
			OperationGenerator generator = new OperationGenerator(operation);
			generator.generateImplementation();
			
		}
		return dataService;
	}

	public void generateOperationImplementation(String operationName) {
		OperationMetadata omd = getOperation(operationName);
		if (omd == null) {
			// An unknown operation name raises a RuntimeException with a localized message instead
			// of returning quietly.
			throw new RuntimeException(StringUtil.printf(Messages.getString("ServiceMetadata.operation_does_not_exist"), operationName)); //$NON-NLS-1$
		}
		OperationGenerator generator = new OperationGenerator(omd);
		generator.generateImplementation();
	}
	
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Lookups by getService match the current name, so renaming changes which name finds this
	 * instance.
	 */
	public void setServiceName(String name) {
		this.serviceName = name;
	}

	public boolean isExportAsWsdl() {
		return exportAsWsdl;
	}
	public void setExportAsWsdl(boolean exportAsWsdl) {
		this.exportAsWsdl = exportAsWsdl;
	}
	public boolean isWrappedDocLit() {
		return wrappedDocLit;
	}
	public void setWrappedDocLit(boolean wrappedDocLit) {
		this.wrappedDocLit = wrappedDocLit;
	}

	public boolean isMaintainState() {
		return maintainState;
	}

	public void setMaintainState(boolean maintainState) {
		this.maintainState = maintainState;
	}

	public boolean isPublicService() {
		return publicService;
	}

	public void setPublicService(boolean publicService) {
		this.publicService = publicService;
	}

	public WebApp getWebApp() {
		return webApp;
	}

	public BuilderCall getBuilderCall() {
		return builderCall;
	}

	public void setBuilderCall(BuilderCall builderCall) {
		this.builderCall = builderCall;
	}

	public GenContext getGenContext() {
		return genContext;
	}

	public void setGenContext(GenContext genContext) {
		this.genContext = genContext;
	}
	
}

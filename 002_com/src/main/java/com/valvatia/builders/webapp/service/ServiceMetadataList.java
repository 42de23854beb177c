package com.valvatia.builders.webapp.service;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One list per web app, kept as the "valvatia.ServiceMetadata" property. The private constructor
 * forces access through getServicesList.
 */
public class ServiceMetadataList {
	private List<ServiceMetadata> services = new ArrayList<ServiceMetadata>();

	/**
	 * Get the service metadata list, creating it if needed
	 * 
	 * @param webApp
	 * @return the list of services
	 */
	public static ServiceMetadataList getServicesList(WebApp webApp) {
		ServiceMetadataList servicesList = (ServiceMetadataList) webApp.getProperty("valvatia.ServiceMetadata"); //$NON-NLS-1$
		if (servicesList != null) {
			return servicesList;
		}
		servicesList = new ServiceMetadataList();
		webApp.putProperty("valvatia.ServiceMetadata", servicesList); //$NON-NLS-1$
		return servicesList;
	}

	private ServiceMetadataList() {
		super();
	}

	/**
	 * Service names must be unique within a web app; a duplicate throws RuntimeException.
	 */
	public void addService(ServiceMetadata service) {
		if (getService(service.getServiceName()) != null) {
			throw new RuntimeException(StringUtil.printf(Messages.getString("ServiceMetadataList.duplicate_service"), service.getServiceName())); //$NON-NLS-1$
		}
		services.add(service);
	}

	public ServiceMetadata getService(String serviceName) {
		Iterator<ServiceMetadata> iter = services.iterator();
		while (iter.hasNext()) {
			ServiceMetadata service = iter.next();
			if (service.getServiceName().equals(serviceName)) {
				return service;
			}
		}
		return null;
	}
}

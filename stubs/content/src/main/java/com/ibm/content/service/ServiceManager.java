// Stand-in for the content repository API: hands out the in-memory repository's services by name.
package com.ibm.content.service;

import com.ibm.content.exception.ServiceNotAvailableException;
import com.ibm.content.jcr.cm.service.QueryService;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager {
	private static final ServiceManager INSTANCE = new ServiceManager();

	private final Map<String, Object> services = new HashMap<String, Object>();

	/**
	 * This stub builds every service once, in memory, with no server behind them.
	 */
	private ServiceManager() {
		services.put(ContentService.class.getName(), new ContentService());
		services.put(LoginService.class.getName(), new LoginService());
		services.put(QueryService.class.getName(), new QueryService());
	}

	public static ServiceManager getInstance() {
		return INSTANCE;
	}

	public Object locateService(String serviceName) throws ServiceNotAvailableException {
		Object service = services.get(serviceName);
		if (service == null) {
			throw new ServiceNotAvailableException("No content repository service " + serviceName);
		}
		return service;
	}
}

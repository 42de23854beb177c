package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Helper for the Service doc builder.
 */
public class ServiceDocumentationHelper extends BuilderHelper {

	private static final String SERVICE_ENABLED_PROPERTY = "Service2Enabled";

	private static final String STANDARD_MODEL_PROCESSOR = "com.valvatia.factory.model.implementation.StandardModelProcessor";

	/**
	 * Returns an <code>Iterator</code> of <code>WebApp</code> objects for
	 * each Service2 model selected for documentation.
	 */
	public Iterator getWebApps(WebAppAccess webAppAccess) {
		String selectionType = (String) getProperty(webAppAccess,
				"ModelSelection");

		Pattern pattern = null;
		// The pattern is only read for this selection type. An empty pattern leaves it null, which
		// means no filtering. A bad pattern is rethrown wrapped and unchecked.
		if ("ServiceModelsMatchingPattern".equals(selectionType)) {
			String patternString = (String) getProperty(webAppAccess,
					"ServiceModelPattern");

			try {
				if (!StringUtil.isEmpty(patternString)) {
					pattern = Pattern.compile(patternString);
				}
			} catch (PatternSyntaxException e) {
				throw new WrappedException(e);
			}
		}

		// SpecificModel: only the named model; ThisModel: the current WebApp;
		// otherwise all service-enabled standard models (optionally filtered
		// by the pattern)
		Collection models = new LinkedList();
		if ("SpecificModel".equals(selectionType)) {
			String modelName = (String) getProperty(webAppAccess,
					"ServiceModelName");
			// The name is passed to LazyWebAppIterator without any check, so a missing model only
			// shows up when next() loads it.
			models.add(modelName);
		} else if ("ThisModel".equals(selectionType)) {
			// This returns early because the list holds a WebApp, not a name, and
			// LazyWebAppIterator would cast it to String.
			models.add(webAppAccess.getWebApp());
			return models.iterator();
		} else {
			// Any other selection value, including null, lists every service-enabled model.
			models = getModelList(STANDARD_MODEL_PROCESSOR,
					SERVICE_ENABLED_PROPERTY, "true", pattern);
		}

		return new LazyWebAppIterator(models.iterator());
	}

	/**
	 * Returns an Iterator of DataService objects based on the <code>WebApp</code>
	 * getWebApps passes into the doc result code.
	 */
	public Iterator getServices(WebAppAccess webAppAccess) {
		// if there is a service name use that
		// otherwise return all the used services or only the public one,
		// depending on the report type

		WebApp webApp = (WebApp) webAppAccess.getVariables().getObject(
				getProperty(webAppAccess, "Name") + "WebApp");
		String singleServiceName = (String) getProperty(webAppAccess,
				"SingleServiceName");
		if (!StringUtil.isEmpty(singleServiceName)) {
			DataService ds = webApp.getDataService(singleServiceName);
			List l = new ArrayList();
			l.add(ds);
			return l.iterator();
		} else {
			String reportType = (String) getProperty(webAppAccess,
					"ReportType");
			// Any report type other than "Used", including null, yields only the public service.
			if ("Used".equals(reportType)) {
				return webApp.getDataServices();
			} else {
				DataService ds = ServiceBuilderRuntimeUtil
						.findPublicDataService(webApp);
				List l = new ArrayList();
				l.add(ds);
				return l.iterator();
			}
		}
	}

	/**
	 * Get a list of models assigned to a particular processor.
	 */
	private List getModelList(String modelProcessor,
			String externalPropertyName, String externalPropertyValue,
			Pattern pattern) {
		ArrayList list = new ArrayList();
		if (modelProcessor == null) {
			// no processor specified, return all the models
			list.addAll(SourceModelManager.getManager().getAllModelIDs());
		} else {
			// we need to get the list by processor
			Collection quads = null;
			if (externalPropertyName != null) {
				quads = SourceModelManager.getExternalModelProperties()
						.findByProcessorAndProperty(modelProcessor,
								externalPropertyName);
			} else {
				quads = SourceModelManager.getExternalModelProperties()
						.findByProcessor(modelProcessor);
			}
			if (quads != null) {
				for (Iterator iter = quads.iterator(); iter.hasNext();) {
					Quadruple item = (Quadruple) iter.next();
					String modelID = item.getModelID();
					// matches() tests the whole model ID. For example, "Order.*" accepts
					// "OrderService" but not "myOrderService".
					if (pattern != null) {
						// check for the match
						if (!pattern.matcher(modelID).matches()) {
							continue;
						}
					}
					// A null expected value accepts a model whatever its property value is.
					if (externalPropertyValue != null) {
						if (externalPropertyValue.equals(item
								.getPropertyValue())) {
							list.add(modelID);
						}
					} else {
						list.add(modelID);
					}
				}
			}
		}
		// Sorted so that documentation lists models in a stable order.
		Collections.sort(list);
		return list;
	}

	
	/**
	 * Loads each WebApp only when next() reaches its name, so models that are never iterated are
	 * never loaded.
	 */
	private static class LazyWebAppIterator implements Iterator
	{
		private Iterator namesIterator;
		
		LazyWebAppIterator(Iterator namesIterator)
		{
			this.namesIterator = namesIterator;
			
		}
		
		public boolean hasNext() {
			return namesIterator.hasNext();
		}

		public Object next() {
			String modelName = (String)namesIterator.next();
			return WebAppUtils.getWebApp(modelName, null);
		}

		public void remove() {
			throw new UnsupportedOperationException("remove");			
		}
	}
	
}

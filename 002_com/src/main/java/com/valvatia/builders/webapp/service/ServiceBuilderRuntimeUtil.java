/*
 * Static helpers for service builders. One returns the first data service whose "Public Service"
 * property is true, or null if none is. The other turns the elements under a variable's schema
 * path into dotted input names and appends them to a list the caller supplies.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.List;

public class ServiceBuilderRuntimeUtil {

	private ServiceBuilderRuntimeUtil() {
		super();
	}

	// get the first Data Service whose "Public Service" property is true, if any
	public static DataService findPublicDataService(WebApp targetWebApp) {
		DataService res = null;
		Iterator<DataService> i = targetWebApp.getDataServices();
		while (i.hasNext()) {
			DataService ds = i.next();
			// The cast throws ClassCastException on a non-Boolean value, and a missing property
			// reads as null and is skipped.
			Boolean isPublic = (Boolean) ds.getProperty("Public Service");
			if (isPublic != null && isPublic) {
				res = ds;
				break;
			}
		}
		return res;
	}
	
	public static void collectInputs(
			WebApp webApp, 
			List<String> args, 
			Variable var, 
			String prefix, 
			boolean includeComplexInputs) 
	{
		String varSchemaPath = var.getSchemaPath();
		// The schema path must contain a slash. For example, "Orders/Order/Items" gives schema
		// "Orders" and element path "Order/Items".
		String schemaName = varSchemaPath.substring(0, varSchemaPath.indexOf("/"));
		String varPath = varSchemaPath.substring(varSchemaPath.indexOf("/") + 1);
		Schema varSchema = webApp.getSchema(schemaName);
		try {
			List<String> allElements = varSchema.getSchema().getSubElements(varPath, false);
			// find prefix removal point
			int schemaPrefixLength = varPath.lastIndexOf('/') + 1;
			varPath = varPath.substring(schemaPrefixLength);
			if (includeComplexInputs) {
				args.add(((!StringUtil.isEmpty(prefix) ? prefix : "") + varPath.replace('/', '.')));
	    	}
			Iterator<String> i = allElements.iterator();
	    	while (i.hasNext()) {
	    		String path = i.next(); 
	    		args.add(((!StringUtil.isEmpty(prefix) ? prefix : "") + path.substring(schemaPrefixLength).replace('/', '.')));
	    	}
		} catch (Exception e) {
			throw new WrappedException(e);
		} 
	}
	
}

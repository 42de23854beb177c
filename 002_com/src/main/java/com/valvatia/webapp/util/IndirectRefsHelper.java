package com.valvatia.webapp.util;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;

/**
 *  This is a helper for managing localized copies of runtime pieces of WebApp
 *  generated code, such as hidden methods for resolving indirect references.
 *  This helper class takes care of generating a unique name for
 *  such methods *for a given webapp*.
 *  
 *  Use getInstance() to obtain an IndirectRefsHelper instance for use with a 
 *  given WebApp.  This IndirectRefsHelper instance is attached as a WebApp
 *  property and is reused for subsequent requests (for the same WebApp)
 *  
 */
public class IndirectRefsHelper
{
	/**
	 * One helper per WebApp, cached as a WebApp property, holding a counter per base name.
	 */
	public final static String METHOD_BASENAME ="_IRResolver_";
	private HashMap indexMap;
	private WebApp webApp;
	
	/**
	 * WebApp property name for accessing the IndirectRefsHelper instance.
	 */
	public static final String PROP_REFSHELPER = "valvatia.IndirectRefsHelper";
	
	/**
	 * Private constructor - use factory method getInstance() instead.
	 *
	 */
	private IndirectRefsHelper(WebApp webApp)
	{
		indexMap = new HashMap();
		this.webApp = webApp;
	}
	
	/**
	 * Static factory method returns the IndirectRefsHelper instance
	 * used for the given WebApp.
	 *
	 *@param webApp the webApp being worked on
	 *@return the IndirectRefsHelper for the given webApp
	 */
	public static IndirectRefsHelper getInstance(WebApp webApp)
	{
		// Caching under PROP_REFSHELPER keeps the counters across calls for the same WebApp, so
		// names stay unique between requests.
		IndirectRefsHelper helper = (IndirectRefsHelper) webApp.getProperty(PROP_REFSHELPER);
		if (helper == null)
		{
			helper = new IndirectRefsHelper(webApp);
			webApp.putProperty(PROP_REFSHELPER, helper);
		}
		return helper;
	}
	
	/**
	 * Generate a unique method name for a given webApp.
	 * baseName + positive number.
	 *@param baseName base string for name of the method, such as _IRResolver_
	 *@return a unique webApp method name
	 */
	public String getUniqueActionName(String baseName)
	{
		// Get the previously used index
		Integer i = (Integer)indexMap.get(baseName);
		
		// Create a new one if there is no record yet.
		if (i == null)
		{
			i = new Integer(0);
		}

		String name = null;
		// Find a name we haven't used before
		do
		{
			// increment the last index and save it for later
			i = new Integer(i.intValue() + 1);
			indexMap.put(baseName, i);
			name = StringUtil.strcat(baseName, i.toString());
		} while (webApp.getAction(name) != null);
		
		return name;
	}
	
	/**
	 * Generate a hidden method in the given webApp whose sole purpose is to
	 * evaluate an indirect reference expression and return the resultant
	 * Object value.
	 * @param webapp the webApp being worked on
	 * @param expression - indirect reference string as per ObjRef representation
	 * @param runtimeType - runtime type of the data stored at the Obj ref.
	 * A "java.lang." prefix is dropped, "String" is used as is, anything else
	 * becomes "Object"
	 * @return the name of the new method
	 */
	public static String makeGetReferenceMethod(WebApp webapp, String expression, String runtimeType)
	{
		IndirectRefsHelper helper = IndirectRefsHelper.getInstance(webapp);
		String methodName = helper.getUniqueActionName(IndirectRefsHelper.METHOD_BASENAME);
		Method method = webapp.addMethod(methodName);
		
		// Hide the method so it doesn't come up in things like action lists
		method.setHidden(true);
		
		// The generated method always returns an Object.
		method.setReturnType("Object");

		// Generate the body implementation of the method.
		StringBuffer sb = new StringBuffer();

		sb.append("{\n");
		sb.append("    return ");

		// The runtimeType could be "java.lang.String" or "String".
		String classname = runtimeType;
		// runtimeType must not be null. For example, "java.lang.Integer" gives "Integer", "string"
		// gives "String", and "java.util.Date" gives "Object".
		if (classname.startsWith("java.lang."))
		{
			classname = classname.substring("java.lang.".length());
		}
		else if (classname.equalsIgnoreCase("String"))
		{
			classname = "String";
		}
		else
		{
			classname = "Object";
		}
			
		// The resulting body is "{\n    return <reference>;\n}".
		sb.append(webapp.generateIndirectReference(expression, classname));
		
		sb.append(";\n");
		sb.append("}");

		method.setBody(sb.toString());
		
		return methodName;
	}

	/**
	 * Shows the last index used for each base name.
	 */
	public String toString()
	{
		return indexMap.toString();
	}
}

package com.valvatia.webapp.util;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.NameValuePair;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Encapsulates the argument types and return type of a method
 * or action invoked by a method call.  You tell it about the
 * method you want and it gets the information you need.
 *
 * You can use just the constructor and then call the get
 * functions.
 */
public class MethodInfoHelper {


	protected WebApp webApp;
	protected String fullMethodID;
	protected String methodName;
	protected List args = new ArrayList();
	/**
	 * Stays "<unknown>", with args empty, when no method, action list or LJO method matches.
	 */
	protected String returnType = "<unknown>";
	protected int option;

	/**
	 * STANDARD takes the first name match from getMethods, whose order Java does not define.
	 * SMALLEST_LJO_PARAM_SET takes the overload with the fewest parameters.
	 */
	public static int STANDARD = 0;
	public static int SMALLEST_LJO_PARAM_SET = 1;

	public MethodInfoHelper (WebApp webApp, String methodID) {
		this(webApp, methodID, STANDARD);
	}

	public MethodInfoHelper (WebApp webApp, String methodID, int option) {
		this.option = option;
		fullMethodID = methodID;
		initialize(webApp, methodID);
	}

   public String getReturnType() {
		return returnType;
	}

	public String[] getArgumentTypes() {
		String[] retval = new String[args.size()];
		for (int i = 0; i < args.size(); i++) {
			retval[i] = (String)args.get(i);
		}
		return retval;
	}

	protected void initialize(WebApp webApp, String methodID) {

		this.webApp = webApp;

		// The method ID may be one with a "." indicating it comes
		// from a linked model.  If so, we need to remove
		// the member part to find it.
		String prefix = null;
		methodName = methodID;
		// Splits at the first "." only: "lm.doIt" gives prefix "lm" and method "doIt". A leading
		// "." is not treated as a prefix.
		int p = methodID.indexOf(".");
		if (p > 0) {
			prefix = methodID.substring(0,p);
			methodName = methodID.substring(p+1);
		}

		// Look first for a variable and see if it is
		// a helper to look up the method.    If you don't
		// know the LJO, you can still look for a "methodBaseClass"
		// property...
		Variable ljo = null;
		if (prefix != null) {
			 ljo = webApp.getVariable(prefix);
		}

		// Any variable marked methodBaseClass that has the method replaces the prefix variable.
		// When several match, the last one iterated wins.
		Iterator i = webApp.getVariables();
		while (i.hasNext()) {
			Variable v = (Variable)i.next();
			String prop = (String)v.getProperty("methodBaseClass");
			if ("true".equalsIgnoreCase(prop)) {
				if (findLJOMethod(v,methodName) != null) {
				   ljo = v;
				}
			}
		}

		// If you know the method is on an LJO
		if (ljo != null) {
			getLJOMethodInfo(ljo);
		}

		else if (prefix == null) {

			// Make sure you look for the method
			// first as it shadow's action list names.
			Method method = webApp.getMethod(methodName);
			if (method != null) {
				getLocalMethodInfo(method);
			}

			// If not found as a method, check action
			// list.
			else {
				ActionList actionList = webApp.getActionList(methodName);
				if (actionList != null) {
					getActionListInfo(actionList);
				}
			}
		}

		// OK.   Now we have a linked model but we do not know if we were
		// able to find an LJO if we searched for it.  So we do this
		else {
			// Reached only when a prefix was given and no variable matched it.
			LinkedModel linkedModel = webApp.getLinkedModel(prefix);
			if (linkedModel != null) {
				getLinkedModelMethodInfo(linkedModel);
			}
		}
	}

   protected void getLinkedModelMethodInfo(LinkedModel lm) {

		// Create the application.  If our calls fail, just
		// return as it is best tried inline.
		WebApp lmWebApp = null;
		// A linked model that fails to load is ignored, leaving the default return type and no
		// args.
		try {
			lmWebApp = WebAppUtils.getWebApp(lm.getModelName(), lm.getProfileName());
		}
		catch (Exception e) {
		}
		if (lmWebApp == null) return;

		// Now retry initialize with our new guy.
		initialize(lmWebApp, methodName);
	}

	private void getLocalMethodInfo(Method method) {
		returnType = method.getReturnType();
		Iterator i = method.getArguments();
		while (i.hasNext()) {
			NameValuePair nvp = (NameValuePair)i.next();
			args.add(nvp.getValue());
		}
	}

	private void getActionListInfo(ActionList actionList) {

		returnType = actionList.getReturnType();
		Iterator i = actionList.getArguments();
		while (i.hasNext()) {
			NameValuePair nvp = (NameValuePair)i.next();
			args.add(nvp.getValue());
		}
	}

	private java.lang.reflect.Method findLJOMethod(Variable ljo, String methodName) {

		// If we do not have this, assume we cannot find
		// it.  If we actually have an LJO, do the work to
		// find the method.
		if (ljo.getObjectClassName() == null) return null;
		Class c = loadClass(ljo.getObjectClassName());
		if (c != null) {

			java.lang.reflect.Method[] marray = c.getMethods();
			int paramCnt = 0;
			java.lang.reflect.Method sel = null;
			for (int i = 0; i < marray.length; i++) {
				java.lang.reflect.Method m = marray[i];
				if (m.getName().equals(methodName)) {
					Class[] types = m.getParameterTypes();
					if (option == STANDARD)
						return m;
					else if (option == SMALLEST_LJO_PARAM_SET) {
						// sel == null is needed because paramCnt starts at 0. On ties the first
						// overload found stays.
						if (sel == null || types.length < paramCnt) {
							paramCnt = types.length;
							sel = m;
						}
					}
				}
			}

			// Null when no public method has that name.
			return sel;
		}

		return null;
	}

	private void getLJOMethodInfo(Variable ljo) {

		java.lang.reflect.Method m = findLJOMethod(ljo, methodName);
		if (m == null) return;

		returnType = m.getReturnType().getName();
		Class[] types = m.getParameterTypes();
		for (int t = 0; t < types.length; t++) {
			String type = types[t].getName();
			// A leading WebAppAccess is not reported: doIt(WebAppAccess, String) yields args
			// ["java.lang.String"].
			if (t == 0 && type.equals("com.valvatia.webapp.WebAppAccess")) {
				// Skip a leading WebAppAccess parameter.
			}
			else {
				args.add(type);
			}
		}
	}

	private Class loadClass(String className) {

		try {
			ClassLoader cl = ServiceClassLoader.getInstance();
			return cl.loadClass(className);
		}
		catch (ClassNotFoundException e) {
			// Only ClassNotFoundException maps to null. Linkage errors propagate.
			return null;
		}
	}
}

/*
 * Static helpers shared by service builders. They list "service/operation" names, edit editor
 * arguments held as XML in a builder input definition, and describe the parameters of a named
 * method. The method lookup tries a web app method first, then an action list, then a linked Java
 * object method written "<ljo>.<method>". Two fixed tables convert class names to variable types
 * and variable types back to Java type names, and any unknown key yields "Object".
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.ArgumentInfo;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceBuilderUtil {
	/**
	 * Each entry comes from makeServiceOperationName, in service order and then operation order,
	 * so an operation "get" of service "Orders" appears as "Orders/get".
	 */
	public static List<String> getDataServicesList(WebApp webApp) {
		List<String> serviceList = new ArrayList<String>();
		Iterator<DataService> iter = webApp.getDataServices();
		while (iter.hasNext()) {
			DataService dataService = iter.next();
			Iterator<ServiceOperation>j = dataService.getOperations();
			while (j.hasNext()) {
				ServiceOperation operation = j.next(); 
				serviceList.add(makeServiceOperationName(dataService.getName(), operation.getName()));
			}
		}
		return serviceList;
	}
	
	public static String makeServiceOperationName(String dataServiceName, String operationName) {
		return StringUtil.strcat(dataServiceName, "/", operationName);
	}
	
	public static void setEditorArgument(
			DynamicBuilderInputDefinition def, 
			String editorType,
			String columnName,
			String argumentName, 
			String value) 
	{
		if (def == null) {
			return;
		}
		// Each value in the arguments map is expected to be an editors element keyed by
		// editorType. Nothing is changed if the map is null or no editor matches columnName.
		Map args = def.getArguments();
		if (args != null) {
			IXml editors = (IXml)args.get(editorType);
			IXml editor = findEditorByName(editors, columnName);
			if (editor == null) {
				return;
			}
			IXml argument = editor.findElement(StringUtil.strcat("Editor/Argument[@name=", argumentName, "]") );
			if (argument != null) {
				argument.setText(value);
			} else {
				// When no matching Argument exists, one is added with the given text and its name
				// attribute set, so a second call with the same name updates it instead of adding
				// it again.
				argument = editor.addChildWithText("Argument", value);
				argument.setAttribute("name", argumentName);
			}
			// The editors element is stored back under editorType after the edit.
			def.setArgument(editorType, editors);
		}
	}

	/**
	 * An editor matches when one of its children has a name attribute equal to "name", ignoring
	 * case, and text equal to name, compared case-sensitively. The first match in child order is
	 * returned, or null if there is none.
	 */
	public static IXml findEditorByName(IXml editors, String name) {
		Iterator iter = editors.getChildren().iterator();
		while (iter.hasNext()) {
			IXml editor = (IXml) iter.next();
			Iterator argIterator = editor.getChildren().iterator();
			while (argIterator.hasNext()) {
				IXml argElement = (IXml) argIterator.next();
				if ("name".equalsIgnoreCase(argElement.getAttribute("name"))) {
					if (name.equals(argElement.getText())) {
						return editor;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Joins with commas and no trailing separator, so ["a","b"] gives "a,b" and an empty list
	 * gives "". Commas inside elements are not escaped.
	 */
	public static String listToCommaSeparatedString(List<String>list) {
		StringBuffer buff = new StringBuffer();
		Iterator<String> iter = list.iterator();
		while (iter.hasNext()) {
			String element = iter.next();
			buff.append(element);
			if (iter.hasNext()) {
				buff.append(",");
			}
		}
		return buff.toString();
	}

	/**
	 * Returns null when no web app method, action list or linked object method has that name.
	 */
	public static MethodParameterInfo getMethodParameters(WebApp webApp, String method) {
		Method mthd  = null;
		if ((mthd = webApp.getMethod(method)) != null) {
			return getWebAppMethodParameters(mthd);
		} else {
			ActionList actionList = webApp.getActionList(method);
			if (actionList != null) {
				return getActionListParameters(actionList);
			} else {
				// Linked Java Object
				// Not a webapp method or actionlist,
				// so search the linked java objects,
				// assuming the format:
				// <ljo>.<method> 
				int tmpIdx = 0;
				// The split is at the first dot, so "orders.fetch" looks up object "orders" and
				// method "fetch". A name without a dot falls through to null.
				if ((tmpIdx = method.indexOf(".")) != -1) {
					String ljoName = method.substring(0, tmpIdx);
					method = method.substring(tmpIdx+1);
					WebAppUIHelper wah = new WebAppUIHelper(webApp);
					Iterator methodIterator = null;
					try {
						methodIterator = wah.getLinkedObjectMethods(ljoName).iterator();
					} catch (ClassNotFoundException cnfe) {
						return null;
					}
					// Only names are compared, so among overloads the first one the iterator
					// returns wins.
					while (methodIterator.hasNext()) {
						java.lang.reflect.Method m = (java.lang.reflect.Method) methodIterator.next();
						String thisMethodName = m.getName();
						if (method.equals(thisMethodName)) {
							return getJavaMethodParameters(m);
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * Action list arguments are copied unfiltered, with no WebAppAccess check.
	 */
	private static MethodParameterInfo getActionListParameters(ActionList actionList) {
		List list = new ArrayList();
		Iterator iter = actionList.getArguments();
		while (iter.hasNext()) {
			ArgumentInfo argInfo = (ArgumentInfo) iter.next();
			list.add(argInfo);
		}
		return new MethodParameterInfo(
			actionList.getReturnType(),
			actionList.getSchemaPath(),
			list);
	}

	private static  MethodParameterInfo getJavaMethodParameters(java.lang.reflect.Method m) {
		Class[] argtypes = m.getParameterTypes();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The numbering counts only arguments that are kept. For (WebAppAccess, String, int[]) the
		// result is arg1=java.lang.String and arg2=int[].
		int argNumber = 1;
		for (int j=0; j<argtypes.length; j++) {
			// A first argument of type
			// com.valvatia.webapp.WebAppAccess
			// is not included in the list of
			// arguments that can be passed
			if ((j==0) && (argtypes[j].getName().equals("com.valvatia.webapp.WebAppAccess"))) {
				continue;
			}
			list.add(new SimpleNameValuePair("arg"+(argNumber++), ServiceBuilderUtil.getTypeString(argtypes[j])));
		}
		return new MethodParameterInfo(
			ServiceBuilderUtil.getTypeString(m.getReturnType()),
			list);
	}
		
	private static MethodParameterInfo getWebAppMethodParameters(Method m) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		Iterator iter = m.getArguments();
		int index = 0;
		while (iter.hasNext()) {
			ArgumentInfo argInfo = (ArgumentInfo) iter.next();
			// The index++ runs on every pass because it is evaluated before the &&, so only the
			// first argument is tested for the WebAppAccess type.
			if (  (index++==0) 
			   && (argInfo.getValue().equals("com.valvatia.webapp.WebAppAccess")) )
			{
				continue;
			}
			list.add(argInfo);
		}
		
		return new MethodParameterInfo(
			m.getReturnType(),
			m.getSchemaPath(),
			list);
	}
	
	
	/**
	 * Strips one array level and adds "[]" after the component's name. For example, String[] gives
	 * "java.lang.String[]" instead of the JVM name "[Ljava.lang.String;".
	 */
	private static String getTypeString(Class cls) {
		boolean isArray = cls.isArray();
		if (isArray) {
			cls = cls.getComponentType();
		}
		String returnType = cls.getName();
		if (isArray) {
			returnType = returnType + "[]";
		}
		return returnType;
	}
	
	public static boolean containsIndirectReference(String value) {
		if (value == null) {
			return false;
		}
		// For example, "Hello ${user}" is true and "Hello $user" is false.
		return (value.indexOf("${") >= 0);
	}
	
	/**
	 * Keys are case-sensitive, so "int" and "Int" are both listed. Types absent from the table,
	 * such as "long", fall back to "Object".
	 */
	static private Map<String,String> varTypeForClassName = new HashMap();
	static {
		varTypeForClassName.put("IXml", 				"XMLData");
		varTypeForClassName.put("com.valvatia.util.IXml", "XMLData");
		varTypeForClassName.put("String", 				"String");
		varTypeForClassName.put("Long", 				"Long");
		varTypeForClassName.put("Float", 				"Float");
		varTypeForClassName.put("Double", 			    "Double");
		varTypeForClassName.put("Boolean", 			    "Boolean");
	    varTypeForClassName.put("bool", 				"Boolean");
		varTypeForClassName.put("Integer", 			    "Integer");
		varTypeForClassName.put("int", 				    "Integer");
		varTypeForClassName.put("short",                "Integer");
		varTypeForClassName.put("Int", 				    "Integer");
		varTypeForClassName.put("Short",                "Integer");
	}

	public static String getVarTypeForClassName(String type) {
		String res = varTypeForClassName.get(type);
		return res == null ? "Object" : res;
	}
	
	/**
	 * Maps variable types back to Java type names, so "int" goes to "Integer" and then to
	 * "Integer", and "IXml" goes to "XMLData" and then to "IXml".
	 */
	static private Map<String,String> javaTypeForVarType = new HashMap();
	static {
		javaTypeForVarType.put("XMLData",	 	"IXml");
		javaTypeForVarType.put("String", 		"String");
		javaTypeForVarType.put("Long", 		"Long");
		javaTypeForVarType.put("Float", 		"Float");
		javaTypeForVarType.put("Double", 		"Double");
		javaTypeForVarType.put("Boolean", 		"Boolean");
		javaTypeForVarType.put("Integer", 		"Integer");
		javaTypeForVarType.put("Object", 		"Object");
	}

	public static String getJavaTypeForVarType(String type) {
		String res = javaTypeForVarType.get(type);
		return res == null ? "Object" : res;
	}
}

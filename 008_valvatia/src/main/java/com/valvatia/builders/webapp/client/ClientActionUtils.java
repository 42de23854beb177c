package com.valvatia.builders.webapp.client;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common utility methods associated with processing client actions during the
 * code generation phase.
 * 
 */
public class ClientActionUtils
{
	// FIXME: move this somewhere central
	private static final String CLIENT_METHOD_BODIES_PROPERTY = "valvatia.ClientMethodBodies"; //$NON-NLS-1$
	/**
	 * Each of these properties holds a map keyed by client method name: body script, argument
	 * names, argument types. A map is created on its first write.
	 */
	private static final String CLIENT_METHOD_ARGUMENT_NAMES_PROPERTY = "valvatia.ClientMethodArgumentNames";	//$NON-NLS-1$
	private static final String CLIENT_METHOD_ARGUMENT_TYPES_PROPERTY = "valvatia.ClientMethodArgumentTypes";	//$NON-NLS-1$

	// FIXME: need a builder to change the returned CDATA into an XML element
	private static final String QUOTE = "&quot;"; //$NON-NLS-1$

	
	// FIXME: path utils
	private static final String METHOD_PATH_SEPARATOR = "/";	//$NON-NLS-1$
	private static final String METHOD_ARGUMENTS_BEGIN = "(";	//$NON-NLS-1$
	/**
	 * For "${MethodCall/save(a)/x}" the method path is "save(a)/x" and the method name is "save".
	 */
	private static final String METHOD_REF_PREFIX = "${MethodCall/"; //$NON-NLS-1$
	
	// Shared default value
	private static final String[] EMPTY_STRING_ARRAY = new String[]{};
	
	/**
	 * Returns true if the specified action should be handled by the client.
	 * Otherwise, returns false indicating that it should be sent to the server
	 * for execution.
	 */
	
	public static boolean isClientAction(WebApp webApp, String name)
	{
		// Dots become underscores before lookup, so "a.b" checks the body stored under "a_b". An
		// empty body counts as not a client action, and a null name throws NullPointerException.
		name = name.replace('.', '_');
		Map<String, String> bodies = (Map<String, String>) webApp.getProperty(CLIENT_METHOD_BODIES_PROPERTY);
		return (bodies != null && !StringUtil.isEmpty(bodies.get(name)));
	}
	
	/**
	 * Given a ${MethodCall/...} reference, return true if the specified reference
	 * refers to a client method.
	 */
	
	public static boolean isClientMethodReference(WebApp webApp, String methodRef)
	{
		boolean retVal = false;
		if (!StringUtil.isEmpty(methodRef))
		{
			String methodName = getMethodName(methodRef);
			if (!StringUtil.isEmpty(methodName))
			{
				retVal = isClientAction(webApp, methodName);
			}
		}
		return retVal;
	}
	
	/**
	 * Given a ${MethodCall/...} reference, return the encapsulated method path.
	 */
	
	private static String getMethodPath(String methodRef)
	{
		String retVal = null;
		if (!StringUtil.isEmpty(methodRef) && methodRef.startsWith(METHOD_REF_PREFIX)
				&& methodRef.length() > METHOD_REF_PREFIX.length())
		{
			// The last character is dropped whatever it is. "${MethodCall/}" yields "", which
			// getMethodName treats as no name.
			retVal = methodRef.substring(METHOD_REF_PREFIX.length(), methodRef.length() - 1);
		}
		return retVal;
	}
	
	/**
	 * Given a ${MethodCall/...} reference, return the encapsulated method name.
	 */
	public static String getMethodName(String methodRef)
	{
		String retVal = null;
		if (!StringUtil.isEmpty(methodRef))
		{
			String methodPath = getMethodPath(methodRef);
			if (!StringUtil.isEmpty(methodPath))
			{
				int slashPos = methodPath.indexOf(METHOD_PATH_SEPARATOR);
				if (slashPos != -1)
				{
					retVal = methodPath.substring(0, slashPos);
				}
				else
				{
					retVal = methodPath;
				}

				int parenPos = retVal.indexOf(METHOD_ARGUMENTS_BEGIN);
				if (parenPos != -1)
				{
					retVal = retVal.substring(0, parenPos);
				}
			}
		}
		return retVal;
	}
	
	//--------------------------------------------------------------------------
	// Access and mutators for the property store mapping client actions names
	// to their body script and argument metadata.
	
	/**
	 * Records the specified client action information about the webApp object's
	 * property store.
	 * 
	 * @param name -- the short name of the action (no parameters).
	 * @param body -- the implementation script.
	 * @param arguments -- the list of parameters if any.
	 */
	public static void addClientMethod(WebApp webApp, String name, String body, IXml arguments)
	{
		setClientMethodBody(webApp, name, body);
		setClientMethodArguments(webApp, name, arguments);
	}

	public static void setClientMethodBody(WebApp webApp, String name, String body)
	{
		Map<String, String> bodies = (Map<String, String>) webApp.getProperty(CLIENT_METHOD_BODIES_PROPERTY);
		if (bodies == null)
		{
			// The map is registered once and then updated in place; a repeated name replaces the
			// earlier body.
			webApp.putProperty(CLIENT_METHOD_BODIES_PROPERTY, bodies = new HashMap<String, String>());
		}
		bodies.put(name, body);
	}
	
	public static String getClientMethodBody(WebApp webApp, String name)
	{
		Map<String, String> bodies = (Map<String, String>) webApp.getProperty(CLIENT_METHOD_BODIES_PROPERTY);
		// Returns "" when no body map exists, but null when the map exists without this name.
		return (bodies != null) ? bodies.get(name) : ""; //$NON-NLS-1$
	}
	
	/**
	 * Returns a string containing the specified method's signature.
	 */
	public static String getClientMethodSignature(WebApp webApp, String name)
	{
		String[] argNames = getClientMethodArgumentNames(webApp, name);
		StringBuilder signature = new StringBuilder();
		String sep = ""; //$NON-NLS-1$
		// Produces e.g. "save(a,b) " with a trailing space, or "save() " with no recorded
		// arguments.
		signature.append(name).append(METHOD_ARGUMENTS_BEGIN);
		for (int index = 0; index < argNames.length; index++)
		{
			signature.append(sep).append(argNames[index]);
			sep = ","; //$NON-NLS-1$
		}
		signature.append(") "); //$NON-NLS-1$
		return signature.toString();
	}

	public static String[] getClientMethodArgumentNames(WebApp webApp, String name)
	{
		String[] retVal = EMPTY_STRING_ARRAY;
		Map<String, String[]> names = (Map<String, String[]>) webApp.getProperty(CLIENT_METHOD_ARGUMENT_NAMES_PROPERTY);
		if (names != null && names.get(name) != null)
		{
			retVal = names.get(name);
		}
		return retVal;
	}
	
	public static String[] getClientMethodArgumentTypes(WebApp webApp, String name)
	{
		String[] retVal = EMPTY_STRING_ARRAY;
		Map<String, String[]> types = (Map<String, String[]>) webApp.getProperty(CLIENT_METHOD_ARGUMENT_TYPES_PROPERTY);
		if (types != null && types.get(name) != null)
		{
			retVal = types.get(name);
		}
		return retVal;
	}
	
	public static void setClientMethodArguments(WebApp webApp, String name, IXml arguments)
	{
		String[] argNames = null;
		String[] argTypes = null;
		// Null arguments still record empty arrays, replacing any earlier metadata for this name.
		List<IXml> argumentElements = (arguments != null) ? arguments.getChildren() : null;
		if (argumentElements != null) 
		{
			int count = argumentElements.size();
			argNames = new String[count];
			argTypes = new String[count];
			for (int index = 0; index < count; index++)
			{
				IXml argument = argumentElements.get(index);
				argNames[index] = argument.getText("Name");	//$NON-NLS-1$
				
				// If type is not set, must be old version so set to a string type
				String type = argument.getText("Type");	//$NON-NLS-1$
				// A missing Type defaults to "String".
				argTypes[index] = (StringUtil.isEmpty(type) ? String.class.getSimpleName() : type);
			}
		}
		else
		{
			argNames = new String[0];
			argTypes = new String[0];
		}

		Map<String, String[]> names = (Map<String, String[]>) webApp.getProperty(CLIENT_METHOD_ARGUMENT_NAMES_PROPERTY);
		if (names == null)
		{
			names = new HashMap<String, String[]>();
			webApp.putProperty(CLIENT_METHOD_ARGUMENT_NAMES_PROPERTY, names);
		}
		names.put(name, argNames);

		Map<String, String[]> types = (Map<String, String[]>) webApp.getProperty(CLIENT_METHOD_ARGUMENT_TYPES_PROPERTY);
		if (types == null)
		{
			types = new HashMap<String, String[]>();
			webApp.putProperty(CLIENT_METHOD_ARGUMENT_TYPES_PROPERTY, types);
		}
		types.put(name, argTypes);
	}
	
	//--------------------------------------------------------------------------
	
	public static String getClientMethodsScript(WebApp webApp, String webAppAccessName)
	{
		StringBuilder script = new StringBuilder();
		Map<String, String> bodies = (Map<String, String>) webApp.getProperty(CLIENT_METHOD_BODIES_PROPERTY);
		if (bodies == null)
		{
			return script.toString();
		}
		// Emits one "<access>.<name> = function(<args>) <body>;\n" per stored body, in HashMap
		// order, which is unspecified.
		for (Map.Entry<String, String> entry: bodies.entrySet())
		{
			String name = entry.getKey();
			String body = entry.getValue();
			script.append("webAppAccess").append(".").append(name).append(" = function("); //$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$	//$NON-NLS-4$
			String[] argNames = getClientMethodArgumentNames(webApp, name);
			String sep = ""; //$NON-NLS-1$
			for (int index = 0; index < argNames.length; index++)
			{
				script.append(sep).append(argNames[index]);
				sep = ","; //$NON-NLS-1$
			}
			script.append(") ").append(body).append(";\n"); //$NON-NLS-1$	//$NON-NLS-2$
		}
		// Every "webAppAccess" in the whole script is replaced by the given name, including inside
		// bodies and longer identifiers.
		return script.toString().replace("webAppAccess", webAppAccessName);	//$NON-NLS-1$
	}
	
	//--------------------------------------------------------------------------
	
	private static boolean ignoreActionOverrides(WebApp webApp, String actionType, String actionName)
	{
		// Only the "form" type is excluded, and getActionOverrides then returns null.
		boolean isFormSubmit = StringUtil.equals(actionType, "form");	//$NON-NLS-1$
		
		// FIXME: uggh -- hardcoded hack
		return isFormSubmit;
	}

	public static Map<String, Object> getActionOverrides(WebApp webApp, Map<String, Object> overrides, String actionType, String actionName, IXml inputMappings)
	{
		// Returns null for form actions, and the given overrides unchanged when they are non-null.
		// A script override is generated only for "link" actions that are server-side or whose
		// name contains "<%". Every other case returns null.
		Map<String, Object> retVal = null;
		if (!ignoreActionOverrides(webApp, actionType, actionName))
		{
			retVal = overrides;
			if (retVal == null)
			{
				boolean isLinkActionType = StringUtil.equals(actionType, "link");	//$NON-NLS-1$
				boolean isServerSideAction = !isClientAction(webApp, actionName);
				boolean isIndirectReference = actionName.contains("<%");	//$NON-NLS-1$
				if (isLinkActionType && (isServerSideAction || isIndirectReference))
				{
					// serverArgs maps each input mapping's Name to its positional placeholder,
					// e.g. {&quot;id&quot;:&quot;${InputMappings/arg1}&quot;}, with &quot; as the
					// quote character. ClientActionListBuilder substitutes placeholders of this
					// same ${InputMappings/argN} form.
					StringBuilder buffer = new StringBuilder(256);
					buffer.append("{");	//$NON-NLS-1$
					if (inputMappings != null)
					{
						List<IXml> arguments = inputMappings.getChildren();
						if (arguments != null)
						{
							int index = 1;
							String sep =""; //$NON-NLS-1$
							for (IXml argument: arguments)
							{
								String name = argument.getText("Name");	//$NON-NLS-1$
								String argID = "arg" + Integer. toString(index++); //$NON-NLS-1$
								String value = "${InputMappings/" + argID + "}";  //$NON-NLS-1$	//$NON-NLS-2$
								buffer.append(sep).append(QUOTE).append(name).append(QUOTE).append(":").append(QUOTE).append(value).append(QUOTE);	//$NON-NLS-1$
								sep = ","; //$NON-NLS-1$
							}
						}
					}
					buffer.append("}");	//$NON-NLS-1$
					String serverArgs = buffer.toString();
					String code = null;
					// For an indirect name the target is only known at runtime. The generated code
					// calls the client method with the positional placeholders if webAppAccess has
					// a function of that name; otherwise it sends serverArgs to the server.
					if (isIndirectReference)
					{
						// Pull apart the parameters to reveal their argument tags		
						buffer.setLength(0);
						if (inputMappings != null)
						{
							List<IXml> arguments = inputMappings.getChildren();
							if (arguments != null)
							{
								String sep = ""; //$NON-NLS-1$
								for (int index=0; index<arguments.size(); index++)
								{
									String argID = "arg" + Integer. toString(index + 1); //$NON-NLS-1$
									String value = "${InputMappings/" + argID + "}";  //$NON-NLS-1$	//$NON-NLS-2$
									buffer.append(sep).append(QUOTE).append(value).append(QUOTE);
									sep = ","; //$NON-NLS-1$
								}
							}
						}
						String clientArgs = buffer.toString();
						
						// Construct the code that picks a client or server action at runtime
						buffer.setLength(0);
						buffer.append("var _action = '" + actionName + "';");	//$NON-NLS-1$ //$NON-NLS-2$
						buffer.append("if (typeof webAppAccess[_action] == ");	//$NON-NLS-1$
						buffer.append(QUOTE).append("function").append(QUOTE); //$NON-NLS-1$
						buffer.append(") ");	//$NON-NLS-1$
						buffer.append("webAppAccess[_action](" + clientArgs + ");");	//$NON-NLS-1$	//$NON-NLS-2$
						buffer.append("else webAppAccess.callServerAction(");	//$NON-NLS-1$
						buffer.append("'" + actionName + "', " + serverArgs + ");");	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
						code = buffer.toString();
					}
					else
					{
						// A direct server call. The name is wrapped in &quot; here, not in single
						// quotes as in the runtime-choice branch.
						code = "webAppAccess.callServerAction(" +	//$NON-NLS-1$
									QUOTE + actionName + QUOTE +
									", " + serverArgs + ")"; //$NON-NLS-1$	//$NON-NLS-2$
					}
				
					retVal = new HashMap<String, Object>();
					retVal.put("ActionType", "script");	//$NON-NLS-1$	//$NON-NLS-2$
					retVal.put("Script", code);	//$NON-NLS-1$
				}
			}
		}
		return retVal;
	}
}

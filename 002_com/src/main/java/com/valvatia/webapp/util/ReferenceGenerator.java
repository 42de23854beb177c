package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.structures.ArgumentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Generates Java expressions for ${...} references.
 */
public class ReferenceGenerator
{
	// Strings for wrapping JavaScript references in generated code
	public static final String BEGIN_JS_QUOTE = "&quot; + encodeURIComponent(";
	public static final String END_JS_QUOTE = ") + &quot;";
	public static final String ALT_BEGIN_JS_QUOTE = "\" + encodeURIComponent(";
	public static final String ALT_END_JS_QUOTE = ") + \"";

	private WebApp webApp;

	// List of legal reference prefixes (e.g. ${Prefix/...)
	public static final String REFTYPE_VARIABLES = "Variables";
	public static final String REFTYPE_METHODCALL = "MethodCall";
	public static final String REFTYPE_INPUTS = "Inputs";
	public static final String REFTYPE_JAVA = "Java";
	public static final String REFTYPE_ARGUMENTS = "Arguments";
	public static final String REFTYPE_PROFILE = "Profile";
	public static final String REFTYPE_DATASERVICES = "DataServices";	
	public static final String REFTYPE_JAVASCRIPT = "JavaScript";

	private static final 
	String DOLLAR_CURLY_VARIABLES = "${"+REFTYPE_VARIABLES+"/";
	
	// This property may be specified in the configuration.
	// If it is not specified, use a default value (e.g. true)
	private static boolean optomizeReferenceCode = BSConfig.getPropertyBoolean(
			"valvatia.webapp.optomizeReferenceCode",true);
	
	/**
	 * @return the webApp
	 */
	protected WebApp getWebApp()
	{
		return webApp;
	}

	/**
	 * @param webApp the webApp to set
	 */
	public void setWebApp(WebApp webApp)
	{
		this.webApp = webApp;
	}

	/**
	 * Checks for indirect references to interpret like ${Variables/DateTime/Now}. It handles strings as a
	 * special case and avoids string concatenation. Otherwise, it calls generateOneIndirectReference to handle single
	 * reference-only strings like ${Inputs/x}
	 * 
	 * @param input The string with possible indirect reference(s)
	 * @param runtimeType The variable type result of the Java expression
	 * @return A Java string with the resolved references
	 */
	public String generateIndirectReference(String input, String runtimeType)
	{
		if (input == null)
		{
			return input;
		}
		// Convert empty types to Object
		if (runtimeType == null || runtimeType.length() == 0)
		{
			runtimeType = "Object";
		}
		// we need to resolve the indirection at runtime
		int refIndex = input.indexOf("${");
		// String results go through resolveStringIndirect so that references embedded anywhere in
		// the text become a concatenation. For any other type, only input that begins with "${" is
		// resolved. Otherwise the whole input is emitted as a quoted constant and then converted.
		if (refIndex >= 0 && runtimeType.equals("String"))
		{
			input = resolveStringIndirect(input);
		} else if (refIndex == 0)
		{
			input = generateOneIndirectReference(input, runtimeType);
		} else
		// no indirection, so all we need is the text given by runtimeType
		{
			input = StringUtil.strcat("\"", cleanConstantString(input), "\"");

			if (!runtimeType.equals("Object") && !runtimeType.equals("String"))
			{
				input = addDataConverter(input, runtimeType);
			}
		}
		return input;
	}

	/**
	 * Resolve a string that may have multiple indirect references into a String expression.
	 * 
	 * note: this code does not construct an expression with over 8 parameters; the rest is
	 * resolved in a nested call.
	 * 
	 * @param input The string with possible indirect reference(s)
	 * @return A Java string expression with the resolved references
	 */
	protected String resolveStringIndirect(String input)
	{
		int replaceStart = input.indexOf("${");
		if (replaceStart == -1)
		{
			return input;
		}
		int firstReplaceEnd = input.indexOf('}', replaceStart);
		// Fast path for input that is exactly one reference with no nested braces, such as
		// "${Inputs/x}".
		if (replaceStart == 0 && firstReplaceEnd == input.length() - 1)
		{
			return generateOneIndirectReference(input, "String");
		}
		// Covers a single reference whose inner text holds nested references, such as
		// "${Variables/${Inputs/v}}".
		int matchingEnd = findMatchingClose(input, replaceStart);
		if (replaceStart == 0 && matchingEnd == input.length() - 1)
		{
			return generateOneIndirectReference(input, "String");
		}
		// Literal text and references become arguments of one strcat call. For example, "Hi
		// ${Inputs/n}!" becomes strcat("Hi ", <ref>, "!").
		StringBuffer result = new StringBuffer("com.valvatia.util.StringUtil.strcat(");
		int count = 0;
		if (replaceStart != 0)
		{
			result.append('"');
			result.append(cleanConstantString(input.substring(0, replaceStart)));
			result.append("\", ");
			count++;
		}
		while (true)
		{
			matchingEnd = findMatchingClose(input, replaceStart);
			String temp = input.substring(replaceStart, matchingEnd + 1);
			result.append(generateOneIndirectReference(temp, "String"));
			replaceStart = input.indexOf("${", matchingEnd + 1);
			count++;
			// Literal text is emitted only when the next reference does not follow immediately. At
			// the end of the input this also runs, so a trailing reference still yields a final ""
			// argument.
			if (replaceStart != matchingEnd + 1)
			{
				result.append(", \"");
				int endText = replaceStart;
				if (endText == -1)
				{
					endText = input.length();
				}
				result.append(cleanConstantString(input.substring(matchingEnd + 1, endText)));
				result.append('"');
				count++;
			}
			if (replaceStart == -1)
			{
				break;
			}
			result.append(", ");
			// Once more than seven arguments are emitted, everything from the next "${" is
			// resolved recursively and passed as one final argument. That keeps each strcat call
			// short.
			if (count > 7) // max number of parameters
			{
				input = input.substring(replaceStart);
				result.append(resolveStringIndirect(input));
				break;
			}
		}
		result.append(")");

		return result.toString();
	}

	private String cleanConstantString(String s)
	{
		// Order matters. Already escaped quotes are unescaped first so the last step escapes every
		// quote exactly once: a\"b becomes a"b and then a\"b again.
		s = StringUtil.replace(s, "\\\"", "\"");
		s = StringUtil.replace(s, "\n", "\\n");
		s = StringUtil.replace(s, "\"", "\\\"");
		return s;
	}

	/**
	 * Returns the index of the '}' that closes the "${" at open, or -1 if none. Nested references
	 * are skipped: for "${A/${B}}" with open 0, the inner '}' at 7 is passed over and 8 is
	 * returned.
	 */
	protected int findMatchingClose(String input, int open)
	{
		while (true)
		{
			int firstReplaceEnd = input.indexOf('}', open + 2);
			int nextReplaceStart = input.indexOf("${", open + 2);
			if (nextReplaceStart != -1 && firstReplaceEnd > nextReplaceStart)
			{
				// skip over the nested reference
				firstReplaceEnd = findMatchingClose(input, nextReplaceStart);
				if (firstReplaceEnd == -1)
				{
					return firstReplaceEnd;
				}
				// Setting open one before the nested close makes the next search start right after
				// it, because searches begin at open + 2.
				open = firstReplaceEnd - 1;
				continue;
			}
			return firstReplaceEnd;
		}
	}

	/**
	 * @param input Input string should start with "${" and end with "}"
	 * @param runtimeType The variable type we expect as a result
	 * @return A Java string containing the resolved value of the ${...} reference
	 */
	protected String generateOneIndirectReference(String input, String runtimeType)
	{
		// The input must start with "${" and end with "}". The text before the first '/' is the
		// reference type, so "${Inputs/x}" gives type "Inputs" and input "x". Without a slash the
		// whole text is the type and the input is empty.
		input = input.substring(2, input.length() - 1);
		int i = input.indexOf("/");
		String refType = input;
		if (i > 0)
		{
			refType = input.substring(0, i);
			input = input.substring(i + 1);
		} else
		{
			input = "";
		}

		input = generateReference(refType, input, runtimeType);
		return input;
	}

	/**
	 * Check string with a legal reference prefix. E.g. Variables/X
	 * 
	 * @param val String to check
	 * @return true if is starts with a valid prefix
	 */
	public static boolean startsWithLegalRefType(String val)
	{
		boolean result = false;
		if (val != null
				&& (val.startsWith(REFTYPE_VARIABLES) || val.startsWith(REFTYPE_METHODCALL)
						|| val.startsWith(REFTYPE_INPUTS) || val.startsWith(REFTYPE_JAVA)
						|| val.startsWith(REFTYPE_ARGUMENTS) || val.startsWith(REFTYPE_DATASERVICES)
						|| val.startsWith(REFTYPE_JAVASCRIPT) || val.startsWith(REFTYPE_PROFILE)))
		{
			result = true;
		}
		return result;
	}

	/**
	 * Attempt to determine the variable name for a reference to a variable. E.g. for the following reference
	 * <code>"${Variables/trip/@departure}"</code> it extracts and returns <code>"trip"</code>
	 * 
	 * @param reference
	 * @return variable name or null if could not be identified.
	 */
	public static String parseVariableName(String reference)
	{
		String variableName = null;
		int pfxlen = DOLLAR_CURLY_VARIABLES.length();
		if (reference.startsWith(DOLLAR_CURLY_VARIABLES) == false)
			return null;
		String namePart = reference.substring(pfxlen);
		int iSlash = namePart.indexOf('/');
		int iCurly = namePart.indexOf('}');
		// A slash counts only if it comes before the closing brace, so "${Variables/v}/x" yields
		// "v".
		int varNameLen = (iSlash > 0 && iSlash < iCurly) ? iSlash : iCurly;
		variableName = namePart.substring(0, varNameLen);
		return variableName;
	}
	
	/**
	 * Generate a Java expression to use to process an indirection string.
	 * 
	 * @param refType Kind of reference to resolve. Values are Variables MethodCall Inputs Java Arguments Profile
	 *        JavaScript DataServices
	 * @param input Input string with the expression to resolve if needed
	 * @param runtimeType The expected variable type
	 * @return String containing the expression to generate
	 */
	protected String generateReference(String refType, String input, String runtimeType)
	{
		boolean needConverter = true;

		int slash = input.indexOf("/");
		int refStart = input.indexOf("${");
		// Variable references look like this Variable/<variable name>/<xpath>
		if (refType.equals(REFTYPE_VARIABLES))
		{
			// The variable name is split off only when the first slash comes before any nested
			// reference. Otherwise the whole text is resolved at runtime as the variable name and
			// the object is fetched.
			if (slash != -1 && (refStart < 0 || refStart >= slash))
			{
				boolean isAttr = isAttribute(input);
				String varName = input.substring(0, slash);
				String xPath = input.substring(slash + 1);
				// generate xPath reference
				xPath = generateIndirectReference(xPath, "String");
				// Attribute paths and String results read text, so no converter is added. Other
				// types receive the element itself and are converted afterwards.
				if (isAttr || runtimeType.equals("String"))
				{
					//
					// The original method is getXmlText which try to access the input
					// variable directly. This method can be wasteful if not needed.
					//
					// 1) Try optimization techniques on the xPath string
					// 2) Make sure the first segment points to the root element of XML variable
					// 3) If can optimize to one segment then take the response has the child element text.
					//
					String methodName = "getXmlText";
					needConverter = false;
					//
					// If there is any other XPath notations we cannot optimize
					//
					if (optomizeReferenceCode
							&& xPath.indexOf('/') == xPath.lastIndexOf('/')
							&& xPath.indexOf('[') == -1
							&& xPath.indexOf('(') == -1 
							&& xPath.indexOf(':') == -1
							&& xPath.indexOf('@') == -1 
							&& xPath.indexOf('.') == -1 
							&& 
							matchesRootElement(varName, xPath))
					{
						// ok, strip first segment and see if we reduced focus to intermediate
						// element. We cannot handle it for now.
						int index = xPath.indexOf('/');
						// The root segment is dropped while the leading quote is kept, so
						// "\"Root/Child\"" becomes "\"Child\"".
						if (index != -1)
						{
							// must return a constant string 
							xPath = "\"" + xPath.substring(index + 1);
						}
						// if no more segments in path then we can optimize
						// to access the text of the root element itself
						if (xPath.indexOf('/') == -1)
						{
							methodName = "getXmlChildText";
						}
					}
					input = StringUtil.strcat("webAppAccess.getVariables()." + methodName + "(\"", varName, "\", ", xPath,
							")");
				} else
				{
					input = StringUtil.strcat("webAppAccess.getVariables().getXmlElement(\"", varName, "\", ", xPath,
							")");
				}
			} else
			{
				input = generateIndirectReference(input, "String");
				input = "webAppAccess.getVariables().getObject(" + input + ")";
			}
		} else if (refType.equals(REFTYPE_METHODCALL))
		{
			MethodCallReference methodCall = new MethodCallReference();
			methodCall.parse(input);
			String methodName = generateIndirectReference(methodCall.getActionName(), "String");
			String args = "";
			if (methodCall.getArgumentCount() > 0)
			{
				String sep = "";
				args = ", new Object[] { ";
				// determine the data types the method takes.
				Iterator argTypes = null;
				String actionName = methodCall.getActionName();
				int dotIndex = actionName.indexOf('.');
				// An unqualified name uses the argument types declared on the web app method. The
				// form "var.method" matches public methods of the variable's object class by name
				// and argument count. A leading WebAppAccess parameter is not counted.
				if (dotIndex == -1)
				{
					// a user method without object scope.
					Method thisMethod = webApp.getMethod(actionName);
					if (thisMethod != null)
					{
						List argTypesList = new ArrayList();
						for (Iterator argList = thisMethod.getArguments(); argList.hasNext();)
						{
							ArgumentInfo argInfo = (ArgumentInfo) argList.next();
							argTypesList.add(argInfo.getType());
						}
						argTypes = argTypesList.iterator();
					}
				} else
				{
					// a method of the Java object held by a variable, e.g. "myObject.doWork"
					Variable variable = webApp.getVariable(actionName.substring(0, dotIndex));
					if (variable != null)
					{
						String className = variable.getObjectClassName();
						if (className != null)
						{
							try
							{
								Class clazz = DynamicClassLoader.loadClass(className);
								String targetMethodName = actionName.substring(dotIndex + 1);
								java.lang.reflect.Method[] methods = clazz.getMethods();
								for (int i = 0; i < methods.length; i++)
								{
									Class[] paramTypes = methods[i].getParameterTypes();
									boolean needsWebAppAccess = false;
									if (paramTypes.length > 0 && WebAppAccess.class.getName().equals(paramTypes[0].getName()))
									{
										needsWebAppAccess = true;
									}
									if (targetMethodName.equals(methods[i].getName())
											&& ((needsWebAppAccess == false
													&& methodCall.getArgumentCount() == paramTypes.length) ||
													(needsWebAppAccess == true
															&& methodCall.getArgumentCount() + 1 == paramTypes.length))
									)
									{
										List argTypesList = new ArrayList();
										for (int j = needsWebAppAccess ? 1 : 0; j < paramTypes.length; j++)
										{
											String argType = javaTypeToVariableType(paramTypes[j]
													.getName());
											argTypesList.add(argType);
										}
										// When several overloads match, the first one's types are
										// kept. At design time a level 2 message is added to the
										// current builder call.
										if (argTypes != null)
										{
											GenContext genContext = webApp.getRegenSettings().getGenContext();
											if (genContext.isDesignTime())
											{
												BuilderCall builderCall = genContext
														.getCurrentBuilderCall();
												String message = StringUtil.printf(
														Messages.getString("ReferenceGenerator.0"),
														targetMethodName, className);
												builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
											}
										} else
										{
											argTypes = argTypesList.iterator();
										}
									}
								}
							} catch (Throwable t)
							{
								// Failures while loading or inspecting the class are reported only
								// at design time, and the arguments then fall back to Object.
								GenContext genContext = webApp.getRegenSettings().getGenContext();
								if (genContext.isDesignTime())
								{
									BuilderCall builderCall = genContext.getCurrentBuilderCall();
									String message = StringUtil.printf(Messages.getString("ReferenceGenerator.1"),
											className, t.getClass().getName(), t.getMessage());
									builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
								}
							}
						}
					}
				}
				// Without type information, and for any arguments beyond the known types, each
				// argument is generated as Object.
				if (argTypes == null)
				{
					argTypes = new ArrayList().iterator();
				}
				// now the actual arguments
				for (Iterator i = methodCall.getArguments().iterator(); i.hasNext();)
				{
					String argType = null;
					if (argTypes.hasNext())
					{
						argType = (String) argTypes.next();
					}
					if (argType == null)
					{
						argType = "Object";
					}
					args += sep + generateIndirectReference((String) i.next(), argType);
					sep = ", ";
				}
				args += " }";
			}
			String xPath = methodCall.getTrailingXPath();
			// A trailing XPath means the method result is cast to IXml. Text is read for String
			// results, and the element is found otherwise.
			if (xPath != null && xPath.length() != 0)
			{
				// we have a method return value with a trailing
				// xPath for picking the text of an element (xml result).
				xPath = generateIndirectReference(xPath, "String");
				// now generate the code
				if (runtimeType.equals("String"))
				{
					needConverter = false;
					input = "((com.valvatia.util.IXml)webAppAccess.callMethod(" + methodName + args + "))";
					input += ".getText(" + xPath + ")";
				} else
				{
					input = "((com.valvatia.util.IXml)webAppAccess.callMethod(" + methodName + args + "))";
					input += ".findElement(" + xPath + ")";
				}
			} else
			{
				// Colon-qualified names are rewritten only when there is no trailing XPath.
				input = "webAppAccess.callMethod("
						+ generateIndirectReference(normalizeMethodReference(methodCall.getActionName()), "String")
						+ args + ")";
			}
		} else if (refType.equals(REFTYPE_INPUTS))
		{
			if (runtimeType.equals("String"))
			{
				needConverter = false;
			}
			// The input name may itself contain references, so it is resolved to a String
			// expression first.
			input = generateIndirectReference(input, "String");
			input = "webAppAccess.getRequestInputs().getInputValue(" + input + ")";
		} else if (refType.equals(REFTYPE_JAVA) || refType.equals(REFTYPE_ARGUMENTS))
		{
			// the expression is used as written
		} else if (refType.equals(REFTYPE_JAVASCRIPT))
		{
			// Wraps the expression for inclusion inside an HTML attribute holding JavaScript. No
			// converter is applied.
			input = StringUtil.strcat(BEGIN_JS_QUOTE, input, END_JS_QUOTE);
			needConverter = false;
		} else if (refType.equals(REFTYPE_PROFILE))
		{
			// "Set/Entry" becomes getProfileData("Set","Entry"), and the entry keeps any further
			// slashes. Without a slash the input is passed through unchanged.
			if (slash >= 0)
			{
				String profileSetName = input.substring(0, slash);
				String entryName = input.substring(slash + 1);
				input = "webAppAccess.getProfileData(\"" + profileSetName + "\",\"" + entryName + "\")";
			}
		} else if (refType.equals(REFTYPE_DATASERVICES))
		{
			needConverter = false;
			input = generateDataServiceReference(input, runtimeType);
		}
		
		// Java, Arguments, unrecognized types and Profile input without a slash keep their text as
		// written and only receive a converter.
		if (needConverter)
		{
			input = addDataConverter(input, runtimeType);
		}
		return input;
	}

	/**
	 * name is a Java literal, so substring(1, index) drops its leading quote. It is compared with
	 * the last schema path segment, or with the root name of the current IXml value when there is
	 * no schema. Without a slash in name, no match is found.
	 */
	private boolean matchesRootElement(String varName, String name)
	{
		int index = name.indexOf('/');
		if (index != -1)
		{
			name = name.substring(1,index);
		}
		Variable variable = webApp.getVariable(varName);
		
		if (variable != null)
		{
			String schemaPath = variable.getSchemaPath();
			if (!StringUtil.isEmpty(schemaPath))
			{
				int i = schemaPath.lastIndexOf('/');
				if (i != -1)
				{
					String elementName = schemaPath.substring(i+1);
					return StringUtil.equals(name,elementName);
				}
			} else
			{
				Object value = variable.getValue();
				if (value instanceof IXml)
				{
					IXml xml = (IXml) value;
					return StringUtil.equals(xml.getName(), name);
				}
			}
		}
		return false;
	}

	private String generateDataServiceReference(String input, String runtimeType)
	{
		String dsName = null;
		String operation = null;
		String parameter = null;
		String path = null;

		// StringTokenizer skips empty segments, so "ds//op" yields only "ds" and "op". A missing
		// path becomes the Java literal null.
		StringTokenizer tokenizer = new StringTokenizer(input, "/");
		if (tokenizer.hasMoreTokens())
		{
			dsName = tokenizer.nextToken();
			if (tokenizer.hasMoreTokens())
			{
				operation = tokenizer.nextToken();
				if (tokenizer.hasMoreTokens())
				{
					parameter = tokenizer.nextToken();
					if (tokenizer.hasMoreTokens())
					{
						StringBuffer remainder = new StringBuffer();
						boolean hasMore = true;
						while (hasMore)
						{
							remainder.append(tokenizer.nextToken());
							hasMore = tokenizer.hasMoreTokens();
							if (hasMore)
							{
								remainder.append("/");
							}
						}
						path = remainder.toString();
					}
				}
			}
		}

		dsName = generateIndirectReference(dsName, "String");
		operation = generateIndirectReference(operation, "String");
		parameter = generateIndirectReference(parameter, "String");
		if (path == null)
		{
			path = "null";
		} else
		{
			path = generateIndirectReference(path, "String");
		}

		if (runtimeType.equals("String"))
		{
			input = StringUtil.strcat("webAppAccess.getDataServiceParameterText(", dsName, ", ", operation, ", ",
					parameter, ", ", path, ")");
		} else
		{
			input = StringUtil.strcat("webAppAccess.getDataServiceParameterXml(", dsName, ", ", operation, ", ",
					parameter, ", ", path, ")");
			// Add any data conversion call to convert the result to a more specific type than objects.
			input = addDataConverter(input, runtimeType);
		}

		return input;
	}

	/**
	 * Maps the type to a variable type and wraps the expression in the matching DataConverter
	 * call. For example, "int" gives DataConverter.toInteger(expr) and XMLData uses toIXml. Object
	 * and unknown types stay unwrapped.
	 */
	private String addDataConverter(String input, String runtimeType)
	{
		// Convert Java type to variable type
		runtimeType = javaTypeToVariableType(runtimeType);
		String methodSuffix = runtimeType;
		if (methodSuffix.equals("XMLData"))
		{
			methodSuffix = "IXml";
		}

		// Add any data conversion call to convert the result to a more specific type than objects.
		if (!runtimeType.equals("Object"))
		{
			input = StringUtil.strcat("DataConverter.to", methodSuffix, "(", input, ")");
		}
		return input;
	}

	// replace : in object names
	private String normalizeMethodReference(String ref)
	{
		// With two or more colons, the text before the first colon is dropped: "p:obj:run" becomes
		// "obj.run". With one colon or none, the reference is returned unchanged.
		int pos = ref.indexOf(':');
		if (pos < 0)
		{
			return ref;
		}
		int endPos = ref.lastIndexOf(':');
		if (endPos == pos)
		{
			return ref;
		} else
		{
			String objName = ref.substring(pos + 1, endPos);
			String methodName = ref.substring(endPos + 1);
			return StringUtil.strcat(objName, ".", methodName);
		}
	}

	/**
	 * Fully qualified, simple and primitive names all map to the same variable type. Any name not
	 * listed maps to Object.
	 */
	static String[][] javaTypes =  
	{
		{ "java.lang.String", "String" }, 
		{ "String", "String" },
		{ "java.lang.Integer", "Integer" },
		{ "java.lang.Long", "Long" }, 
		{ "java.lang.Float", "Float" },
		{ "java.lang.Double", "Double" },
		{ "java.lang.Short", "Short" },
		{ "java.lang.Boolean", "Boolean" },
		{ "Integer", "Integer" }, 
		{ "Long", "Long" }, 
		{ "Float", "Float" },
		{ "Double", "Double" },
		{ "Short", "Short" },
		{ "Boolean", "Boolean" },
		{ "int", "Integer" }, 
		{ "long", "Long" }, 
		{ "float", "Float" },
		{ "double", "Double" },
		{ "short", "Short" },
		{ "boolean", "Boolean" },
		{ "com.valvatia.util.IXml", "XMLData" },
		{ "IXml", "XMLData" },
		{ "XMLData", "XMLData" } 
	};

	static HashMap javaToVariableTypes = new HashMap();
	static
	{
		for (int i = 0; i < javaTypes.length; i++)
		{
			javaToVariableTypes.put(javaTypes[i][0], javaTypes[i][1]);
		}
	}

	public static String javaTypeToVariableType(String type)
	{
		String varType = (String) javaToVariableTypes.get(type);
		if (varType == null)
		{
			varType = "Object";
		}
		return varType;
	}

	/**
	 * "${Inputs/color}" becomes a Java reference calling getInputValues("color"), which returns
	 * all values. Text after the first '}' is dropped, and without a '}' the name runs to the end.
	 */
	public static String convertMultipleInputReference(String input)
	{
		String inputPrefix = "${Inputs/";
		if (input != null && input.trim().startsWith(inputPrefix))
		{
			input = input.trim();
			int endRef = input.indexOf('}');
			if (endRef < 0)
				endRef = input.length();
			String name = input.substring(inputPrefix.length(), endRef);
			return StringUtil.strcat("${Java/webAppAccess.getRequestInputs().getInputValues(\"", name, "\")}");
		}
		return input;
	}
	
	/**
	 * Solve a XPath expression with the form:<pre>
	 * Variables/<root>/<node>/<node>/@attrName</pre>
	 * 
	 * @param xPath
	 *            - XPath expression trying to reference an attribute
	 * @return true if attrName matches the pattern '@<attribute-name>' and if
	 *         attrName is not enclosed in a ${} reference.
	 */
	private static boolean isAttribute(String xPath)
	{
		if (xPath == null)
		{
			return false;
		}
		int slashIndex = xPath.lastIndexOf("/");
		int attrIndex = xPath.lastIndexOf("@");
		boolean hasAttribute = slashIndex + 1 == attrIndex;
		if (!hasAttribute)
		{
			return false;
		}
		int refIndex = xPath.lastIndexOf("${");
		if (refIndex != -1 && refIndex < slashIndex)
		{
			return false;
		}

		return true;
	}
}

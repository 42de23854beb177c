package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.client.api.ClientActionList;
import com.valvatia.builders.webapp.client.api.ClientMethod;
import com.valvatia.builders.webapp.client.methods.ClientActionListConditional;
import com.valvatia.builders.webapp.foundation.ActionInputOverrides;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.SimplePathEncoder;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.util.ClientReferenceGenerator;
import com.valvatia.webapp.util.ModelActionAccess;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Builds a client method whose body runs a list of actions. Each action becomes a JavaScript
 * function wrapper, and the body returns this.callActions over the wrappers in list order.
 */
public class ClientActionListBuilder implements WebAppBuilder, ClientActionList.BuilderStaticValues
{
	private static final String CONDITIONAL_IF = "IF";
	private static final String CONDITIONAL_ELSE = "ELSE";
	private static final String CONDITIONAL_ENDIF = "ENDIF";
	
	// FIXME: Need a better abstraction for this concept...
	private static final String INPUT_MAPPINGS_REF_PREFIX = "${InputMappings/arg";	//$NON-NLS-1$
	private static final String INPUT_MAPPINGS_REF_SUFFIX = "}";					//$NON-NLS-1$
	/**
	 * Static, so one value is shared by all instances. It is overwritten at the start of every
	 * doBuilderCall, and the helpers below only see the webApp of the latest call.
	 */
	private static WebApp _webApp;

	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		_webApp = webApp;
		
		String name = builderInputs.getString("Name", null);	//$NON-NLS-1$
		IXml actions = builderInputs.getXml("Actions", null);	//$NON-NLS-1$
		IXml arguments = builderInputs.getXml("Arguments", null);	//$NON-NLS-1$
		String creationOption = builderInputs.getString("CreationOption", "Automatic");	//$NON-NLS-1$	//$NON-NLS-2$

		// This runs in two passes. Construction creates the client method with an empty "{}" body
		// and defers this same call to PostConstruction. PostConstruction then generates the real
		// body and stores it under the same name. Any other phase does nothing.
		if (genContext.getGenerationPhase().equals("Construction"))	//$NON-NLS-1$
		{
			genContext.deferBuilderCall("PostConstruction", builderCall);	//$NON-NLS-1$
			ClientMethod cm = new ClientMethod(builderCall, genContext);
			if (arguments == null)
			{
				// This dummy value will keep the XmlBuilder from complaining about
				// missing and required inputs.  Passing the original 'null' value is OK
				// for the ClientActionList.  But, it's not for ClientMethod.
				
				arguments = XmlUtil.create("Dummy");	//$NON-NLS-1$
			}
			// A clone is stored so the client method's inputs do not share the element with this
			// call's inputs.
			cm.getBuilderInputs().setXml("Arguments", arguments.cloneElement());	//$NON-NLS-1$
			cm.setName(name);
			cm.setBody("{}");	//$NON-NLS-1$
			cm.setCreationOption(creationOption);
			cm.invokeBuilder();
		}
		else if (genContext.getGenerationPhase().equals("PostConstruction"))	//$NON-NLS-1$
		{
			// With no Actions input the body becomes "{\n\n}".
			String body = "{\n" + generateScript(actions, builderCall, genContext) + "\n}"; //$NON-NLS-1$	//$NON-NLS-2$
			ClientActionUtils.setClientMethodBody(_webApp, name, body);
		}
		
    }

	/**
	 * Reads the inputs for the ClientActionList builder and returns a string
	 * containing the script code to implement the specified action list, ready
	 * to be inserted into the body of the generated functions for the ClientMethod
	 * builder inputs.
	 */
	
	protected String generateScript(IXml actions, BuilderCall builderCall, GenContext genContext)
	{
		if (actions == null)
		{
			return ""; //$NON-NLS-1$
		}

		StringBuffer script = new StringBuffer(actions.getChildren().size() * 16);
		List<String> lines = new LinkedList<String>();
		// The loop variable is also moved inside the Conditional branch, to the matching ENDIF, so
		// the loop resumes after it. An ELSE or ENDIF met outside an IF block stops the loop.
		for (IXml action = actions.getFirstChildElement(); action != null; action = action.getNextSiblingElement())
		{
			String actionName = getActionName(action);
			if (actionName == null)
			{
				continue;
			}
			String actionType = action.getText("ActionType");	//$NON-NLS-1$
			
			// A missing or empty ActionType is treated as Method.
			if (StringUtil.isEmpty(actionType) || actionType.equals("Method"))	//$NON-NLS-1$
			{
				// The expected form is "DataServices/<service>/<operation>". Fewer than three
				// segments throws ArrayIndexOutOfBoundsException, and an unknown service emits
				// nothing for this action.
				if (actionName.startsWith("DataServices/"))	//$NON-NLS-1$
				{
					String inputVar = null;
					String[] parts = actionName.split("/");	//$NON-NLS-1$
					String serviceName = parts[1];
					String operationName = parts[2];
					DataService service = _webApp.getDataService(serviceName);
					if (service != null)
					{
						ServiceOperation operation = service.getOperation(operationName);
						if (operation == null)
						{
							String key = "ClientViewAndFormBuilder.SpecifiedDataServiceNotFound";	//$NON-NLS-1$
							String message = StringUtil.printf(Messages.getString(key), operationName);
							if (genContext.isDesignTime())
							{
								builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
								return ""; //$NON-NLS-1$
							}
							throw new WebAppRuntimeException(message);
						}
						actionName = operation.getExecutionMethodName();
						for (Iterator<ServiceParameter> params = operation.getParameters(); params.hasNext();)
						{
							ServiceParameter param = params.next();
							// Direction 0 marks an input parameter; the Assignment branch maps
							// "inputs" to 0. Only the first input found is passed.
							if (param.getDirection() == ServiceParameter.INPUT)
							{
								inputVar = param.getVariableName();
								break;
							}
						}
						actionName = ClientApplicationBuilder.getClientServiceMethodName(operation);
						actionName =  SimplePathEncoder.encode(actionName);
						String call = "this.callServerAction('" + actionName + "', ";	//$NON-NLS-1$	//$NON-NLS-2$
						if (!StringUtil.isEmpty(inputVar))
						{
							// The input variable may hold a structure rather than the argument itself,
							// so the first value of that structure is passed as the service call argument.
							call += "(function(v) { for (var i in v) return v[i]; })(this.getVariable('" + inputVar + "')));";
						}
						else
						{
							call += "{});";
						}
						lines.add("function() {return " + call + " }");
						// Registers the encoded name, which is the same string used in the
						// generated call.
						ModelActionAccess.addModelAction(_webApp, actionName);
					}
				}
				else
				{
					// See if the action has parameters.
					String parameters = ""; //$NON-NLS-1$
					// "save(a, b)" gives name "save" and parameters "a, b". The last ')' is used,
					// so nested parentheses stay in the parameter text. A '(' at index 0, or no
					// ')' after it, leaves the name unchanged.
					int indexOpen = actionName.indexOf('(');
					int indexClose = actionName.lastIndexOf(')');
					if (indexOpen > 0 && indexClose > indexOpen)
					{
						parameters = actionName.substring(indexOpen + 1, indexClose);
						actionName = actionName.substring(0, indexOpen);
					}

					WebAppObject webAppObject = _webApp.getAction(actionName);
					Map<String, Object> inputOverrides = ActionInputOverrides.getInputOverrides(_webApp, actionName, false);
					// A non-empty "Script" override marks a client action; it takes precedence
					// over the Page check and the server call.
					String code = (inputOverrides != null) ? (String) inputOverrides.get("Script") : null; //$NON-NLS-1$
					
					if (!StringUtil.isEmpty(code))
					{
						// It's a client action. Insert its code into our code list.
						code = substituteClientActionParameters(code, parameters);
						// The override script's value is returned from its wrapper.
						lines.add(fn(code, true));
					}
					else if (isClientPage(webAppObject))
					{
						lines.add("function() {this.processPage('" + actionName + "')}");	//$NON-NLS-1$	//$NON-NLS-2$
					}
					else
					{
						// It's a server action. Insert the call code into our code list.
						actionName = SimplePathEncoder.encode(actionName);
						String call = "this.callServerAction('" + actionName + "', ";	//$NON-NLS-1$	//$NON-NLS-2$
						call += generateServerActionParameters(parameters) + ");";
						lines.add("function() { return " + call + " }"); //$NON-NLS-1$	//$NON-NLS-2$
						ModelActionAccess.addModelAction(_webApp, actionName);
					}
				}
			}
			else if ("Assignment".equals(actionType))	//$NON-NLS-1$
			{
				// Assignments are expressed as <target> = <source>.
				// Code must be added to generate the equivalent assignment.
				
				String[] nvp = actionName.split("="); //$NON-NLS-1$
				// Only the first '=' separates target from source; for "a=b=c" the source is "b".
				// A name made only of '=' splits to an empty array.
				if (nvp.length > 0)
				{
				    String targetValue = nvp[0];
		            findParam: if (targetValue.startsWith("DataServices/")) //$NON-NLS-1$
		            {
		                String[] parts = targetValue.split("/");    //$NON-NLS-1$
		                String serviceName = parts[1];
		                String operationName = parts[2];
		                String inputOutput = parts[3];
		                // Any fourth segment other than "inputs" selects direction 1.
		                int direction = "inputs".equals(inputOutput) //$NON-NLS-1$ 
											? 0 
											: 1;
		                String path = "";	//$NON-NLS-1$ 
		                // "DataServices/S/Op/inputs/a/b" gives path "/a/b".
		                for (int i=4; i<parts.length; i++)
		                {
		                	path += "/" + parts[i];	//$NON-NLS-1$
		                }
                        DataService service = _webApp.getDataService(serviceName);
                        if (service == null)
                        {
                        	// TODO: [Client Assignment] Determine the appropriate error handling semantics.
                        	String key = "ClientActionListBuilder.SpecifiedDataServiceNotFound";	//$NON-NLS-1$
							String message = StringUtil.printf(Messages.getString(key), serviceName);
							// At design time the problem is reported on the builder call and the
							// whole script is abandoned, including actions already collected.
							// Otherwise generation fails with an exception.
							if (genContext.isDesignTime())
							{
								builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
								return ""; //$NON-NLS-1$
							}
                            throw new WebAppRuntimeException(message);
                        }
                        ServiceOperation operation = service.getOperation(operationName);
                        if (operation == null)
                        {
                        	// TODO: [Client Assignment] Determine the appropriate error handling semantics.
                        	String key = "ClientViewAndFormBuilder.SpecifiedDataServiceNotFound";	//$NON-NLS-1$
                        	String message = StringUtil.printf(Messages.getString(key), operationName);
							if (genContext.isDesignTime())
							{
								builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
								return ""; //$NON-NLS-1$
							}
                            throw new WebAppRuntimeException(message);
                        }
                            
                        for (Iterator<ServiceParameter> params = operation.getParameters(); 
        						params.hasNext();)
        				{
                        	ServiceParameter param = params.next();
        					if (direction == param.getDirection())
        					{
        						targetValue = "Variables/" + param.getVariableName() + path;	//$NON-NLS-1$
        		                break findParam;
        					}
        				}
		            }
		            
		            // Modify the function name to create a path, then
		            // construct an appropriate assignment statement.
					if (targetValue.startsWith("Variables/"))	//$NON-NLS-1$
					{
						// "Variables/order/total" becomes target "order.total".
						String target = targetValue.substring("Variables/".length()).replace('/', '.');	//$NON-NLS-1$
						String source = null;
						// "x=" splits to a single element, so the source becomes the empty string
						// literal.
						if (nvp.length > 1)
						{
							source = generateIndirectReference(nvp[1]);
						}
						else
						{
							source = "\"\""; //$NON-NLS-1$
						}
						lines.add(fn("this.setVariable(\"" + target + "\", " + source + ")", false));	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
					}
				}
			}
			else if ("Conditional".equals(actionType))	//$NON-NLS-1$
			{
				// It's an IF, ELSE, or ENDIF statement.
				// The CFB should be encapsulating IF and ENDIF statements.
				// We'll assume that they are properly bounded.
				
				if (actionName.startsWith(CONDITIONAL_IF))
				{
					// See if we support the condition
					IXml ifActions = XmlUtil.create("Actions");	//$NON-NLS-1$
					IXml elseActions = XmlUtil.create("Actions");	//$NON-NLS-1$
					// The nested actions up to the matching ENDIF are cloned into these two
					// containers. A null result means no matching ENDIF was found.
					IXml nextAction = parseConditionalActions(action, ifActions, elseActions);
					if (nextAction == null)
					{
						// An IF without a matching ENDIF ends processing; actions already
						// collected are still emitted.
						break;
					}
					String conditionText = generateConditionText(actionName);
					String code = "\nif (" + conditionText + ") \n{\n"; //$NON-NLS-1$	//$NON-NLS-2$
					
					// Convert the ifActions into script
					code += generateScript(ifActions, builderCall, genContext);
					
					// Convert the elseActions into script
					if (elseActions.getChildren().size() > 0)
					{
						code += "}\nelse\n{\n"; //$NON-NLS-1$
						code += generateScript(elseActions, builderCall, genContext);
					}
					
					code += "\n}\n"; //$NON-NLS-1$
					// Each nested script ends in "return this.callActions(...)", so the chosen
					// branch's result becomes the wrapper's return value. With a false condition
					// and no ELSE, the wrapper returns undefined.
					lines.add(fn(code, false));
					
					// Skip over all actions in the conditional block
					action = nextAction;
				}
				else
				{
					// FIXME: Handle ELSE and ENDIF statements.
					break;
				}
			}
			else if ("SystemOut".equals(actionType))	//$NON-NLS-1$
			{
				String value = generateIndirectReference(actionName);
				lines.add(fn("console.log(\"System.out: \" + " + value + ")", false)); //$NON-NLS-1$		//$NON-NLS-2$
			}
		}
		
		// Generate our return statement.
		script.append("return this.callActions([\n"); //$NON-NLS-1$
		// Wrappers are joined with ",\n". With no wrappers the result is "return
		// this.callActions([\n\n]);\n".
		for (Iterator<String> i = lines.iterator(); i.hasNext();)
		{
			String line = i.next();
			script.append(line);
			if (i.hasNext())
			{
				script.append(",\n"); //$NON-NLS-1$
			}
		}
		script.append("\n]);\n"); //$NON-NLS-1$
		return script.toString();
	}

	//--------------------------------------------------------------------------
	// ClientActionList Utilities
	
	/**
	 * If the specified signature string has an associated parameter list,
	 * then the function returns a new signature where the invocation parameters
	 * are substituted into the original signature.
	 */
	private String substituteClientActionParameters(String signature, String actionParameters)
	{
		String retVal = signature;
		if (!StringUtil.isEmpty(signature) && !StringUtil.isEmpty(actionParameters))
		{
			// Every "&quot;" is removed, but only when parameters were supplied. Each
			// ${InputMappings/argN} is then replaced by the reference for the N-th comma-separated
			// parameter: "a,b" fills arg1 from "a" and arg2 from "b". Each parameter is trimmed
			// first.
			retVal = signature.replace("&quot;", "");	//$NON-NLS-1$		//$NON-NLS-2$
			String[] parameters = actionParameters.split(","); //$NON-NLS-1$
			for (int index = 0; index < parameters.length; index++)
			{
				String inputMappingReference = INPUT_MAPPINGS_REF_PREFIX + (index+1) + INPUT_MAPPINGS_REF_SUFFIX;
				String parameterValue = generateIndirectReference(parameters[index].trim());
				retVal = retVal.replace(inputMappingReference, parameterValue);
			}
		}
		return retVal;
	}
	
	/**
	 * Returns a string representing the JSON bindings for the specified invocation
	 * parameters, keyed by the client arg# IDs.
	 */
	private String generateServerActionParameters(String actionParameters)
	{
		// "x, y" gives {"arg1": <ref of x>, "arg2": <ref of y>}, and empty input gives "{}". An
		// empty parameter, as in "x,,y", yields a null reference, which StringBuffer appends as
		// "null".
		StringBuffer retVal = new StringBuffer("{"); //$NON-NLS-1$
		if (!StringUtil.isEmpty(actionParameters))
		{
			String[] parameters = actionParameters.split(","); //$NON-NLS-1$
			String separator = ""; //$NON-NLS-1$
			for (int index = 0; index < parameters.length; index++)
			{
				retVal.append(separator);
				retVal.append("\"arg").append(index+1).append("\": ");	//$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
				String parameter = parameters[index].trim();
				retVal.append(generateIndirectReference(parameter));
				separator = ", "; //$NON-NLS-1$
			}
		}
		retVal.append("}"); //$NON-NLS-1$
		return retVal.toString();
	}
	
	//--------------------------------------------------------------------------
	// Script Generation Utilities
	
	/**
	 * Get the action name from the passed action { IXml }.
	 * Return null if no action called.
	 */
	private String getActionName(IXml action)
	{
		// Returns null for a missing or empty name, and for a name starting with "//" after
		// trimming. A whitespace-only name trims to "" and is returned as such.
		String actionName = null;
		if (action != null)
		{
			actionName = action.getText("ActionName");	//$NON-NLS-1$
			if (actionName != null)
			{
				if (actionName.length() == 0)
				{
					actionName = null;
				}
				else
				{
					actionName = actionName.trim();
					if (actionName.startsWith("//")) //$NON-NLS-1$
					{
						actionName = null;
					}
				}
			}
		}
		return actionName;
	}

	/**
	 * Given the parent conditional action node, collect the subordinate actions
	 * into the provided ifActions and elseActions containers and return the
	 * matching ENDIF action element. Otherwise, return null.
	 */
	private IXml parseConditionalActions(IXml ifAction, IXml ifActions, IXml elseActions)
	{
		// Collects into ifActions up to the first ELSE or ENDIF at depth 0. After an ELSE, it
		// collects into elseActions up to the next depth-0 ENDIF. Returns that ENDIF, or null if
		// the list ends first or a second depth-0 ELSE follows.
		IXml retVal = null;
		IXml closingElement = findMatchingConditionalStatement(ifAction, ifActions);
		String actionName = getActionName(closingElement);
		if (CONDITIONAL_ELSE.equals(actionName))
		{
			closingElement = findMatchingConditionalStatement(closingElement, elseActions);
			actionName = getActionName(closingElement);
		}
		if (CONDITIONAL_ENDIF.equals(actionName))
		{
			retVal = closingElement;
		}
		return retVal;
	}
	
	private IXml findMatchingConditionalStatement(IXml conditional, IXml actions)
	{
		// Depth counts nested IFs: a nested IF increments it and a nested ENDIF decrements it.
		// Nested IF, ELSE and ENDIF are copied through for the recursive pass. Other Conditional
		// actions, including unnamed ones, are dropped, and any name starting with "IF" counts as
		// an IF.
		int depth = 0;
		for (IXml action = conditional.getNextSiblingElement(); action != null; action = action.getNextSiblingElement())
		{
			if (!StringUtil.equals(action.getText("ActionType"), "Conditional"))	//$NON-NLS-1$	//$NON-NLS-2$
			{
				actions.addChildElement(action.cloneElement());
			}
			else
			{
				String actionName = getActionName(action);
				if (actionName != null && actionName.startsWith(CONDITIONAL_IF))
				{
					actions.addChildElement(action.cloneElement());
					depth++;
				}
				else if (CONDITIONAL_ELSE.equals(actionName) || CONDITIONAL_ENDIF.equals(actionName))
				{
					if (depth == 0)
					{
						return action;
					}
					else
					{
						actions.addChildElement(action.cloneElement());
						if (CONDITIONAL_ENDIF.equals(actionName))
						{
							depth--;
						}
					}
				}
			}
		}
		return null;
	}
	
	private String generateConditionText(String actionName)
	{
		// A new parser is made for each condition and resolves against the current _webApp.
		ClientActionListConditional conditional = new ClientActionListConditional(_webApp);
		conditional.parse(actionName);
		return conditional.generateConditionText();
	}
	
	//--------------------------------------------------------------------------
	// Static Utility methods
	
	private static boolean isClientPage(WebAppObject object)
	{
		return (object instanceof Page);
	}
	
	/**
	 * fn("x()", true) gives "function() {return x(); }"; with false, "return " is left out.
	 */
	private static String fn(String statement, boolean returnBody)
	{
		return "function() {" + (returnBody ? "return " : "") + statement + "; }"; //$NON-NLS-1$	//$NON-NLS-2$	//$NON-NLS-3$
	}
	
	/**
	 * Return a JavaScript expression that evaluates the specified webApp-scoped
	 * reference.
	 */
	private String generateIndirectReference(String ref)
	{
		// Returns null for a null or empty reference.
		String retVal = null;
		if (!StringUtil.isEmpty(ref))
		{
			retVal = ClientReferenceGenerator.generateNonPageReference(_webApp, ref);
		}
		return retVal;
	}
}

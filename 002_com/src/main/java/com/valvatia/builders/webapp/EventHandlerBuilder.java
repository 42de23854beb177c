/*
 * Registers an action as the listener for a named event. In the Construction phase the call is
 * deferred so that it runs again in PostConstruction. In the PostConstruction phase, names
 * starting "System:" are added to the web app's listeners, names starting "Page:" to the named
 * page, and all other names are treated as user-defined events. For a user-defined event an
 * adapter method may be generated that maps the event's declared arguments onto the action's
 * parameters, and the listener is registered under the user-defined event prefix. Event
 * declarations are read from the XML variable that EventDeclarationBuilder fills; form events are
 * checked against a separate declaration variable.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.MethodInfoHelper;

public class EventHandlerBuilder implements WebAppBuilder, IExemplar
{
	/**
	 * Default for a missing Actions input; getXmlInput clones it, so this shared instance is never
	 * handed to an action list.
	 */
	private static final IXml emptyActionsList = XmlUtil.create("Actions");
	public static final String OBJECT_SUFFIX = "EventBinding";
	private static final String USER_DEFINED_EVENT_PREFIX = WebAppAccessImpl.USER_DEFINED_EVENT_PREFIX;

	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		
		// At design time, when no Name is given, EventName is recorded as DefaultName.
		if(genContext.isDesignTime())
		{
			String name = builderInputs.getString("Name",null);
			if(name == null)
			{
			    name = builderInputs.getString("EventName",null);
				//default Name property value set builder's default name
				builderInputs.setString("DefaultName",name);
			}
		}
		boolean useInlineHandler = builderInputs.getBoolean("UseInlineHandler", false);
		     
		// Deferring hands this same call back for PostConstruction; any phase other than
		// Construction or PostConstruction does nothing.
		String phase = genContext.getGenerationPhase();
		if("Construction".equals(phase))
		{
			genContext.deferBuilderCall("PostConstruction",builderCall);
			return;
		}
		if(!phase.equals("PostConstruction")) return;

		String eventName = builderInputs.getString("EventName", null);
		// Each name falls back to the other. For example, EventName "" and Name "Saved" give
		// eventName "Saved".
		String builderName = builderInputs.getString("Name", eventName);
		if(eventName == null || eventName.length() == 0)
		{
			eventName = builderName;
		}
		String actionName = builderInputs.getString("ActionName", null);
		
		if(useInlineHandler)
		{
			// An inline handler replaces any ActionName input with a generated, hidden action.
			actionName = createInlineAction(genContext, webApp, builderCall, builderInputs);
			webApp.getAction(actionName).setHidden(true);
		}
		
		if(builderName == null || eventName == null || actionName == null)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("EventHandlerBuilder.Missing_required_input_8"));
			return;
		}

		// An unknown action (type -1) is only reported at design time, and registration still goes
		// ahead.
		if(genContext.isDesignTime() && webApp.getActionType(actionName) == -1)
		{
			String msg = Messages.getString("EventHandlerBuilder.Action_not_found");
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,StringUtil.printf(msg, actionName));
		}
		
		
		
		if (eventName.startsWith("System:"))
		{
			// Strips the category, so "System:FormSubmit" becomes "FormSubmit" before validation
			// and registration.
			eventName = eventName.substring("System".length() + 1);
			if(genContext.isDesignTime())
			{
				// only form submit events are validated
				if(eventName.startsWith("Form"))
				{
					if(!isValidFormSubmitEvent(eventName,webApp))
					{
						String msg = Messages.getString("EventHandlerBuilder.No_event_found_named___9");
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR,StringUtil.printf(msg, eventName));
					}
				}
			}
			webApp.addEventListener(eventName, actionName);
		} 
		else if (eventName.startsWith("Page:"))
		{
			// "Page:Home:OnLoad" yields pageName "Home" and eventName "OnLoad".
			eventName = eventName.substring("Page".length() + 1);
			int ix = eventName.indexOf(':');
			String pageName = eventName.substring(0, ix);
			eventName = eventName.substring(ix + 1);

			Page pg = webApp.getPage(pageName);
			if (pg != null)
			{
				pg.addEventListener(eventName, actionName);
				WebAppUtil.addModifierReference(webApp, pg, builderCall.getBuilderCallID());								
			} else
			{
				String msg = Messages.getString("EventHandlerBuilder.No_page_found_named___11");
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,StringUtil.printf(msg,pageName));
			}
		} else
		// it's a user defined event
		{
			if(!useInlineHandler)
			{
				// The adapter name is returned only when the event has a declaration; otherwise
				// the original action name is kept.
				actionName = buildAdapterMethod(webApp, builderName, eventName, actionName);
			}
			// validate the event exists and simply register it if it does
			if (genContext.isDesignTime() && !isValidUserDefinedEvent(eventName,webApp))
			{
				// pop a warning
				String msg = Messages.getString("EventHandlerBuilder.No_event_found_named___13");
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, eventName));
			}
			// The prefix is added after validation because declarations store the event name
			// without it.
			eventName = USER_DEFINED_EVENT_PREFIX + eventName;
			webApp.addEventListener(eventName, actionName);
		}
	}

	/**
	 * Builds a hidden action list from the Actions, Arguments and ReturnType inputs under a unique
	 * "_handle...Event" name, and returns that name. Both XML inputs are cloned before they are
	 * passed on.
	 */
	private String createInlineAction(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) 
	{
		String eventName = builderInputs.getString("Name", "EventHandler");
		String inlineActionName = generateHandlerActionName(webApp, eventName);
		ActionList actionList = new ActionList(builderCall, genContext);
		IXml actions = builderInputs.getXml("Actions", emptyActionsList);
		actionList.setActions(getXmlInput(actions));
		actionList.setArguments(getXmlInput(builderInputs.getXml("Arguments", null)));
		actionList.setName(inlineActionName);
		actionList.setReturnType(builderInputs.getString("ReturnType", "Object"));
		actionList.invokeBuilder();
		return inlineActionName;

	}

	private IXml getXmlInput(IXml xml) 
	{
		if (xml != null) {
			xml = xml.cloneElement();
		}
		return xml;
	}

	/**
	 * Generates a hidden method that receives the declared event arguments as Object parameters
	 * and forwards them to the action. The loop runs until both the declared arguments and the
	 * action's parameters are used up. Positions with no declared argument pass null, and declared
	 * arguments beyond the action's parameter count become parameters that are never forwarded.
	 * For example, with declared a and b and a Java method taking one String, the result is an
	 * adapter taking (Object a, Object b) that calls callMethod("act", new Object[] { a converted
	 * to String }).
	 */
	private String buildAdapterMethod(WebApp webApp, String name, String event, String action)
	{
		MethodInfoHelper methInfo = new MethodInfoHelper(webApp, action);
		String types[] = methInfo.getArgumentTypes();
		int nArgs = types.length;

		String originalAction = action;
		action = generateHandlerActionName(webApp, name);
		int actionType = WebAppUtils.getBaseActionType(webApp, originalAction);

		// generate Java call to action
		IXml arguments = getEventArguments(webApp, event);
		if (arguments == null) {
			// not declared through builder, can't adapt arguments
			return originalAction;
		}

		// create method
		Method adapter = webApp.addMethod(action);
		adapter.setReturnType("Object");
		adapter.setHidden(true);

		// determine type of invocation
		String body = "{\n";
		String invoker;
		String argsStart;
		String argsEnd;
		// Action types 2 and 3 are called with callMethod and an Object[] argument array. All
		// others go to processAction, with any arguments in an Object[] as well.
		if (actionType != 2 && actionType != 3) {
			// not a Java method; invoke it as an action
			invoker = "processAction";
			// Without parameters the call ends after the action name, giving processAction("act").
			argsStart = nArgs > 0 ? "\", new Object[] { " : "\"";
			argsEnd = nArgs > 0 ? "}" : "";
		} else {
			invoker = "callMethod";
			argsStart = "\", new Object[] { ";
			argsEnd = "}";
		}
		body = StringUtil.strcat(body, "	return webAppAccess.", invoker, "(\"", originalAction, argsStart);
		int iArg = 0;
		IXml argDeclNode = arguments.getFirstChildElement();
		String sep = "";
		while(argDeclNode != null || iArg < nArgs) {
			// generate an argument for the Java call
			String argVal;
			if(argDeclNode != null) {
				String n = argDeclNode.getText("Name");
				adapter.addArgument(n, "Object");
				argVal = StringUtil.strcat("${Java/", n, "}");
				argDeclNode = argDeclNode.getNextSiblingElement();
			} else {
				argVal = "${Java/null}";
			}
			if(iArg < nArgs) {
				String argType = types[iArg];
				// Fully qualified type names and unknown types are passed as Object, so the
				// indirect reference converts only to simple type names.
				if(argType == null || argType.indexOf('.') >= 0) {
					argType = "Object";
				}
				argVal = webApp.generateIndirectReference(argVal, argType);
				body = StringUtil.strcat(body, sep, argVal);
				sep = ", ";
				iArg++;
			}
		}

		body = StringUtil.strcat(body, argsEnd, ");\n}");
		adapter.setBody(body);
		return action;
	}
	
	/**
	 * Finds the declaration whose FullName equals the event, meaning the declared name including
	 * any category prefix. Returns its Arguments element, or null when there is no declaration
	 * variable, no value or no match.
	 */
	public static IXml getEventArguments(WebApp webApp, String event)
	{
		// look up by full name to see if it has been declared
		Variable declVar = webApp.getVariable(EventDeclarationBuilder.VAR_NAME);
		if (declVar == null)
		{
			return null;
		}
		IXml decls = (IXml) declVar.getValue();
		if(decls == null)
		{
			return null;
		}
		IXml decl = null;
		for(decl = decls.getFirstChildElement(); decl != null; decl = decl.getNextSiblingElement())
		{
			if(event != null && event.equals(decl.getText("FullName"))) break;
		}
		if (decl == null)
		{
			return null;
		}
		// Arguments are saved in the repeated event declaration
		return decl.findElement("Arguments");
	}
	
	/**
	 * Drops any category before the last colon, so "Cat:Foo" gives a unique name based on
	 * "_handleFooEvent".
	 */
	private String generateHandlerActionName(WebApp webApp, String name)
	{
		int lastColon = name.lastIndexOf(':');
		if(lastColon >= 0) name = name.substring(lastColon + 1);
		return webApp.generateUniqueName("_handle" + name + "Event");
	}

	public static boolean isValidUserDefinedEvent(String event, WebApp webApp)
	{
		return isValidEvent(event,EventDeclarationBuilder.VAR_NAME,webApp);
	}

	public static boolean isValidFormSubmitEvent(String event, WebApp webApp)
	{
		return isValidEvent(event,"_FormEventDeclarations",webApp);
	}

	/**
	 * True when any element's Event text equals the event. Event holds the name without its
	 * category, and the check returns false when the variable is missing or its value is not XML.
	 */
	private static boolean isValidEvent(String event, String var, WebApp webApp)
	{
		Variable declVar = webApp.getVariable(var);
		if(declVar == null) return false;
		Object obj = declVar.getValue();
		if(obj == null || !(obj instanceof IXml)) return false;
		IXml decls = (IXml)obj;
		String query = StringUtil.strcat("//[Event=",event,"]");
		IXml decl = decls.findElement(query);
		if(decl == null) return false;
		return true;
	}


	public Object newInstance()
	{
		return new EventHandlerBuilder();
	}
}

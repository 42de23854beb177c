package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.ActionInputOverrides;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.structures.EventHandlerDomainObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This builder lets developers declare events, optionally delivered on the
 * server, on the client, or both. An event may have a number of arguments
 * declared.
 */
public class EventDeclarationBuilder implements WebAppBuilder, IExemplar
{
	public static final String CATEGORY_SYSTEM = "System";
	public static final String CATEGORY_PAGE = "Page";
	public static final String CATEGORY_FORM = "Form";
	public static final String VAR_NAME = "_EventDeclarations";
	public static final String ARGUMENTS_INPUT = "Arguments";
	public static final String EVENT_NAME_INPUT = "EventName";
	public static final String NAME_INPUT = "Name";
	public static final String CREATE_FIRE_METHODS_INPUT = "CreateFireMethods";
	public static final String CLIENT_SIDE_DELIVERY = "ClientSideDelivery";
	public static final String SERVER_DELIVERY = "ServerDelivery";
	public static final String CLIENT_SIDE_EVENT_PREFIX = "ClientSideEventPrefix";

	protected boolean createTargetedMethod = true;
	private List argumentNames = new ArrayList();
	
	private GenContext genContext;
	private BuilderCall builderCall;	
	private WebApp webApp;
	private String name = null;

	static private Map eventNameTranslations = null;

	static
	{
		Map map = new HashMap();
		map.put("OnWebAppLoad", "System:OnWebAppLoad");
		map.put("OnRequest", "System:OnRequest");
		map.put("OnRequestComplete","System:OnRequestComplete");
		map.put("OnUnHandledError", "System:OnUnHandledError");
		eventNameTranslations = map;
	}

public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		this.genContext = genContext;
		this.builderCall = builderCall;
		this.webApp = webApp;

		// get the event name or name of the declaration
		name = builderInputs.getString(EVENT_NAME_INPUT,null);
		if(name == null || name.length() == 0)
		{
			name = builderInputs.getString(NAME_INPUT,null);
		} 
		else
 		{
			if(genContext.isDesignTime())
			{
				//try to set Name in design time 
				builderInputs.setString(NAME_INPUT,name);
			}				
		}
		if(name == null || name.length() == 0)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Messages.getString("EventDeclarationBuilder.must_provide_the_name_of_the_event_being_declared_11"));
			return;
		}

		try
		{
			boolean clientSide = builderInputs.getBoolean(CLIENT_SIDE_DELIVERY,false);
			// Server delivery is forced on whenever client delivery is off, so a declaration
			// always has at least one delivery mode. The ServerDelivery input is read only when
			// client delivery is on.
			boolean serverSide = !clientSide || builderInputs.getBoolean(SERVER_DELIVERY,false);
			String clientPfx = builderInputs.getString(CLIENT_SIDE_EVENT_PREFIX,null);
			
			// setup
			boolean createMethod = builderInputs.getBoolean(CREATE_FIRE_METHODS_INPUT, true);
			String eventName = name;
			// The full name, including any category, is stored as FullName.
			// EventHandlerBuilder.getEventArguments matches handlers against that value.
			String methodName = name;
			String pfx = "";

			// check prefix; determine event name (without category prefix)
			int ix = eventName.lastIndexOf(':');
			if (ix >= 0)
			{
				pfx = eventName.substring(0, ix);
				eventName = eventName.substring(ix + 1, eventName.length());
			}

			// make sure the category is valid
			if (pfx.length() > 0)
			{
				// Only exact matches of System and Page are rejected. Other categories, such as
				// Form, may be declared.
				if (pfx.equals(CATEGORY_SYSTEM) || pfx.equals(CATEGORY_PAGE))
				{
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("EventDeclarationBuilder.cannot_declare_a_system_or_page_event_14"));
					return;
				}
			}

			// record the declaration
			IXml decl = addEventDeclaration(webApp, name, methodName, eventName, pfx, clientSide, serverSide, clientPfx);
			
			// add the argument declarations
			IXml declArgs = decl.addChildElement(ARGUMENTS_INPUT);
			
			if(createMethod)
			{
				// create the method
				String fireName = "fire" + name;
				String fireTargetedName = "fireTargeted" + name;
				Method fire = webApp.addMethod(fireName);
				fire.setReturnType("Object");

				Method fireTargeted = null;

				if (createTargetedMethod)
				{
					fireTargeted = webApp.addMethod(fireTargetedName);
					fireTargeted.setReturnType("Object");
					fireTargeted.addArgument("_eventTarget", "Object");
				}

				// build the method body
				String body = "	Object args[] = {\n	";
				// This must run before the script-building calls below. It refills argumentNames,
				// which createClientFireCode reads. The returned text finishes the args
				// initializer, for example "a, b\n".
				body += addEventArguments(builderInputs, declArgs, fire, fireTargeted);

				String clientEventName = null;
				if(clientSide)
				{
					Map scriptOverrides = null;
					clientEventName = getClientEventName(clientPfx,eventName);
					if(serverSide)
					{
						// create an override whose returned value is evaluated
						// as JavaScript in the browser
						scriptOverrides = ActionInputOverrides.setEvalReturnAsJavaScriptOverride(webApp, fire.getName());
					} 
					else
					{
						// create a script override that fires the event 
						// on the client event bus directly
						scriptOverrides =ActionInputOverrides.setScriptOverride(webApp, fire.getName(), createClientFireCode(clientEventName, true));
					}
					// The map returned by the override helper is changed here and then shared
					// as-is with the targeted method.
					scriptOverrides.put("_REQUIRES_EVENT_BUS",Boolean.TRUE);
					if(fireTargeted != null)
					{
						ActionInputOverrides.setInputOverrides(webApp, fireTargeted.getName(), scriptOverrides);
					}
				}
				// clientEventName is null here unless client delivery is on, and it is only used
				// in that case.
				setBodyOnMethods(fire, fireTargeted, body, eventName, clientSide, clientEventName);
			}
			else
			{
				// Even without fire methods, the argument declarations are still recorded so
				// handlers can adapt to them.
				addEventArguments(builderInputs, declArgs, null, null);
			}
		} catch (Exception e)
		{
			// Any failure becomes a builder error message and is not rethrown.
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.toString());
			debug("EventDeclaration", e.getMessage());
		}
	}
	
	/**
	 * Gets the name of the event that will be used to register an event listener
	 * in the Browser. If clientEventPrefix is provided then it is
	 * prepended to the event name.
	 * @param clientEventPrefix
	 * @param eventName
	 * @return the client side event name
	 */
	public static String getClientEventName(String clientEventPrefix, String eventName)
	{
		if(!StringUtil.isEmpty(clientEventPrefix))
		{
			eventName = StringUtil.strcat(clientEventPrefix, eventName);
		}
		return eventName;
	}

	/**
	 * Sets code and logic that will actually fire the event in Java and sometimes in the
	 * browser.
	 * @param fire
	 * @param fireTargeted
	 * @param body
	 * @param eventName
	 * @param clientSide
	 * @param clientEventName
	 */
	protected void setBodyOnMethods(Method fire, Method fireTargeted, String body, String eventName, boolean clientSide, String clientEventName)
	{
		// finish the method body
		body += "	};\n";
		// _eventTarget is a parameter of the targeted method and a local null in the plain one, so
		// both methods can share one body.
		String eventCall = "webAppAccess.fireEvent(_eventTarget, \"" + eventName + "\", args);\n";

		if(clientSide)
		{
			// set silent rendering mode and return the script
			// that fires the event on the client
		   fire.addImport("com.valvatia.webapp.engine.WebAppAccessImpl");
		   // In the client case the server event still fires, but its result is dropped. The
		   // method returns the browser script instead, and nothing is rendered.
		   body +="	webAppAccess.getHttpServletRequest().setAttribute(WebAppAccessImpl.RENDERING_MODE_KEY,WebAppAccessImpl.SILENT_RENDERING_MODE);\n";
		   body += StringUtil.strcat("	",eventCall,"\n");
		   String script = createClientFireCode(clientEventName, false);
		   // The script sits inside a Java string literal, which is why the non-inline fire code
		   // uses single quotes.
		   body += StringUtil.strcat("	return \"", script, "\";");
		}
		else
		{
			// just call fireEvent and pass back value
			body += "	return " + eventCall;
		}
			 	
		// set the bodies
		fire.setBody("{\n" + "Object _eventTarget = null;\n" + body + "}");
		if (fireTargeted != null)
		{
			fireTargeted.setBody("{\n" + body + "}");
		}
	}


	/**
	 * This builds a call guarded by a typeof check, so nothing fires when the client event bus is
	 * absent. With no arguments the payload is "{ }". For arguments a and b, inline gives { a:
	 * &quot;${InputMappings/arg1}&quot;, b: &quot;${InputMappings/arg2}&quot; }. Non-inline gives
	 * { a: '" + a + "', b: '" + b + "' }.
	 */
	private String createClientFireCode(String clientEventName, boolean inline)
	{
		String argObj = "{";
		String sep = " ";
		int iArg = 1;
		String quote = inline ? "&quot;" : "'";

		for (Iterator iter = argumentNames.iterator(); iter.hasNext();)
		{
			String arg = iter.next().toString();
			String argVar = null;

			if (inline)
			{
				// Inline mappings are numbered from 1, in declaration order.
				argVar = StringUtil.strcat("${InputMappings/arg",Integer.toString(iArg++),"}");
			} else
			{
				argVar = StringUtil.strcat("\" + ",arg," + \"");
			}
			argObj = StringUtil.strcat(argObj, sep, arg, ": ", quote, "", argVar, "" , quote);
			sep = ", ";
		}
		argObj = StringUtil.strcat(argObj, " }");
		String bus = "wpf_event_bus";

		String pfx = StringUtil.strcat("(typeof ",bus," != ",quote,"undefined",quote,") && ");
		if(!inline)
		{
			// Non-inline output is concatenated into a Java literal, so the event name is spliced
			// in as an expression rather than quoted text.
			clientEventName = "\" + " + this.webApp.generateIndirectReference(clientEventName, "String") + " + \"";
		}
		return StringUtil.strcat(pfx,bus,".fire(",quote,clientEventName,quote,", ", argObj,")");
	}

	protected IXml addEventDeclaration(WebApp webApp, String name, String fullName, String eventName, String eventPrefix, boolean clientDelivery, boolean serverDelivery, String clientEventPrefix)
	{
		// get or create the variable to save these in
		Variable varEvents;
		IXml events;
		// One hidden XML variable per WebApp holds every declaration. It is created on first use,
		// and later calls append to it.
		if ((varEvents = webApp.getVariable(VAR_NAME)) == null)
		{
			// create for the first time
			varEvents = webApp.addVariable(VAR_NAME, "XMLData");
			varEvents.setHidden(true);
			varEvents.setPersistFlag(Variable.PERSIST_READONLY);
			events = XmlUtil.create("Declarations");
			varEvents.setValue(events);
		} else
		{
			events = (IXml) varEvents.getValue();
		}

		// add the declaration
		IXml declaration = events.addChildElement("Declaration");
		declaration.setText("Name", name);
		declaration.setText("FullName", fullName);
		declaration.setText("Event", eventName);
		declaration.setText("Category", eventPrefix);
		declaration.setText("ClientDelivery",Boolean.toString(clientDelivery));
		declaration.setText("ServerDelivery",Boolean.toString(serverDelivery));
		// ClientEventPrefix is written only when it is non-empty.
		if(!StringUtil.isEmpty(clientEventPrefix))
		{
			declaration.setText("ClientEventPrefix",clientEventPrefix);
		}
		String elementPrefix = WebAppAccessImpl.USER_DEFINED_EVENT_PREFIX;
		createEventGenElement(webApp, this.genContext, this.builderCall, eventName, elementPrefix);

		return declaration;
	}

	public static GenElement createEventGenElement(WebApp webApp, GenContext genContext, BuilderCall builderCall, String eventName, String elementPrefix)
	{
		GenElement genElement = null;
		// Design-time only; this returns null at run time. The child is keyed by the name after
		// fixEventName, while the domain object gets the prefixed name.
		if(genContext.isDesignTime())
		{
			genElement = WebAppUtil.getWebAppGenElement(webApp);
			eventName = elementPrefix + eventName;
			genElement.addChildDomainObject("Event", fixEventName(eventName), builderCall, builderCall.getBuilderCallID(),new EventHandlerDomainObject(webApp, eventName, null));
		}
		return genElement;
	} 
	
	public static GenElement getEventDeclarationGE(WebApp webApp, String eventName)
	{
		// find the WebApp genElement and then look for a matching Event
		String fullName = fixEventName(eventName);
		GenElement webAppGE = WebAppUtil.getWebAppGenElement(webApp);
		GenElement ge = null;
		if(webAppGE != null)
		{
			ge = webAppGE.getChildElement("Event", fullName);
		}
		return ge;
	}
	
	/**
	 * Maps an internal event name to its display form. The user-defined prefix is stripped. Names
	 * starting with Form become "System:<name>". The four system names in the static map gain
	 * "System:", for example "OnRequest" becomes "System:OnRequest". Anything else is returned
	 * unchanged. The name must not be null.
	 */
	public static String fixEventName(String eventName)
	{
		String fixedEventName = null;
		
		if(eventName.startsWith(WebAppAccessImpl.USER_DEFINED_EVENT_PREFIX))
		{
			fixedEventName = eventName.substring(WebAppAccessImpl.USER_DEFINED_EVENT_PREFIX.length());
		} 
		else
		if(eventName.startsWith("Form"))
		{
			fixedEventName = StringUtil.strcat("System", ":", eventName);
		}
		else
		{
			fixedEventName = (String)eventNameTranslations.get(eventName);
		}
		if(fixedEventName == null)
		{
			fixedEventName = eventName;
		}
		return fixedEventName;
	}

	protected String addEventArguments(BuilderInputs builderInputs, IXml declArgs, Method fire, Method fireTargeted)
	{
		StringBuffer args = new StringBuffer();
		// This resets argumentNames on every call, so the list reflects only the current
		// declaration.
		argumentNames = new ArrayList();

		IXml defaultTypes = builderInputs.getXml(ARGUMENTS_INPUT, null);

		if (defaultTypes != null)
		{
			for (IXml node = defaultTypes.getFirstChildElement(); node != null; node = node.getNextSiblingElement())
			{
				IXml argDecl = declArgs.addChildElement("Argument");
				// Every argument node is copied into the declaration. Only nodes with both Name
				// and Type become method parameters and array entries.
				argDecl.copyContent(node);

				String name = node.getText("Name");
				String type = node.getText("Type");

				if (type != null && name != null)
				{
					argumentNames.add(name);
					args.append(name);
					if (node.getNextSiblingElement() != null)
					{
						args.append(", ");
					} else
					{
						args.append("\n");
					}

					if (fire != null)
						fire.addArgument(name, type);

					if (fireTargeted != null)
						fireTargeted.addArgument(name, type);
				}
			}
		}
		return args.toString();
	}

	private void debug(String method, String text)
	{
	}

	public Object newInstance()
	{
		return new EventDeclarationBuilder();
	}
}

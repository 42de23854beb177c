/*
 * Generates the bodies of an event's fire methods so that firing sends the event as a portlet
 * message through a MessageManager taken from the request. doBuilderCall reads the event type, the
 * local-firing flag and the targeted-methods flag into fields before handing off to the parent
 * builder. setBodyOnMethods reads those fields, so they must be set first. The emitted code looks
 * up the MessageManager, skips sending when it is absent, and picks one of its send calls by event
 * type.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.EventDeclarationBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;

/**
    Gen-time event declaration builder whose fire methods send the event
    as a portlet message through the MessageManager.
  */
public class PortletEventDeclarationBuilder extends EventDeclarationBuilder
{
    /**
     * Imported into each generated fire method so the emitted code can name MessageManager by its
     * simple name.
     */
    static protected final String EVENTS_IMPORT = "com.valvatia.methods.adapters.events.MessageManager";

    final public static String MODEL_TYPE = "Model";
    final public static String DEFAULT_MESSAGE_EVENT_TYPE = "DefaultMessageEvent";
    final public static String DEFAULT_MESSAGE_GENERIC_TYPE = "DefaultMessage";
    
    /**
     * An empty, null or "Model" value all select the web-app message path in setBodyOnMethods.
     */
    private String eventType = "";
    private boolean fireEventLocally = false;

    static final public String FIRE_EVENT_LOCALLY = "FireEventLocally";
    static final public String EVENT_TYPE_INPUT = "EventType";
    static final public String CREATE_TARGETED_FIRE_METHODS_INPUT = "CreateTargetedFireMethods";

    /**
        Reads the event type and firing options, then declares the event.
        Local firing is only allowed on WPS or at design time.
    */
    public void doBuilderCall(
        GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs inputs)
    {
        eventType = inputs.getString(EVENT_TYPE_INPUT, "");
        // Outside WPS and design time the input is ignored, so the local fireEvent call is never
        // emitted there.
        if (PortletAdapterBuilder.onWPS(genContext) || genContext.isDesignTime()) {
            fireEventLocally = inputs.getBoolean(FIRE_EVENT_LOCALLY, false);
        } else {
        	fireEventLocally = false;
        }
        // Written to the inherited field before the parent call below runs.
        createTargetedMethod = inputs.getBoolean(CREATE_TARGETED_FIRE_METHODS_INPUT, false);

        // Runs after the fields above are set, since setBodyOnMethods reads eventType and
        // fireEventLocally.
        super.doBuilderCall(genContext, webApp, builderCall, inputs);
    }
    
    
    /**
     * Replaces the "Arguments" input with an XML tree holding one Argument element. For example,
     * ("msg", "String") gives top/Argument with Name msg and Type String. If either value is null,
     * the inputs are left untouched.
     */
    static protected void setArgument(BuilderInputs inputs, String argName, String argType)
    {
    	if (argName != null  && argType != null) {
    	    IXml top = XmlUtil.create("top");
    	    IXml arg = top.addChildElement("Argument");
    	    arg.addChildWithText("Name", argName);
    	    arg.addChildWithText("Type", argType);
    	    inputs.setXml("Arguments", top);
    	}
    }

    /**
     * Appends to the incoming body, whose open block the leading "\t};" closes. It then adds the
     * MessageManager lookup and a null-guarded send. The generated method returns null unless the
     * local-fire return runs first.
     */
    protected void setBodyOnMethods(
        Method fire, Method fireTargeted, String body, String eventName)
    {
        fire.addImport(EVENTS_IMPORT);
        // Only the first argument is passed on for the two default-message types.
        boolean argumentsExist = fire.getArguments().hasNext();
        String argName = null;
        body = StringUtil.strcat(body, "\t};\n");
        body = StringUtil.strcat(body, "\tMessageManager messageManager = (MessageManager)webAppAccess.getHttpServletRequest().getAttribute(MessageManager.MESSAGE_MANAGER_PARM);\n");
        
        body = StringUtil.strcat(body, "\tif(messageManager != null)\n");
        
        body = StringUtil.strcat(body, "\t{\n");
        if(argumentsExist)
        {
            argName = getArgumentName(fire);              
        }
        
        // Example: eventType "" with fireEventLocally true emits sendWebAppPortletMessage followed
        // by a return of webAppAccess.fireEvent, so that result replaces the trailing return null.
        // Any type other than the three constants emits no send call, leaving the guarded block
        // empty.
        if (eventType == null || eventType.length() == 0 || eventType.equals(MODEL_TYPE))
        {
        	body = StringUtil.strcat(body, "\t\tmessageManager.sendWebAppPortletMessage((String)_eventTarget, \"",
        	    eventName, "\", args);\n");
        	if (fireEventLocally)
        	    body = StringUtil.strcat(body, "\t\treturn webAppAccess.fireEvent(webAppAccess, \"" + eventName + "\", args);\n");
        }
        else if (eventType.equals(DEFAULT_MESSAGE_EVENT_TYPE))
        {
        	// With a first argument named msg this emits
        	// sendDefaultPortletMessage((String)_eventTarget, "evt", msg); with none, null is sent
        	// as the payload.
        	if (argumentsExist)
        	{
        		body = StringUtil.strcat(body, "\t\tmessageManager.sendDefaultPortletMessage((String)_eventTarget, \"", eventName, "\", ", argName, ");\n");
        	}
        	else
        		body = StringUtil.strcat(body, "\t\tmessageManager.sendDefaultPortletMessage((String)_eventTarget, \"", eventName, "\", null);\n");
        }
        else if (eventType.equals(DEFAULT_MESSAGE_GENERIC_TYPE))
        {
        	// Same choice as above, but the event name is left out of the call.
        	if (argumentsExist)
        	{
        		body = StringUtil.strcat(body, "\t\tmessageManager.sendDefaultPortletMessage((String)_eventTarget, ", argName, ");\n");
        	}
        	else
        		body = StringUtil.strcat(body, "\t\tmessageManager.sendDefaultPortletMessage((String)_eventTarget, null);\n");     	
        }
        
        body = StringUtil.strcat(body, "\t}\n");
        body = StringUtil.strcat(body, "\treturn null;\n");
        
        // Only the plain fire method declares _eventTarget as null. The targeted variant gets the
        // same body without that declaration, so there _eventTarget must resolve to something that
        // method already declares.
        fire.setBody("{\nObject _eventTarget = null;\n" + body + "}");
        if (fireTargeted != null)
        	fireTargeted.setBody("{\n" + body + "}");
    }
    
    /**
     * Returns the name of the first argument of fire, or null when it has none.
     */
    protected String getArgumentName(Method fire)
    {
    	String argName = null;
    	Iterator itArgs = fire.getArguments();
        if (itArgs.hasNext())
        {
          NameValuePair nvp = (NameValuePair)itArgs.next();
          argName = nvp.getName();
        }
        return argName;
    }
    
    /**
     * Returns a fresh builder, so the per-call fields eventType and fireEventLocally are not
     * shared with this instance.
     */
    public Object newInstance()
    {
        return new PortletEventDeclarationBuilder();
    }
}

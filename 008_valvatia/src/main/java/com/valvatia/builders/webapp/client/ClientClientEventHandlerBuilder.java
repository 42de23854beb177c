package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.ClientEventHandlerBuilder;
import com.valvatia.builders.webapp.EventDeclarationBuilder;
import com.valvatia.builders.webapp.EventHandlerBuilder;
import com.valvatia.builders.webapp.foundation.BaseActionCreator;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.Map;

/**
 * Event handler whose script actions register as listeners on the client event bus.
 */
public class ClientClientEventHandlerBuilder extends ClientEventHandlerBuilder
{
	@Override
    protected void handleControl(Page page, IXml control)
    {
		//a script action is registered as a listener on the client event bus;
		//anything else is handled the normal way
		BuilderInputs bi = getBuilderInputs();
		String eventName = bi.getString("Event", "Event");
		String clientEventName = getClientEventName(eventName);
		
		String busName = "wpf_event_bus";
				
		String actionType = bi.getString("ActionType", "");
		String script = bi.getString("Script", "");
		
		// Only ActionType "Script" with a non-empty script takes the bus path. Every other case
		// falls through to the superclass.
		if (actionType != null && 
				"Script".equals(actionType) && !StringUtil.isEmpty(script))
		{
			BaseActionCreator act = getActionCreator();
			Map<String, String> atts = act.getActionAttributes();
			String onclick = atts.get("onclick");
			// When onclick is a JSP expression around a string literal, the literal's text
			// replaces the Script input. For example, <%= "go()" %> gives go().
			if (onclick != null  && onclick.startsWith("<%= \"") && onclick.endsWith("\" %>"))
				script = onclick.substring("<%= \"".length(), onclick.length() - "\" %>".length());
			String id = ensureID(control);
			String handlerBody = script;
			// When the web app has a client WebAppAccess reference, the handler first binds a
			// local webAppAccess from that window property.
			String webAppAccess = (String) webApp.getProperty("valvatia.client.WebAppAccess.reference");
			if (!StringUtil.isEmpty(webAppAccess)) {
				// There is no pre-set "webAppAccess" variable when creating a button script
			    handlerBody = "var webAppAccess = window." + webAppAccess + "; " + handlerBody + "; ";
			}
			// Careful: we may have more than one level of escaping here, since the attribute
			// will be interpreted as something within the JSP's double quotes
		    handlerBody = StringUtil.replace(handlerBody, "&quot; +", "\\\" +");
		    handlerBody = StringUtil.replace(handlerBody, "+ &quot;", "+ \\\"");
		    // The two concatenation forms must be turned into escaped quotes before the remaining
		    // &quot; become plain quotes. For example, &quot; + x + &quot; ends up as \" + x + \".
		    handlerBody = StringUtil.replace(handlerBody, "&quot;", "\"");
			String handler = StringUtil.strcat("function() { ", handlerBody, "}");
			
			//now create the proper code for the event
			IXml element = XmlUtil.create("script");
			
			element.setAttribute("type", "text/javascript");
			
			// The listener is registered under the client event name, with _handlerID set to the
			// control's id.
			script = StringUtil.strcat(busName,".addListener(\"",
					clientEventName, "\", { handle: ", handler, ", _handlerID: \"", id, "\" });");
			
			//now stick this into the tree where the other stuff was
			IXml txt = XmlUtil.createRawTextElement(script);
			element.addChildElement(txt);
			
			// The script is added as the control's next sibling, and the control itself is kept.
			// The return skips the superclass handling.
			insertAfter(control, element);
			return;
		}

    	//not worried about it, just do the normal thing
        super.handleControl(page, control);

    	// The form check only runs on the non-script path.
    	if (StringUtil.equals(actionType, "form"))
    	{
    		checkForForm(control);
    	}
    }
	
    private String getClientEventName(String eventName)
    {
    	// Pick off the variable name based on the configured name of this event
    	return EventDeclarationBuilder.getClientEventName(getEventPrefix(eventName), eventName);
    }

    /**
     * Returns null when the event has no arguments. Otherwise it reads ClientEventPrefix from the
     * element that contains the arguments.
     */
    private String getEventPrefix(String eventName)
    {
        IXml arguments = EventHandlerBuilder.getEventArguments(webApp, eventName);
        if (arguments != null) {
        	return arguments.getParentElement().getText("ClientEventPrefix");
        }
        return null;
    }
    
    /**
     * The existing node needs a parent. The code node is appended when the existing node has no
     * following sibling element.
     */
    private static void insertAfter(IXml existingNode, IXml codeNode)
    {
    	IXml parent = existingNode.getParentElement();
    	IXml afterNode = existingNode.getNextSiblingElement();
    	if (afterNode != null) {
    		parent.insertBefore(codeNode, afterNode);
    	} else {
    		parent.addChildElement(codeNode);
    	}
    }
	
	public Object newInstance()
	{
		return new ClientClientEventHandlerBuilder();
	}
}

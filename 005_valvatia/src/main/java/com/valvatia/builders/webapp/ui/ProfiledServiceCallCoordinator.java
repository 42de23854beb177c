/*
 * Shows the inputs that fit the chosen ServiceCallType (WSDL, SOAP, HTTP or Local) and, for
 * headers and cookies, either the table or the string form. Each type's layout first hides
 * everything in invis, then shows that type's list, then reapplies the input-style toggles, so the
 * last step decides each table/string pair. initializeInputs sets defaults on a new call and
 * restores the layout for an existing one; processInputChange reruns a layout or a single toggle
 * as inputs change.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

public class ProfiledServiceCallCoordinator extends WebAppBaseCoordinator 
{
	/**
	 * Every time a new instance of this Coordinator class is created, this method is called.
	 * Descisions about what inputs you should show are made here, as well as [potentially]
	 * setting default values. As a convenience, call addInputsInitializer() on your
	 * BuilderInput object to set setting values for any inputs.
	 */
	public String initializeInputs(boolean isNewBuilderCall)
	{
		// initialize ShowAllServiceCallTypes value
		if (isNewBuilderCall)
		{
			// A new call starts with the type selector hidden and WSDL chosen.
			context.findInputDefinition("hidden_ShowAllServiceCallTypes").setString("false");
			context.findInputDefinition("ServiceCallType").setString("WSDL");
		}
		else
		{
			// When the stored flag normalizes to null on an existing call it is set to "true", so
			// the type selector is shown for that call.
			if (StringUtil.normalize(context.findInputDefinition("hidden_ShowAllServiceCallTypes").getString()) == null)
			{
				context.findInputDefinition("hidden_ShowAllServiceCallTypes").setString("true");
			}
		}
		// set initial visibility on ServiceCallType
		context.findInputDefinition("ServiceCallType").setVisible(context.findInputDefinition("hidden_ShowAllServiceCallTypes").getBoolean());

		if (isNewBuilderCall)
		{
			// Repeats the WSDL default set above, then fills request and input-style defaults
			// before laying out for WSDL.
			context.findInputDefinition("ServiceCallType").setString("WSDL");
			context.findInputDefinition("HTTP_RequestType").setString("POST");
			context.findInputDefinition("SOAPHeadersInputStyle").setString("Table");
			context.findInputDefinition("HTTPHeadersInputStyle").setString("Table");
			context.findInputDefinition("CookiesInputStyle").setString("Table");
			setVisibilityForWSDL();
		}
		else
		{
			String type = context.findInputDefinition("ServiceCallType").getString();
			// An existing call with no type keeps whatever visibility its inputs already have.
			if ( type == null || type.length() == 0 )
				return null;
			// WSDL, SOAP and HTTP must match exactly, while Local matches in any letter case; any
			// other type leaves visibility untouched.
			if ( type.equals("WSDL") )
			{
				setVisibilityForWSDL();
			}
			else if ( type.equals("SOAP") )
			{
				setVisibilityForSOAP();
			}
			else if ( type.equals("HTTP") )
			{
				setVisibilityForHTTP();
			}
			else if (type.equalsIgnoreCase("Local"))
			{
				setVisibilityForLocal();
			}
		}

		// remember to return null here, or you'll get unexpected results
		return null;
	}

	/**
	 * Visible-input lists per type. None of them names Args_String or ArgsInputStyle, so every
	 * layout leaves those hidden; the header and cookie string inputs appear only through the
	 * style toggles.
	 */
	private static String[] wsdlvis = {"Args", "WSDL_URL", "WSDL_DesiredOperation", "DesignTimeOnly"
			, "WSDL_BasicAuthUser", "WSDL_BasicAuthPasswd", "SOAPHeaders", "HTTPHeaders", "Cookies"
			, "OverrideURL", "OverrideHost", "OverridePort"
			, "SOAPHeadersInputStyle", "HTTPHeadersInputStyle", "CookiesInputStyle"
			, "BasicAuth_Password", "BasicAuth_Username", "Timeout", "ExamineWSDL_createInputVariables"};
	private static String[] soapvis = {"URL", "Args", "ReplyType", "MethodName", "MethodNamespaceURI", "SchemaNamespaceURI"
			, "SOAPAction", "LiteralData", "SOAPHeaders", "HTTPHeaders", "Cookies"
			, "SOAPHeadersInputStyle", "HTTPHeadersInputStyle", "CookiesInputStyle"
			, "BasicAuth_Password", "BasicAuth_Username", "Timeout"};
	private static String[] httpvis = {"URL", "Args", "HTTP_RequestType", "HTTPHeaders", "Cookies", "ForceContentType"
			, "HTTPHeadersInputStyle", "CookiesInputStyle"
			, "BasicAuth_Password", "BasicAuth_Username", "Timeout"};
	private static String[] localvis = {"WSDL_DesiredOperation", "Args", "LocalServiceModelPath" };
	/**
	 * Every input a layout may change, hidden before each layout so nothing lingers from a
	 * previously chosen type; LocalServiceModelProfile is in no visible list and so stays hidden.
	 */
	private static String[] invis = {"URL","Args","ReplyType", "WSDL_URL", "DesignTimeOnly", "WSDL_DesiredOperation"
			, "WSDL_BasicAuthUser", "WSDL_BasicAuthPasswd"
			, 	"LocalServiceModelPath", "LocalServiceModelProfile"
			,"MethodName", "MethodNamespaceURI", "SchemaNamespaceURI", "SOAPAction", "LiteralData"
			, "SOAPHeaders", "HTTP_RequestType", "HTTPHeaders", "Cookies", "ForceContentType"
			, "OverrideURL", "OverrideHost", "OverridePort"
			, "Args_String", "SOAPHeaders_String", "HTTPHeaders_String", "Cookies_String"
			, "ArgsInputStyle", "SOAPHeadersInputStyle", "HTTPHeadersInputStyle", "CookiesInputStyle"
			, "BasicAuth_Password", "BasicAuth_Username", "Timeout", "ExamineWSDL_createInputVariables"};

	/**
	 * This method is called to inform the coordinator that the value of 
	 * one of its associated inputs has changed.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		// Returns false for inputs not handled here and, through changedType, for an empty or
		// unknown type; a style change toggles its pair whatever the current type is.
		if (changed.getName().equals("ServiceCallType"))
		{
			return changedType(changed);
		}
		else if (changed.getName().equals("SOAPHeadersInputStyle"))
		{
			setSOAPHeadersStyle(changed.getString());
		}
		else if (changed.getName().equals("HTTPHeadersInputStyle"))
		{
			setHTTPHeadersStyle(changed.getString());
		}
		else if (changed.getName().equals("CookiesInputStyle"))
		{
			setCookiesStyle(changed.getString());
		}
		else {
			return false;
		}

		return true;
	}

	/**
	 * Same dispatch as in initializeInputs, but reports whether a layout was applied.
	 */
	private boolean changedType(DynamicBuilderInputDefinition changed)
	{
		String type = changed.getString();
		if ( type == null || type.length() == 0 )
			return false;
		if ( type.equals("WSDL") )
		{
			setVisibilityForWSDL();
			return true;
		}
		if ( type.equals("SOAP") )
		{
			setVisibilityForSOAP();
			return true;
		}
		if ( type.equals("HTTP") )
		{
			setVisibilityForHTTP();
			return true;
		}
		if (type.equalsIgnoreCase("Local"))
		{
			setVisibilityForLocal();
			return true;
		}
		return false;
	}

	private void setVisibilityForWSDL()
	{
		setMostInvisible();
		for (int i = 0; i < wsdlvis.length; i++)
		{
			safeSetVisible(wsdlvis[i], true);
		}
		DynamicBuilderInputDefinition bdef = null;
		// Run after the visible list so the chosen style decides which of each table/string pair
		// shows; a missing style input falls back to the table form.
		bdef = context.findInputDefinition("SOAPHeadersInputStyle"); setSOAPHeadersStyle(bdef == null ? "Table" : bdef.getString());
		bdef = context.findInputDefinition("HTTPHeadersInputStyle"); setHTTPHeadersStyle(bdef == null ? "Table" : bdef.getString());
		bdef = context.findInputDefinition("CookiesInputStyle"); setCookiesStyle(bdef == null ? "Table" : bdef.getString());
	}

	private void setSOAPHeadersStyle(String newvalue)
	{
		// Null keeps the table form; otherwise only the exact value "Table" selects it, so e.g.
		// "String" or "table" shows the string input instead.
		boolean toggle = true;
		if ( newvalue != null )
			toggle = newvalue.equals("Table");
		context.findInputDefinition("SOAPHeaders").setVisible(toggle);
		context.findInputDefinition("SOAPHeaders_String").setVisible(!toggle);
	}

	private void setHTTPHeadersStyle(String newvalue)
	{
		boolean toggle = true;
		if ( newvalue != null )
			toggle = newvalue.equals("Table");
		context.findInputDefinition("HTTPHeaders").setVisible(toggle);
		context.findInputDefinition("HTTPHeaders_String").setVisible(!toggle);
	}

	private void setCookiesStyle(String newvalue)
	{
		boolean toggle = true;
		if ( newvalue != null )
			toggle = newvalue.equals("Table");
		context.findInputDefinition("Cookies").setVisible(toggle);
		context.findInputDefinition("Cookies_String").setVisible(!toggle);
	}


	private void setVisibilityForSOAP()
	{
		this.setMostInvisible();
		for (int i = 0; i < soapvis.length; i++)
		{
			safeSetVisible(soapvis[i], true);
		}
		DynamicBuilderInputDefinition bdef = null;
		bdef = context.findInputDefinition("SOAPHeadersInputStyle"); setSOAPHeadersStyle(bdef == null ? "Table" : bdef.getString());
		bdef = context.findInputDefinition("HTTPHeadersInputStyle"); setHTTPHeadersStyle(bdef == null ? "Table" : bdef.getString());
		bdef = context.findInputDefinition("CookiesInputStyle"); setCookiesStyle(bdef == null ? "Table" : bdef.getString());
	}

	private void setVisibilityForHTTP()
	{
		setMostInvisible();
		for (int i = 0; i < httpvis.length; i++)
		{
			safeSetVisible(httpvis[i], true);
		}
		DynamicBuilderInputDefinition bdef = null;
		// HTTP calls skip the SOAP header toggle, so both SOAPHeaders inputs stay hidden from
		// setMostInvisible.
		bdef = context.findInputDefinition("HTTPHeadersInputStyle"); setHTTPHeadersStyle(bdef == null ? "Table" : bdef.getString());
		bdef = context.findInputDefinition("CookiesInputStyle"); setCookiesStyle(bdef == null ? "Table" : bdef.getString());
	}

	private void setVisibilityForLocal()
	{
		// Local calls show only the operation, Args and service model path; no header or cookie
		// toggle is applied.
		setMostInvisible();
		for (int i = 0; i < localvis.length; i++)
		{
			safeSetVisible(localvis[i], true);
		}
	}

	private void setMostInvisible()
	{
		for (int i = 0; i < this.invis.length; i++)
		{
			safeSetVisible(invis[i], false);
		}
	}
}

/*
 * Drives the editor inputs of a service call builder. It keeps a UI state (WSDL, SOAP, HTTP or
 * local model) in the hidden input hidden_UIState, shows only the inputs that state needs, and on
 * a WSDL refresh parses the document through WSDLUtil to fill the operation list, the per-argument
 * inputs and the reply description. initializeInputs restores state from the stored hidden inputs,
 * re-parsing saved WSDL text; processInputChange sends each user change through handleAction to a
 * per-state handler and then recomputes visibility. terminate makes inputs visible again and
 * obscures the password. All writes go through setter helpers that raise _settingWidget, so a
 * change made by code is not handled as a user change.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.builders.webapp.ServiceCallBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.factory.model.implementation.FileModelManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.wsdl.WSDLUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.wsdl.WSDLException;

/**
 * Subclass of WebAppBaseCoordinator; the context and builderInputDefs used below are inherited
 * from it.
 */
public class ServiceCallCoordinator extends WebAppBaseCoordinator 
{

	/**
	 * Copy of the state stored in hidden_UIState; processInputChange rereads the hidden input
	 * before each change, so the input value, not this field, carries the state between calls.
	 */
	private int _currentState = STATE_INITIAL;

	/**
	 * Number of ExamineWSDLargval_N inputs in use for the selected operation; persisted in
	 * hidden_WSDL_argcount and bounds the fill, remove, visibility and terminate loops.
	 */
	private int _wsdlargcount = 0;
	/**
	 * Either 0 or 1, set by getReplyInfo; persisted in hidden_WSDL_replycount.
	 */
	private int _wsdlreplycount = 0;

	/**
	 * Parser for the most recent WSDL; getOperationInfo and getBindingOperationInfo read from it,
	 * so examineWSDLdoc or examineWSDLurl must have run first.
	 */
	private WSDLUtil _wsdlUtil = null;
	private String _wsdldoc = null;
	private String _soapAction = null;
	private String _URL = null;

	private boolean _local_gotWsdl = false;	// used when user has entered a WSDL source - set true when actual parsing (SOAP bindings) works.
	private boolean _remote_gotWsdl = false;	// used when user has entered a WSDL source - set true when actual parsing (SOAP bindings) works.

	private boolean _settingWidget=false;	// true when we're setting - we may not want to trigger a change for this change

	/**
	 * examine2WSDL reselects this entry only when a rebuilt list entry has exactly the same text.
	 */
	private String _previousOp = null;	// operation selected before the last WSDL refresh

	public static final String TAG_WSDL_REPLY_DESC = "ExamineWSDL_replydesc";
	
	private static final String ARGS_GROUP  = "Request Parameters";

	
	/**
	 * State values are stored in hidden_UIState as decimal strings. STATE_INITIAL and
	 * STATE_SEARCH_UDDI have no case in shouldBeVisible, so only the always-shown inputs appear in
	 * them; handleAction has no branch for STATE_SEARCH_UDDI, so the next non-type change moves it
	 * to STATE_INITIAL.
	 */
	private static final int STATE_INITIAL=1;
	private static final int STATE_SEARCH_UDDI=2;
	private static final int STATE_DO_SOAP=7;
	private static final int STATE_EXAMINE_WSDL=8;
	private static final int STATE_DO_HTTP=9;
	private static final int STATE_DO_LOCAL=10;

	/**
	 * Column width passed to StringUtil.strBreak for error text; initializeInputs can replace it
	 * from a system property.
	 */
	private int ERROR_WRAP_LENGTH = 100;

	public String initializeInputs(boolean isNewBuilderCall) 
	{
		// An absent or empty property keeps 100; this parse runs before the try block below.
		String wl = System.getProperty("com.valvatia.coordinator.error_wrap_length");
		if ((wl != null) && (!wl.equals("")))
			ERROR_WRAP_LENGTH = Integer.parseInt(wl);

		setButtonWidgetValue("WSDL_Refresh","Refresh/fetch WSDL");
		
		// A builder with no saved type starts on the WSDL choice.
		String x  = getBuilderText("ServiceCallType");
		setRadioWidgetValue("ServiceCallType", (x==null)?"WSDL":x);

		// Set defaults when creating a new builder:
		if (getBuilderText("DoHTTP_RequestType") == null)
			setTextWidgetValue("DoHTTP_RequestType","GET");
		if (getBuilderText("DoHTTP_Redirect") == null)
			setTextWidgetValue("DoHTTP_Redirect","true");
		if (getBuilderText("DoHTTP_ParseAllTags") == null)
			setTextWidgetValue("DoHTTP_ParseAllTags","true");
		if (getBuilderText("Timeout") == null)
			setTextWidgetValue("Timeout", "15");

		// Restores the state saved by processInputChange; when none is saved, WSDL is chosen and
		// written back so the next processInputChange can parse it.
		String state=getBuilderText("hidden_UIState");
		if ((state != null) && (!state.trim().equals("")))
		{
			_currentState = Integer.parseInt(state);
		}
		else
		{
			_currentState = STATE_EXAMINE_WSDL;
			setTextWidgetValue("hidden_UIState",""+_currentState);
		}
		try
		{
			if ((_currentState==STATE_EXAMINE_WSDL) || (_currentState==STATE_DO_LOCAL))
			{
				// Saved counts are loaded first; re-parsing the saved WSDL below overwrites them,
				// and they stay as saved if no WSDL text is stored.
				String val = getBuilderText("hidden_WSDL_argcount");
				if ((val != null) && (!val.equals("")))
					_wsdlargcount = Integer.parseInt(val);
				val = getBuilderText("hidden_WSDL_replycount");
				if ((val != null) && (!val.equals("")))
					_wsdlreplycount = Integer.parseInt(val);

				// The saved operation is read before re-parsing because examine2WSDL rebuilds the
				// ExamineWSDL_Bindings list and selects its own target; op is then put back and
				// its details reloaded.
				String op = getBuilderText("ExamineWSDL_Bindings");
				
				_wsdldoc = getBuilderText("hidden_ExamineWSDL_wsdldoc");
				int i=-1;
				if ((_wsdldoc != null) && (!_wsdldoc.equals("")))
				{
					// Passing -1 as the state means the result is STATE_EXAMINE_WSDL only when the
					// WSDL has at least one binding, which decides whether the matching gotWsdl
					// flag is set.
					i=examineWSDLdoc(getBuilderText("hidden_ExamineWSDL_wsdldoc"),-1);
					if (i==STATE_EXAMINE_WSDL)
					{
						if (_currentState==STATE_DO_LOCAL)
							_local_gotWsdl = true;
						else
							_remote_gotWsdl=true;
                        setSelectWidgetValue("ExamineWSDL_Bindings",op);
                        getOperationInfo(op);
                        setSelectWidgetValue("ExamineWSDL_Bindings",op);
					}
				}
			}

			if (_currentState == STATE_EXAMINE_WSDL)
			{
				// The URL list comes from ServiceCallBuilder.addWsdlToKnownWsdls when a URL is
				// set, otherwise from the web app variable ServiceCall_WSDL_URLs; getBuilderText
				// gives null only for an unset value.
				String url = getBuilderText("WSDL_URL");
				String newlist=null;
				if (url != null)
				{
					newlist = ServiceCallBuilder.addWsdlToKnownWsdls(url,getWebApp());
				}
				else
				{
					WebApp wa=getWebApp();
					Variable v = null;
					if (wa != null) v=getWebApp().getVariable("ServiceCall_WSDL_URLs");
					if (v != null)
					{
						newlist=(String)v.getValue();
					}
				}
				if (newlist != null)
					setWidgetSelectionList("WSDL_URL",newlist);
				if (url != null)
					setSelectWidgetValue("WSDL_URL",url);
				setSelectWidgetEditable("WSDL_URL","true");
			}
			
			// Runs after the gotWsdl flags are set, because local and WSDL visibility depend on
			// them.
			setVisibility(_currentState);

			String val = getBuilderText("BasicAuth_Password");
			if ((val != null) && (val.length() > 0))
			{
				// terminate saves the password with the "{obs}" prefix; here the prefix is cut off
				// and the value unobscured so the editor shows plain text, and terminate obscures
				// it again.
				if (val.startsWith("{obs}"))
				{
					val = BSConfig.unObscureValue(val.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
					setTextWidgetValue("BasicAuth_Password",val);
				}
			}
		}
		catch (Throwable t2)
		{
			// Any failure is logged and shown wrapped to ERROR_WRAP_LENGTH; NoSuchMethodError gets
			// a message about wsdl4j.jar because parsing goes through javax.wsdl.
			LogEvent.writeLogEntry(2, 0, t2);
			if (t2 instanceof NoSuchMethodError)
			{
				com.valvatia.editor.Error err = context.setError(StringUtil.strBreak("Received NoSuchMethodError - ensure wsdl4j.jar is included in your Valvatia Designer plugin configuration file", ERROR_WRAP_LENGTH));
				err.addThrowable(t2);
			}
			else
				context.setError(StringUtil.strBreak(t2.toString(), ERROR_WRAP_LENGTH));		
		}

		// Always returns null.
		return null;
	}

	private int iCount=1;

	/**
	 * Returns false only for a change that arrives while a setter helper is writing; otherwise
	 * returns true, even when handling threw and was reported through context.setError.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) 
	{
		if (_settingWidget)
		{
			System.out.println("oops - block the reentrancy!");
			return false;	// we must be setting a value programatically, so don't process the change (we'll probably get reentrant call)
		}
		try
		{
			iCount++;
			
			String UIState=getBuilderText("hidden_UIState");		
			// State is reparsed from the hidden input; an unparsable value goes to the catch below
			// and leaves the stored state unchanged.
			_currentState = Integer.parseInt(UIState);
			int newstate=handleAction(changed,_currentState);
			// Visibility is computed for the new state first, then the state is saved to
			// hidden_UIState for the next call.
			setVisibility(newstate);
			_currentState = newstate;
			setTextWidgetValue("hidden_UIState",""+_currentState);
		}
		catch (Throwable t2)
		{
			LogEvent.writeLogEntry(2, 0, t2);
			if (t2 instanceof NoSuchMethodError)
			{
				com.valvatia.editor.Error err = context.setError(StringUtil.strBreak("Received NoSuchMethodError - ensure wsdl4j.jar is included in your Valvatia Designer plugin configuration file", ERROR_WRAP_LENGTH));
				err.addThrowable(t2);
			}
			else
				context.setError(StringUtil.strBreak(t2.toString(), ERROR_WRAP_LENGTH));		
		}
		return true;
	}

	/**
	 * Order matters: the name, type and StubResult inputs are shown before the hidden_ test, every
	 * hidden_ input is hidden, and any state without a case shows nothing else.
	 */
	private boolean shouldBeVisible(String builderName, int newstate)
	{
		boolean visibility=false;

		if (
				(builderName.equals("BuilderName"))
				|| (builderName.equals("Name"))
		   )
			return true;
		if (builderName.equals("ServiceCallType"))
			return true;
		if (builderName.equals("StubResult"))
			return true;

		if (builderName.startsWith("hidden_"))
			return false;

		switch (newstate) 
		{
		case STATE_DO_SOAP:
			visibility=setVisibilityForSOAP(builderName);
			break;
		case STATE_EXAMINE_WSDL:
			visibility=setVisibilityForWSDL(builderName);
			break;
		case STATE_DO_HTTP:
			visibility=setVisibilityForHTTP(builderName);
			break;
		case STATE_DO_LOCAL:
			visibility=setVisibilityForLocal(builderName);
			break;
		default:
			visibility=false;
		}
		return visibility;
	}

	/**
	 * SOAP state shows authentication, debug, timeout, HTTP headers and every DoNiceSOAP input.
	 */
	private boolean setVisibilityForSOAP(String builderName) 
	{
		if (
				(builderName.equals("BasicAuth_Username"))
				|| (builderName.equals("BasicAuth_Password"))
				|| (builderName.equals("DebugCheckBox"))
				|| (builderName.equals("Timeout"))
				|| (builderName.startsWith("DoNiceSOAP"))	// this will take care of everything about the SOAP case.
				|| (builderName.equals("DoHTTP_headers"))
		   )
			return true;
		else
			return false;
	}

	/**
	 * HTTP state shows authentication, debug, timeout and every input whose name starts with
	 * DoHTTP.
	 */
	private boolean setVisibilityForHTTP(String builderName) 
	{
		if (
				(builderName.equals("BasicAuth_Username"))
				|| (builderName.equals("BasicAuth_Password"))
				|| (builderName.equals("DebugCheckBox"))
				|| (builderName.equals("Timeout"))
				|| (builderName.startsWith("DoHTTP"))	// this will take care of everything about the HTTP case.
		   )
			return true;
		else
			return false;
	};

	/**
	 * Local state always shows the refresh button, debug and model path; the operation inputs
	 * appear only after a local WSDL parsed with at least one binding.
	 */
	private boolean setVisibilityForLocal(String builderName) 
	{
		if (
				(builderName.equals("WSDL_Refresh"))
				|| (builderName.equals("DebugCheckBox"))
				|| (builderName.equals("LocalServiceModelPath"))
				)
			return true;
		
		if (!_local_gotWsdl)	// we've already checked for local WSDL stuff - so now we just need to check for common stuff
			return false;

		return setVisibilityForCommonWSDLandLocal(builderName);
	}

	/**
	 * Checking WSDL_Refresh or WSDL_URL also makes the URL selector editable again, so each
	 * visibility pass re-applies that setting.
	 */
	private boolean setVisibilityForWSDL(String builderName) 
	{
		if (
				(builderName.equals("WSDL_Refresh"))
				|| (builderName.equals("WSDL_URL"))
		   )
		{
			setSelectWidgetEditable("WSDL_URL","true");
			return true;
		}
		if (
				(builderName.equals("BasicAuth_Username"))
				|| (builderName.equals("Timeout"))
				|| (builderName.equals("DoNiceSOAP_headers"))
				|| (builderName.equals("DoHTTP_headers"))
				|| (builderName.equals("BasicAuth_Password"))
		   )
			return true;

		if (!_remote_gotWsdl)	// we've already checked for remote WSDL stuff - so now we just need to check for common stuff
			return false;

		if (
				(builderName.equals("ExamineWSDL_URL"))
				|| (builderName.equals("ExamineWSDL_MethodDoc"))
				|| (builderName.startsWith("ExamineWSDL_MethodNamespaceURI"))
				|| (builderName.startsWith("ExamineWSDL_override"))
				|| (builderName.equals("ExamineWSDL_SOAPAction"))
		   )
			return true;

		return setVisibilityForCommonWSDLandLocal(builderName);
	}

	/**
	 * Shared by the remote WSDL and local states; argument inputs are shown only up to
	 * _wsdlargcount.
	 */
	private boolean setVisibilityForCommonWSDLandLocal(String builderName) 
	{
		boolean visibility=false;;
		// various common things
		if (
				(builderName.equals("ExamineWSDL_ServiceDoc"))
				|| (builderName.equals("ExamineWSDL_MethodDoc"))
				|| (builderName.equals("ExamineWSDL_Bindings"))
				|| (builderName.equals("ExamineWSDL_createInputVariables"))
				|| (builderName.equals("ExamineWSDL_GetOperationInfo"))
				|| (builderName.equals("DebugCheckBox"))
		   )
			return true;

		// Now, let's handle the variable arguments to the methods
		if (builderName.startsWith("ExamineWSDLargval_"))
		{
			visibility=true;
			// The argument number is the text after the last underscore: "ExamineWSDLargval_3"
			// gives 3, which is hidden when _wsdlargcount is 2.
			int pos = builderName.lastIndexOf("_");
			String argnumstr = builderName.substring(pos+1);
			int argnum = Integer.parseInt(argnumstr);
			if (argnum > _wsdlargcount)
				visibility=false;
		}
		else if (builderName.startsWith("ExamineWSDLargdoc_"))
		{
			visibility=true;
			int pos = builderName.lastIndexOf("_");
			String argnumstr = builderName.substring(pos+1);
			int argnum = Integer.parseInt(argnumstr);
			if (argnum > _wsdlargcount)
			{
				visibility=false;
			}
			else
			{
				// A documentation input within range is still hidden when its text is null or
				// empty.
				String doctext=getBuilderText(builderName);
				if ((doctext==null) || (doctext.equals("")))	// if the doc is blank - don't show it
					visibility=false;
			}
		}
		else if (builderName.equals(TAG_WSDL_REPLY_DESC))
		{
			// The reply description appears only when getReplyInfo found an output.
			if (_wsdlreplycount!=0)
				visibility=true;
		}

		return visibility;
	}

	/**
	 * Maps the ServiceCallType radio value to a state; null or an unrecognised value keeps the
	 * current state.
	 */
	private int switchServiceCallType(String choice, int currentstate)
	{
		if (choice==null)
			return currentstate;
		
		int newstate=currentstate;

		if (choice.equals("WSDL"))
			newstate= STATE_EXAMINE_WSDL;
		else if (choice.equals("UDDI"))
			newstate=STATE_SEARCH_UDDI;
		else if (choice.equals("SOAP"))
			newstate=STATE_DO_SOAP;
		else if (choice.equals("HTTP"))
			newstate=STATE_DO_HTTP;
		else if (choice.equals("LOCAL"))
			newstate=STATE_DO_LOCAL;

		return newstate;
	}

	/**
	 * A type change switches state directly; any other change goes to the handler for the current
	 * state, and an unmatched state falls back to STATE_INITIAL.
	 */
	private int handleAction(DynamicBuilderInputDefinition changed,int currentstate)
	{
		int newstate=currentstate;

		if (changed.getName().equals("ServiceCallType"))
		{
				newstate = switchServiceCallType(changed.getString(),currentstate);
		}
		else
		{
            if (currentstate == STATE_EXAMINE_WSDL)
            {
                newstate = handleActionForWSDL(changed, currentstate);
            }
            else if (currentstate == STATE_DO_SOAP)
            {
                newstate = handleActionForSOAP(changed, currentstate);
            }
            else if (currentstate == STATE_DO_HTTP)
            {
                newstate = handleActionForHTTP(changed, currentstate);
            }
            else if (currentstate == STATE_DO_LOCAL)
            {
                newstate = handleActionForLocal(changed, currentstate);
            }
            else
            {
                System.out.println("UNKNOWN STATE! " + currentstate);
                newstate = STATE_INITIAL;
            }
		}
		return newstate;
	}
	/**
	 * No SOAP input changes the state; handleActionForHTTP below behaves the same for HTTP.
	 */
	private int handleActionForSOAP(DynamicBuilderInputDefinition changed,int currentstate)
	{
		int newstate=currentstate;

		return newstate;
	}
	private int handleActionForHTTP(DynamicBuilderInputDefinition changed,int currentstate)
	{
		int newstate=currentstate;

		return newstate;
	}
	/**
	 * Turns a local model path into a model name and returns that model's WSDL text, or null when
	 * there is none.
	 */
	private String getWsdldoc(String filepath)
	{
        // Strips the "WEB-INF" prefix (15 characters) from the front of the filename
        int i = filepath.indexOf("WEB-INF");
        String modelname = null;
        if (i != -1)
        {
            // Fifteen characters are skipped from where "WEB-INF" starts:
            // "a/WEB-INF/models/x/y.model" finds it at 2 and keeps "x/y.model"; a shorter tail
            // returns null.
            if (i + 15 > filepath.length())
            {
                return null;
            }
            modelname = filepath.substring(i + 15);
        }
        else
            modelname = filepath;
        
        if (modelname.endsWith(".model"))
        {
            modelname = modelname.substring(0, modelname.length() - FileModelManager.EXT_LENGTH);
        }
        
        String res = null;
        WebApp wapp = WebAppUtils.getWebApp(modelname, null);
        IXml data = WebAppWSDL.getWsdl(wapp, modelname, "http://localhost/webengine", "", "");	//$NON-NLS-1$   //$NON-NLS-2$
        // A result with no child element counts as no WSDL: null is returned and the hidden model
        // inputs are left untouched.
        if ((data == null) || (data.getFirstChildElement() == null))
        {
            System.out.println("nope - no WSDL here folks! data=" + data);
        }
        else
        {
            res = data.toString();
	        
	        // The model name is saved only when WSDL was found; the profile input is cleared at
	        // the same time.
	        setTextWidgetValue("hidden_LocalServiceModelRelativeFileName", modelname);
	        setTextWidgetValue("hidden_LocalServiceModelProfile","");
        }
        return res;
	}

	/**
	 * Handles the local state: a new model path or the refresh button reloads the WSDL, and the
	 * refresh button rereads the stored path.
	 */
	private int handleActionForLocal(DynamicBuilderInputDefinition changed,int currentstate)
	{
		int newstate=currentstate;

		if (
			(changed.getName().equals("LocalServiceModelPath"))
			|| (changed.getName().equals("WSDL_Refresh"))	// this is like a define local - process this button as if a new service model input change
		   )
		{
			String path=null;
			if (changed.getName().equals("WSDL_Refresh")) 
				path=getBuilderText("LocalServiceModelPath");
			else
				path=changed.getString();
			
			String wsdldoc = getWsdldoc(path);
            // The flag is cleared before loading, so a failed load hides the operation inputs.
            _local_gotWsdl = false;
			// Captured before examineWSDLdoc rebuilds the list, so the same operation is
			// reselected when it still exists.
			_previousOp = getBuilderText("ExamineWSDL_Bindings");
			
			if (wsdldoc != null)
			{
				// The text is stored before parsing so initializeInputs can reparse it when the
				// builder is reopened.
				setTextWidgetValue("hidden_ExamineWSDL_wsdldoc",wsdldoc);
				int resultstate = examineWSDLdoc(wsdldoc,STATE_DO_LOCAL);
				if (resultstate == STATE_EXAMINE_WSDL)
					_local_gotWsdl=true;
			}
            
            // Runs after the new operation's arguments are in place, so auto-filled references
            // match the new argument names.
            fixupAutoInputVarnames();
		}
		else if (changed.getName().equals("ExamineWSDL_Bindings"))
		{
			getOperationInfo(getBuilderText("ExamineWSDL_Bindings"));
			fixupAutoInputVarnames();
		}
		else if (changed.getName().equals("ExamineWSDL_createInputVariables"))
		{
			// Only turning the checkbox on fills arguments; turning it off leaves filled values
			// until the next reload or operation change runs fixupAutoInputVarnames.
			if (changed.getBoolean())
				fillinArgsWithInputVarnames();
		}
		
		return newstate; 
	}
	
	/**
	 * Loads the details of a list entry such as "2: getQuote - " plus its style: the text before
	 * the first colon, 2, selects element 1 of _bindingInfoVector.
	 */
	private void getOperationInfo(String operationChoice)
	{
		String bopName="";
		String bindingName="";
		String bindingNS="";
		try
		{
			String val=null;
			if (operationChoice != null)
			{
				// An empty choice has no token, so nextElement throws NoSuchElementException,
				// which is caught and leaves every widget as it was; a null choice skips all of
				// this.
				StringTokenizer st = new StringTokenizer(operationChoice,":");
				val = (String)st.nextElement();
			}
			if (val != null)
			{
				int opnum = Integer.parseInt(val);
				IXml xmlx = (IXml)_bindingInfoVector.elementAt(opnum-1);
				bindingName = xmlx.getText("operation/binding");
				bindingNS = xmlx.getText("operation/bindingNS");
				bopName = xmlx.getText("operation/opname");
				getBindingOperationInfo(bindingName,bindingNS,bopName);
			}
		} catch (NoSuchElementException x) {	/* ignore */	}
	}

	// SOAP binding operations, in the order they appear in the bindings selection list
	private Vector _bindingInfoVector=null;

	/**
	 * Handles the remote WSDL state; the state is the same after every change.
	 */
	private int handleActionForWSDL(DynamicBuilderInputDefinition changed, int currentstate)
	{
		int newstate = currentstate;

		if (changed.getName().equals("WSDL_Refresh"))
		{
			String url = getBuilderText("WSDL_URL");
			_previousOp = getBuilderText("ExamineWSDL_Bindings");
			_remote_gotWsdl=false;
			// With -1 as the state, the result equals STATE_EXAMINE_WSDL only when the fetched
			// WSDL has bindings; a blank URL or WSDLException gives -1.
			newstate = examineWSDLurl(-1,url);
			if (newstate == STATE_EXAMINE_WSDL)
				_remote_gotWsdl=true;
			newstate = STATE_EXAMINE_WSDL;	// stay in the WSDL state whatever the fetch result
			fixupAutoInputVarnames();
		}
		else if (changed.getName().equals("ExamineWSDL_Bindings"))
		{
			getOperationInfo(getBuilderText("ExamineWSDL_Bindings"));
			fixupAutoInputVarnames();
		}
		else if (changed.getName().equals("ExamineWSDL_createInputVariables"))
		{
			if (changed.getBoolean())
				fillinArgsWithInputVarnames();
		}
		return newstate;
	}

    private void fixupAutoInputVarnames()
    {
        removeInputVarnamesFromArgs();
        
        String doInputVars = getBuilderText("ExamineWSDL_createInputVariables");
        if ((doInputVars!=null) && (doInputVars.equals("true")))
        {
            fillinArgsWithInputVarnames();
        }
    }

    private void removeInputVarnamesFromArgs()
    {
        String builderName = getBuilderText("Name");
        for (int i=1;i<=_wsdlargcount;i++)
        {
            String prefix = ServiceCallBuilder.getAutoInputPrefix(builderName,i);
            String currentval = getBuilderText("ExamineWSDLargval_"+i);

            // Only values starting with "${Variables/" plus this builder's auto-input prefix are
            // cleared; other values are kept.
            if ((currentval != null) && (currentval.startsWith("${Variables/"+prefix)))
            {
                setTextWidgetValue("ExamineWSDLargval_"+i,""); // get rid of it!
            }
        }
    }
	
    /**
     * Puts a ${Variables/name} reference into each blank argument, using ServiceCallBuilder's
     * naming from builder name, position and argument name.
     */
    private void fillinArgsWithInputVarnames()
    {
    	String builderName = getBuilderText("Name");
    	for (int i=1;i<=_wsdlargcount;i++)
        {
        	String currentval = getBuilderText("ExamineWSDLargval_"+i);
        	// Whitespace-only values count as blank and are overwritten.
        	if ((currentval == null) || (currentval.trim().equals(""))) // don't fill it in if there's already an arg there.
        	{
        		String argname = getBuilderText("ExamineWSDLargname_"+i);
        		String inputName = ServiceCallBuilder.getAutoInputArgname(builderName, i, argname);
        		setTextWidgetValue("ExamineWSDLargval_"+i,"${Variables/"+inputName+"}");
        	}
        }
    }

	/**
	 * Copies one binding operation's details from _wsdlUtil into the widgets and then rebuilds the
	 * argument and reply inputs.
	 */
	private void getBindingOperationInfo(String bindingName, String bindingNS,String bopName) 
	{
		_URL = _wsdlUtil.getURL(bindingName);
		// forceNull is true so a binding with no URL clears the old URL; method name, style and
		// encoding are written with forceNull false, so a null leaves the previous value.
		setTextWidgetValue("ExamineWSDL_URL",_URL,true);
		String methodNamespace = _wsdlUtil.getMethodNamespaceURI(bindingName,bindingNS,bopName);
		if (methodNamespace == null)
			setTextWidgetValue("ExamineWSDL_MethodNamespaceURI","");
		else
			setTextWidgetValue("ExamineWSDL_MethodNamespaceURI",methodNamespace);

		String methodName = _wsdlUtil.getOperationName(bindingName,bindingNS,bopName);
		setTextWidgetValue("ExamineWSDL_MethodName",methodName);
		String methodDoc = _wsdlUtil.getOperationDoc(bindingName,bindingNS,bopName);
		if (methodDoc == null)
			methodDoc="";
		setTextWidgetValue("ExamineWSDL_MethodDoc",methodDoc);
		
		// Always "true" here, because the bindings list holds only SOAP-style bindings.
		setTextWidgetValue("hidden_ExamineWSDL_isSOAP","true");
		String soapStyle = _wsdlUtil.getSOAPStyle(bindingName,bindingNS,bopName);
		setTextWidgetValue("ExamineWSDL_SOAPStyle",soapStyle);
		String encodingStyle = _wsdlUtil.getEncodingStyle(bindingName,bindingNS,bopName);
		setTextWidgetValue("ExamineWSDL_SOAPEncoding",encodingStyle);
		_soapAction = _wsdlUtil.getSOAPAction(bindingName,bindingNS,bopName);
		if (_soapAction != null)
			setTextWidgetValue("ExamineWSDL_SOAPAction",_soapAction);
		else
			setTextWidgetValue("ExamineWSDL_SOAPAction","");
		
		IXml xml = _wsdlUtil.getOperationInfo(bindingName,bindingNS,bopName);
		getArgInfo(xml);
		getReplyInfo(xml);
	}

	/**
	 * Sets the reply count to 0 when outputs/name is missing, else to 1, and writes a description
	 * such as "Name: result   Type: string".
	 */
	private void getReplyInfo(IXml xml)
	{
		_wsdlreplycount=0;
		String replyname = xml.getText("outputs/name");
		if (replyname != null)
		{
			_wsdlreplycount=1;
			String replytype = xml.getText("outputs/type");
			String replydoc = xml.getText("outputs/doc");
			String replynamespace = xml.getText("outputs/namespace");
			String desc="Name: "+replyname+"   Type: "+replytype;
			setTextWidgetValue(TAG_WSDL_REPLY_DESC,desc);
			setTextWidgetValue("ExamineWSDL_replyname",replyname);
			setTextWidgetValue("ExamineWSDL_replynamespace",replynamespace);
			String replyclass = getClassForType(replytype);
			try
			{
				// For a type that maps to IXml the type is replaced by the element path found in
				// the schemas; simple types keep their name.
				if (replyclass.equals("com.valvatia.util.IXml"))
				{
					replytype = fixupElementPath(_wsdlUtil.getSchemas(), replytype, replynamespace, getBuilderText("WSDL_URL"));
				}
			}
			catch (Exception e)
			{
				LogEvent.writeLogEntry(2, 0, e);
				throw new WrappedException(e);
			}
			
			setTextWidgetValue("ExamineWSDL_replytype",replytype);
			setTextWidgetValue("ExamineWSDL_replydoc",replydoc);
			setTextWidgetValue("hidden_ExamineWSDL_replyclass",replyclass);
		}
		// The count is saved even when 0, so a reopened builder hides the reply description.
		setTextWidgetValue("hidden_WSDL_replycount",""+_wsdlreplycount);
	}

	/**
	 * Reads arguments inputs/arg1, arg2 and so on until the first missing one, so an arg3 after a
	 * missing arg2 is never read.
	 */
	private void getArgInfo(IXml xml)
	{
		_wsdlargcount=0;

		int i=1;
		for (;;)
		{
			IXml arg = xml.findElement("inputs/arg"+i);
			if (arg == null)
				break;
			_wsdlargcount++;
			String argname = arg.getText("name");
			String argtype = arg.getText("type");
			String argdoc = arg.getText("doc");
			String argSchemaType = arg.getText("schemaTypeName");
			String argNamespace = arg.getText("namespace");

			// The seven per-argument inputs for this position are removed first; the name input is
			// then looked up and, if absent, all of them are created, otherwise the rest are
			// reused.
			context.removeInputDefinition("ExamineWSDLargname_"+i);
			context.removeInputDefinition("ExamineWSDLargtype_"+i);
			context.removeInputDefinition("hidden_ExamineWSDLargclass_"+i);
			context.removeInputDefinition("ExamineWSDLargval_"+i);
			context.removeInputDefinition("ExamineWSDLargdoc_"+i);
			context.removeInputDefinition("hidden_WSDL_argschematypename_"+i);
			context.removeInputDefinition("hidden_ExamineWSDLargnamespace_"+i);

			String inputName = "ExamineWSDLargname_"+i;
			DynamicBuilderInputDefinition namedef = context.findInputDefinition(inputName);
			DynamicBuilderInputDefinition typedef = null;
			DynamicBuilderInputDefinition classdef = null;
			DynamicBuilderInputDefinition valuedef = null;
			DynamicBuilderInputDefinition docdef = null;
			DynamicBuilderInputDefinition schematypedef = null;
			DynamicBuilderInputDefinition namespacedef = null;
			if (namedef == null)
			{
				namedef=context.addInputDefinition(inputName,"","",0,0);
				namedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel",false);

				inputName = "ExamineWSDLargtype_"+i;
				typedef=context.addInputDefinition(inputName,"","",0,0);
				typedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel",false);

				inputName = "hidden_ExamineWSDLargclass_"+i;
				classdef=context.addInputDefinition(inputName,"","",0,0);
				classdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel",false);

				inputName = "ExamineWSDLargval_"+i;
				String toolTipText = null;
				// Long labels get a specific tooltip: "customerId" (10) plus "string" (6) is 16,
				// not over 20, so the general tooltip is used.
				if ((argname.length()+argtype.length()) > 20)
					toolTipText = "argname="+argname+" type="+argtype;
				else
					toolTipText = "service call argument - enter value or reference (type of value required is in parentheses in the label)";
				valuedef=context.addInputDefinition(inputName,"",toolTipText,0,1);
				valuedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BIndirectValue",false);
				valuedef.setGroupID(ARGS_GROUP);

				inputName = "ExamineWSDLargdoc_"+i;
				// " documentation" is 14 characters, so an argument name longer than 6 characters
				// gets its own tooltip, while "id" gets the general text.
				if ((argname.length()+" documentation".length()) > 20)
					toolTipText = argname +" documentation";
				else
					toolTipText = "documentation supplied for argument in WSDL";
				docdef=context.addInputDefinition(inputName,"",toolTipText,0,0);
				docdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BTextArea",false);
				docdef.setArgument("linewrap", "true");
				docdef.setArgument("height", "60");
				docdef.setArgument("isEditable", "false");
				docdef.setGroupID(ARGS_GROUP);

                if (argSchemaType != null)
                {
                    inputName = "hidden_WSDL_argschematypename_"+i;
                    schematypedef=context.addInputDefinition(inputName,"","",0,0);
                    schematypedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel",false);
                    schematypedef.setGroupID(ARGS_GROUP);
                }
                if (argNamespace != null)
                {
                    inputName = "hidden_ExamineWSDLargnamespace_"+i;
                    namespacedef=context.addInputDefinition(inputName,"","",0,0);
                    namespacedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel",false);
                    namespacedef.setGroupID(ARGS_GROUP);
                }
                
			}
			else
			{
				typedef = context.findInputDefinition("ExamineWSDLargtype_"+i);
				classdef = context.findInputDefinition("hidden_ExamineWSDLargclass_"+i);
				valuedef = context.findInputDefinition("ExamineWSDLargval_"+i);
				docdef = context.findInputDefinition("ExamineWSDLargdoc_"+i);
                schematypedef = context.findInputDefinition("hidden_WSDL_argschematypename_"+i);
                namespacedef = context.findInputDefinition("hidden_ExamineWSDLargnamespace_"+i);
			}
			namedef.setString(argname);
			typedef.setString(argtype);
			// The Java class name is derived from the WSDL type by getClassForType.
			classdef.setString(getClassForType(argtype));
			valuedef.setPrompt(argname+" ("+argtype+")");
			docdef.setString(argdoc);
			docdef.setPrompt(argname+" documentation");
            // The schema type input always ends with a value: the schema type name, or "" on an
            // existing or newly created input.
            if (argSchemaType != null)
                schematypedef.setString(argSchemaType);
            else if (schematypedef != null)
            {
                schematypedef.setString("");
            }
            else
            {
                inputName = "hidden_WSDL_argschematypename_"+i;
                schematypedef=context.addInputDefinition(inputName,"","",0,0);
                schematypedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel",false);
                schematypedef.setGroupID(ARGS_GROUP);
                schematypedef.setString("");
            }
            // The namespace input is written only when the argument has a namespace.
            if (argNamespace != null)
                namespacedef.setString(argNamespace);
			i++;
		}	
		// The count is saved so initializeInputs and the visibility rules see the same number of
		// arguments.
		setTextWidgetValue("hidden_WSDL_argcount",""+_wsdlargcount);
	}
	
    /**
     * Given an element name, search through the schemas provided to find its path.
     * Returns the name unchanged if it cannot be found.
     */
    public static String fixupElementPath(IXml schemasX, String elementname, String replynamespace, String wsdlUrl)
    {
        try
        {
            // Without schemas the name comes back unchanged.
            if (schemasX == null)
            {
                return elementname;
            }
            Iterator schemas = schemasX.getChildren().iterator();
            
            // The WSDL location is the base for each Schema and is skipped among imports, so the
            // top-level document is not searched again.
            String toplevelLoc = ServiceCallBuilder.getLocationFromURL(wsdlUrl);
            
            while (schemas.hasNext())
            {
                IXml schemaIXml = (IXml) schemas.next();
                Schema schema = new Schema(schemaIXml.toString(), toplevelLoc);
                String schemaNamespace = schema.getTargetNamespace();
                // With a reply namespace, schemas whose target namespace is absent or different
                // are skipped; a null reply namespace searches every schema.
                if ((replynamespace != null) && ((schemaNamespace == null) || (!schemaNamespace.equals(replynamespace))))
                {
                    continue;
                }
                String path = schema.findName(elementname);
                if (path != null)
                {
                    return path;
                }
                // When the top-level schema has no match, each imported schema is parsed from its
                // source and searched; imports of imports are not followed.
                Iterator importIter = schema.getSchemaImportURIs();
                while (importIter.hasNext())
                {
                    String loc = (String) importIter.next();
                    if (loc.equals(toplevelLoc))
                        continue;
                    String source = schema.getSchemaImportSource(loc);
                    schemaIXml = XmlUtil.parseXml(source);
                    Schema importedSchema = new Schema(schemaIXml.toString(), toplevelLoc);
                    schemaNamespace = importedSchema.getTargetNamespace();
                    if ((replynamespace != null) && ((schemaNamespace == null) || (!schemaNamespace.equals(replynamespace))))
                    {
                        continue;
                    }
                    path = importedSchema.findName(elementname);
                    if (path != null)
                    {
                        return path;
                    }
                }
            }
            return elementname; // no found in schemas!
        }
        catch (Exception e)
        {
            LogEvent.writeLogEntry(2, 0, e);
            return elementname; // couldn't find it amongst the schemas, so return it as is and hope for the best.
        }
    }

	/**
	 * Simple type names match ignoring case; the "ArrayOf" and "hex" prefixes are case-sensitive,
	 * so "ArrayOfString" gives Object and "dateTime" gives IXml.
	 */
	public static String getClassForType(String type)
	{
		if (type.equalsIgnoreCase("string"))
			return "java.lang.String";
		else if (type.equalsIgnoreCase("boolean"))
			return "java.lang.Boolean";
		else if (type.equalsIgnoreCase("int") 
					|| type.equalsIgnoreCase("integer"))
			return "java.lang.Integer";
		else if (type.equalsIgnoreCase("float"))
			return "java.lang.Float";
		else if (type.equalsIgnoreCase("double"))
			return "java.lang.Double";
		else if (type.equalsIgnoreCase("long"))
			return "java.lang.Long";
		else if (type.equalsIgnoreCase("short"))
			return "java.lang.Short";
		else if (type.equalsIgnoreCase("decimal"))
			return "java.math.BigDecimal";
		else if (
					(type.equalsIgnoreCase("anytype")) || 
					(type.startsWith("ArrayOf")) || 
					(type.startsWith("hex"))
				)
			return "java.lang.Object";
		else
			return "com.valvatia.util.IXml";
	}
	
	/**
	 * Parses stored WSDL text; a null or empty document, or a WSDLException shown in a message
	 * box, returns currentstate unchanged.
	 */
	private int examineWSDLdoc(String doc, int currentstate)
	{
		int newstate=currentstate;

		try
		{
			if ((doc == null) || (doc.equals("")))
				return currentstate;

			if (doc.startsWith("file://"))
				_wsdlUtil = new WSDLUtil(new File(doc.substring(7)));
			else
			{
				String loc=ServiceCallBuilder.getLocationFromURL(getBuilderText("WSDL_URL"));
				if (loc.startsWith("file://"))
					loc = loc.substring(7);
				_wsdlUtil = new WSDLUtil(doc,loc);
			}
			newstate = examine2WSDL(currentstate);
		}
		catch (WSDLException we)
		{
			LogEvent.writeLogEntry(2, 0, we);
			context.messageBox(StringUtil.strBreak(we.toString(),ERROR_WRAP_LENGTH));
		}
		return newstate;
	}

	/**
	 * Turns a reference such as "${Variables/user}" into "user": the part after the first slash,
	 * less the final character; text with no slash comes back unchanged.
	 */
	private String getVarName(String varexpr)
	{
		int i = varexpr.indexOf("/");
		if (i==(-1))
			return varexpr;
		
		String varname=varexpr.substring(i+1,varexpr.length()-1);
		return varname;
	};

	/**
	 * Fetches and parses a WSDL from a URL or file path; a blank URL returns currentstate, and a
	 * WSDLException shows a message box and returns currentstate.
	 */
	private int examineWSDLurl(int currentstate, String url)
	{
		int newstate=currentstate;

		try
		{
			if ((url == null) || (url.equals("")))
				return currentstate;

			// A blank user name becomes null; a ${Variable reference is replaced by the value of
			// that web app variable, and the password below is handled the same way.
			String basicAuthUser = getBuilderText("BasicAuth_Username");
			if ((basicAuthUser != null) && (basicAuthUser.trim().equals("")))
				basicAuthUser=null;
			if ((basicAuthUser != null) && (basicAuthUser.startsWith("${Variable")))
			{
				basicAuthUser = (String)getWebApp().getVariable(getVarName(basicAuthUser)).getValue();
			}
			String basicAuthPasswd = getBuilderText("BasicAuth_Password");
			if ((basicAuthPasswd != null) && (basicAuthPasswd.trim().equals("")))
				basicAuthPasswd = null;
			if ((basicAuthPasswd != null) && (basicAuthPasswd.startsWith("${Variable")))
			{
				basicAuthPasswd = (String)getWebApp().getVariable(getVarName(basicAuthPasswd)).getValue();
			}
			
			try
			{
				if ((!url.startsWith("http://")) && (!url.startsWith("https://")) && (!url.startsWith("file://")))
				{
					_wsdlUtil = new WSDLUtil(new File(url));
				}
				else
				{
					_wsdlUtil = new WSDLUtil(new URL(url),basicAuthUser,basicAuthPasswd);
				}
			}
			catch (MalformedURLException mue)
			{
				_wsdlUtil = new WSDLUtil(new File(url));	// assume it's a local wsdl file!
			}
			newstate = examine2WSDL(currentstate);
			
			// The URL joins the known-WSDL list only after parsing succeeds, since a WSDLException
			// skips these steps.
			String newlist=ServiceCallBuilder.addWsdlToKnownWsdls(url,getWebApp());
			if (newlist != null)
			{
				setWidgetSelectionList("WSDL_URL",newlist);
				
				setSelectWidgetValue("WSDL_URL",url);
			}
			// The fetched WSDL text is stored so initializeInputs can reparse it without fetching
			// again.
			setTextWidgetValue("hidden_ExamineWSDL_wsdldoc",_wsdldoc);
		}
		catch (WSDLException we)
		{
			LogEvent.writeLogEntry(2, 0, we);
			context.messageBox(StringUtil.strBreak(we.getMessage(),ERROR_WRAP_LENGTH));
		}
		return newstate;
	}

	/**
	 * Rebuilds the service description, the SOAP operation list and schema inputs from _wsdlUtil,
	 * resetting URL, SOAP action and counts first.
	 */
	private int examine2WSDL(int currentstate) throws WSDLException
	{
		int newstate=currentstate;

		_wsdldoc = _wsdlUtil.getWSDLdoc();
		_URL=null;
		_soapAction=null;
		_wsdlargcount=0;
		_wsdlreplycount=0;

		IXml svcs = _wsdlUtil.getServices();	// ix: list of one or more <service> with service name and doc.
		Iterator iter = svcs.getChildren().iterator();
		String serviceDoc="";
		while (iter.hasNext())
		{
			IXml child = (IXml)iter.next();
			String svc = child.getText("service/name");
			String doc = child.getText("service/doc");
			serviceDoc=svc;
			if (doc != null)
				serviceDoc+=" - "+doc;
			if (iter.hasNext())
				serviceDoc+="\n";
		}
		setTextWidgetValue("ExamineWSDL_ServiceDoc",serviceDoc);

		IXml xml = _wsdlUtil.getBindings();	// ix: opname, etc.
		iter = xml.getChildren().iterator();
		StringBuffer sb = new StringBuffer();
		// The state becomes STATE_EXAMINE_WSDL when any binding exists, SOAP-style or not.
		if (iter.hasNext())
			newstate=STATE_EXAMINE_WSDL;
		int count=1;
		_bindingInfoVector = new Vector();
		String targetOp="";
		while (iter.hasNext())
		{
			IXml child = (IXml)iter.next();
			String bopName = child.getText("operation/opname");
			String style = child.getText("operation/style");
			// Only SOAP-style bindings are listed; count rises only for them, so entry N is
			// element N-1 of _bindingInfoVector, as getOperationInfo needs.
			if (style.trim().startsWith("SOAP"))
			{
				_bindingInfoVector.add(child);
                String currentOp = count+": "+bopName +" - "+style;
				if (count > 1)
					sb.append(",");
				sb.append(currentOp);
                // The first entry is the target unless a later entry's text equals _previousOp, in
                // which case that entry wins.
                if ((count==1) || ((_previousOp!=null) && (_previousOp.equals(currentOp))))
                {
                    targetOp=currentOp;
                }
				count++;
			}
		}
		
		setWidgetSelectionList("ExamineWSDL_Bindings",sb.toString());
		setSelectWidgetValue("ExamineWSDL_Bindings",targetOp);
			
		// With no SOAP operations targetOp is "", which getOperationInfo ignores.
		getOperationInfo(targetOp);
		
		try
		{
			// A failure building the schema text is reported through setError and the namespace
			// step still runs.
			IXml schemas = _wsdlUtil.getSchemas();
            String schemaContent = schemas.toString();
			if (schemaContent != null)
				setTextWidgetValue("hidden_ExamineWSDL_Schema",schemaContent);
			else
				setTextWidgetValue("hidden_ExamineWSDL_Schema","");
		}
		catch (Exception e)
		{
			context.setError("Error creating schema content from types! : "+e.getMessage());
		}
		
		// A null namespace leaves the earlier stored namespace in place.
		String ns = _wsdlUtil.getSchemaNamespace();
		if (ns != null)
			setTextWidgetValue("hidden_ExamineWSDL_SchemaNamespace",ns);

		return newstate;
	}

	/**
	 * Returns "" when no input has this name but null when the input exists with no value, so
	 * callers testing for null treat a missing input as set.
	 */
	private String getBuilderText(String builderName)
	{
		String val = null;

		DynamicBuilderInputDefinition def=context.findInputDefinition(builderName);
		if (def == null)	
		{
			System.out.println("BUILDER DEF FOR NAME "+builderName+" NOT FOUND!");
			return "";
		}
		val=def.getString();
		return val;
	}

	/**
	 * Replaces a select widget's list through its ListData argument; a missing input or null list
	 * is skipped.
	 */
	private void setWidgetSelectionList(String name, String value)
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition(name);
		if (def == null)	
		{
			System.out.println("widget for name "+name+" NOT FOUND!");
			return;
		}
		if (value == null)
		{
			System.out.println("value being set for "+name+" is null - not setting it!");
			return;
		}
		// The flag is raised around each write so processInputChange ignores the callback the
		// write may cause.
		_settingWidget=true;
		def.setArgument("ListData",value);
		_settingWidget=false;
	}
	
	private void setButtonWidgetValue(String name, String value)
	{
		setTextWidgetValue(name,value);
	}

	/**
	 * Unlike the text setters, this and setSelectWidgetValue do no null check, so the named input
	 * must exist.
	 */
	private void setSelectWidgetEditable(String name, String value)
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition(name);
		_settingWidget=true;
		def.setArgument("IsEditable",value);
		_settingWidget=false;
	};
	
	private void setSelectWidgetValue(String name, String value)
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition(name);
		_settingWidget=true;
		def.setString(value);
		_settingWidget=false;
	};
	
	private void setRadioWidgetValue(String builderName, String value)
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition(builderName);
		if (def == null)	
		{
			System.out.println("BUILDER DEF FOR NAME "+builderName+" NOT FOUND!");
			return;
		}
		if (value == null)
			return;	
		_settingWidget=true;
		def.setString(value);
		_settingWidget=false;
	}
	
	private void setTextWidgetValue(String builderName, String value)
	{
		setTextWidgetValue(builderName,value,false);
	}
	
	/**
	 * With forceNull false a null value is skipped and the old value kept; with true null is
	 * written.
	 */
	private void setTextWidgetValue(String builderName, String value, boolean forceNull)
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition(builderName);
		if (def == null)	
		{
			System.out.println("BUILDER DEF FOR NAME "+builderName+" NOT FOUND!");
			return;
		}
		if ((value == null) && (!forceNull))
			return;	
		_settingWidget=true;
		def.setString(value);
		_settingWidget=false;
	}

	/**
	 * Sets visibility for every input from builderInputDefs; any input in the "Properties" group
	 * is always shown.
	 */
	private void setVisibility(int newstate)
	{

		Iterator iter = this.builderInputDefs.iterator();
		while (iter.hasNext())
		{
			DynamicBuilderInputDefinition bi = (DynamicBuilderInputDefinition)iter.next();
			boolean vis=true;

			String groupid = bi.getGroupID();
			if ((groupid != null) && (groupid.equals("Properties")))
			{
				vis=true;
			}
			else
			{
				vis=shouldBeVisible(bi.getName(),newstate);
			}
			bi.setVisible(vis);
		}
	}

	/**
	 * Makes the listed inputs, the argument name, type and value inputs and the reply inputs
	 * visible, then any hidden-named or override input still invisible, and finally stores the
	 * password obscured.
	 */
	public void terminate()
	{
		context.findInputDefinition("ServiceCallType").setVisible(true);
		context.findInputDefinition("ExamineWSDL_SOAPAction").setVisible(true);
		context.findInputDefinition("ExamineWSDL_SOAPStyle").setVisible(true);
		context.findInputDefinition("ExamineWSDL_MethodName").setVisible(true);
		context.findInputDefinition("LocalServiceModelPath").setVisible(true);
		context.findInputDefinition("DoNiceSOAP_args").setVisible(true);
		context.findInputDefinition("DoHTTP_args").setVisible(true);
		context.findInputDefinition("DoHTTP_headers").setVisible(true);
		context.findInputDefinition("DoHTTP_cookies").setVisible(true);
		context.findInputDefinition("WSDL_Refresh").setVisible(true);
		
		// Runs up to the current argument count; argument documentation inputs are not in this
		// list.
		for (int i=1;i<=_wsdlargcount;i++)
		{
			context.findInputDefinition("ExamineWSDLargname_"+i).setVisible(true);
			context.findInputDefinition("ExamineWSDLargtype_"+i).setVisible(true);
			context.findInputDefinition("ExamineWSDLargval_"+i).setVisible(true);
		}
		if (_wsdlreplycount > 0)
		{
			context.findInputDefinition("ExamineWSDL_replyname").setVisible(true);
			context.findInputDefinition("ExamineWSDL_replytype").setVisible(true);			
		}

		Iterator iter = this.builderInputDefs.iterator();
		while (iter.hasNext())
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)iter.next();
			String name = def.getName();
			if (
					(def.isVisible() == false) &&
							(
								(name.startsWith("hidden")) || (name.startsWith("ExamineWSDL_override"))
							)
			   )
				def.setVisible(true);
		}		

		// A value already carrying "{obs}" is left alone, so it is never obscured twice.
		String val = getBuilderText("BasicAuth_Password");
		if ((val != null) && (val.length() > 0))
		{
			if (!val.startsWith("{obs}"))
			{
				val = "{obs}"+BSConfig.obscurePropertyValue(val);	// obscure it so it's not readable in the model file
				setTextWidgetValue("BasicAuth_Password",val);
			}
		}
	}
}

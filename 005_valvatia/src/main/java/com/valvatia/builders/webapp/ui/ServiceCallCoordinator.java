/*
 * Drives the editor UI for a service call builder through a small state machine whose current
 * value is kept as a decimal string in hidden_UIState and decides which inputs are visible for the
 * WSDL, SOAP, HTTP and local-model call types. initializeInputs sets defaults, restores the state
 * and, from cached WSDL text, rebuilds the operation dropdown. processInputChange reads the stored
 * state, sends the changed input through handleAction to a per-state handler, recomputes
 * visibility and writes the new state back. Loading a WSDL from a URL or a local model ends in
 * examine2WSDL, which lists SOAP binding operations; choosing one fills method, argument, SOAP
 * header and reply inputs, creating numbered inputs on demand. The slot counts are shared fields
 * read by the visibility checks, and a _settingWidget flag makes processInputChange refuse changes
 * while this class writes a widget.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.ServiceCallBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.factory.model.implementation.FileModelManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.wsdl.WSDLUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.wsdl.WSDLException;

/**
 * Works through the context, builderInputDefs and getWebApp members it inherits from
 * WebAppBaseCoordinator, addressing every builder input by its name.
 */
public class ServiceCallCoordinator extends WebAppBaseCoordinator
{
	/**
	 * One of the STATE_ constants; it is written to hidden_UIState after each handled change so
	 * that initializeInputs and the next processInputChange can read it back.
	 */
	private int _currentState = STATE_INITIAL;
	/**
	 * The argument, SOAP header and reply counts describe the selected operation. They are set by
	 * getArgInfo, getSoapHeaderInfo and getReplyInfo, and the visibility checks read them to hide
	 * numbered slots above the count.
	 */
	private int _wsdlargcount = 0;
	private int _wsdlsoaphdrcount = 0;
	private int _wsdlreplycount = 0;
	/**
	 * Parser for the most recently loaded WSDL. Every load replaces it, and all later binding and
	 * schema lookups use it, so an operation lookup needs a successful load first.
	 */
	private WSDLUtil _wsdlUtil = null;
	/**
	 * Text of the loaded WSDL; examineWSDLurl copies it into hidden_ExamineWSDL_wsdldoc only when
	 * WSDL caching is enabled.
	 */
	private String _wsdldoc = null;
	/**
	 * _soapAction and _URL describe the selected operation; examine2WSDL sets both to null before
	 * it lists operations again.
	 */
	private String _soapAction = null;
	private String _URL = null;
	/**
	 * Each flag is set only after a load that found at least one binding, one for the local state
	 * and one for the WSDL state; while a flag is false, the WSDL-derived inputs of that state
	 * stay hidden.
	 */
	private boolean _local_gotWsdl = false;
	private boolean _remote_gotWsdl = false;
	/**
	 * Raised by the widget setters around each write; while it is true, processInputChange returns
	 * false without acting.
	 */
	private boolean _settingWidget = false;
	/**
	 * _previousOp holds the dropdown entry chosen before a reload, so examine2WSDL can select it
	 * again if the new list contains the same text.
	 */
	private String _previousOp = null;
	/**
	 * _previousName holds the builder name as it was before the latest Name change; handleAction
	 * copies _builderName into it after each dispatch, so a rename can remove references built
	 * from the old name.
	 */
	private String _previousName = null;
	private String _builderName = null;
	/**
	 * SOAP style of the selected operation; when it equals "document", setVisibilityForWSDL hides
	 * the method namespace input.
	 */
	private String _style = null;

	/**
	 * Input that shows the reply name and type; it is visible only while _wsdlreplycount is not
	 * zero.
	 */
	public static final String	TAG_WSDL_REPLY_DESC	= "ExamineWSDL_replydesc";
	
	/**
	 * Group IDs given to the dynamically created argument and SOAP header inputs.
	 */
	private static final String ARGS_GROUP = "RequestParameters";
	private static final String SOAPHEADER_GROUP = "SOAPHeaders";
	/**
	 * Separator between the name part and the type part of the reply description.
	 */
	private static final String THREE_SPACES = "   ";
	
	/**
	 * These numbers are stored as text in hidden_UIState. Only SOAP, EXAMINE_WSDL, HTTP and LOCAL
	 * have their own visibility and change handling; INITIAL and SEARCH_UDDI show only what
	 * shouldBeVisible allows before its switch.
	 */
	private static final int STATE_INITIAL = 1;
	private static final int STATE_SEARCH_UDDI = 2;
	private static final int STATE_DO_SOAP = 7;
	private static final int STATE_EXAMINE_WSDL = 8;
	private static final int STATE_DO_HTTP = 9;
	private static final int STATE_DO_LOCAL = 10;

    /**
     * Wrap width passed to StringUtil.strBreak for error text. The
     * com.valvatia.coordinator.error_wrap_length system property can replace it.
     */
    private int ERROR_WRAP_LENGTH = 100;
    
    
	/**
	 * Initializes the builder inputs and restores the UI state.
	 */
	@Override
	public String initializeInputs(boolean isNewBuilderCall)
	{
        // A new call starts in the WSDL type with the call-type radio hidden. An existing call
        // that has no saved flag gets all call types shown, because its type cannot be told apart.
        if (isNewBuilderCall)
        {
            // initialize some hidden variables
            setTextWidgetValue("hidden_ShowAllServiceCallTypes", "false");
            setTextWidgetValue("ServiceCallType", "WSDL");
        }
        else
        {
            // migrating from before hidden_ShowAllServiceCallTypes existed?
            if (StringUtil.normalize(getBuilderText("hidden_ShowAllServiceCallTypes")) == null)
            {
                // the type of the existing call can't be determined,
                // so show all the fields
                setTextWidgetValue("hidden_ShowAllServiceCallTypes", "true");
            }
        }

        // allow overrides of system property settings for error wrapping
        String wl = System.getProperty("com.valvatia.coordinator.error_wrap_length");
        // The property must parse as an int. This runs before the try block, so a parse error is
        // not reported through context.setError.
        if (null != wl && !wl.equals("")) {
            ERROR_WRAP_LENGTH = Integer.parseInt(wl);
        }
        
        // ensure buttons have labels
        setButtonWidgetValue("WSDL_Refresh", UIRes.res("ServiceCallCoordinator.Refresh/fetch_WSDL_5")); //$NON-NLS-1$

        // get the current ServiceCallType here and set it back into the UI
        String serviceCallType = getBuilderText("ServiceCallType");
        // A saved type of null falls back to WSDL.
        setRadioWidgetValue("ServiceCallType", serviceCallType == null ? "WSDL" : serviceCallType);

        // Each default applies only when the input exists and holds null. getBuilderText returns
        // "" for an input that is not defined, and that skips the default.
        if (null == getBuilderText("DoHTTP_RequestType"))
            setTextWidgetValue("DoHTTP_RequestType", "GET"); //$NON-NLS-1$ //$NON-NLS-2$
        
        if (null == getBuilderText("DoHTTP_Redirect"))
            setTextWidgetValue("DoHTTP_Redirect", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        
        if (null == getBuilderText("DoHTTP_ParseAllTags"))
            setTextWidgetValue("DoHTTP_ParseAllTags", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        
        if (null == getBuilderText("Timeout"))
            setTextWidgetValue("Timeout", "15"); //$NON-NLS-1$ //$NON-NLS-2$
        
        // get our current state from the hidden UI state variable.
        String state = getBuilderText("hidden_UIState");
        // A blank value means no state was saved, so the builder opens in the WSDL state and
        // writes that choice back at once.
        if (state == null || state.trim().equals(""))
        {
            _currentState = STATE_EXAMINE_WSDL;
            setTextWidgetValue("hidden_UIState", "" + _currentState); //$NON-NLS-1$
        }
        else
        {
            // Any other value is taken as one of the STATE_ constants as it stands.
            _currentState = Integer.parseInt(state);
        }

        try
        {
            // Rebuild the binding dropdown and the dependent widgets from the cached WSDL.
        	if (_currentState == STATE_EXAMINE_WSDL || _currentState == STATE_DO_LOCAL)
            { 
        		// Restores the counts that getArgInfo and getReplyInfo saved, so the visibility
        		// checks have them before any operation is looked up again.
        		String val = getBuilderText("hidden_WSDL_argcount");
        		if (val != null && !val.equals("")) //$NON-NLS-1$
        		{
        			_wsdlargcount =Integer.parseInt(val);
        		}
        		val = getBuilderText("hidden_WSDL_replycount");
        		if (val != null && !val.equals("")) //$NON-NLS-1$
        		{
        			_wsdlreplycount =Integer.parseInt(val);
        		}
        		
        		// The saved choice has to be read before the WSDL is parsed again, because
        		// examine2WSDL resets the dropdown to its first entry, or to _previousOp when that
        		// matches.
        		String op = getBuilderText("ExamineWSDL_Bindings"); //$NON-NLS-1$
        		_wsdldoc = getBuilderText("hidden_ExamineWSDL_wsdldoc"); //$NON-NLS-1$
                int i = -1;
                if ((_wsdldoc != null) && !_wsdldoc.equals("")) //$NON-NLS-1$
        		{
                	// Passing -1 makes the result STATE_EXAMINE_WSDL only when the parsed WSDL had
                	// at least one binding. Otherwise, or when a WSDL or URL error was shown, the
                	// result is -1.
                	i = examineWSDLdoc(getBuilderText("hidden_ExamineWSDL_wsdldoc"),-1); //$NON-NLS-1$
                	
                	// if STATE_EXAMINE_WSDL, go back to the single operation pick list
                	if (i == STATE_EXAMINE_WSDL)
                	{
                		
                		// The flag that is set follows the saved state, so only that state's
                		// WSDL-derived inputs become visible.
                		if (_currentState == STATE_DO_LOCAL) {
                			_local_gotWsdl = true;
                		} else {
                			_remote_gotWsdl = true;
                		}
                		// try and set the operation choice
                		this.setSelectWidgetValue("ExamineWSDL_Bindings", op); //$NON-NLS-1$
                		// Refills the method, argument, header and reply inputs for the restored
                		// choice, using the _bindingInfoVector that the parse above has just
                		// rebuilt.
                		getOperationInfo(op);
                		
                   		// and reset the text values
                		this.setSelectWidgetValue("ExamineWSDL_Bindings", op); //$NON-NLS-1$

                	}
        		}
            }

            // Loading STATE_EXAMINE_WSDL for the first time
            // need to set initial URL if there is any (set via template)
        	if (_currentState == STATE_EXAMINE_WSDL)
            {
        		
                String url = getBuilderText("WSDL_URL"); //$NON-NLS-1$
                String newlist = null;
                // A non-null URL is merged into the WebApp's list of known WSDLs and selected
                // below. Otherwise the list comes from the ServiceCall_WSDL_URLs variable, when
                // both the WebApp and that variable exist.
                if (url != null)
                {    
                    // then must be from template
                    // make sure it's in the list of valid urls
                    newlist = ServiceCallBuilder.addWsdlToKnownWsdls(url, getWebApp());
                }
                else
                {
                	// otherwise use the list of known WSDL URLs from the WebApp, if any
                	WebApp wa = getWebApp();
                	Variable v = null;
                	if(wa != null) {
                		v = getWebApp().getVariable("ServiceCall_WSDL_URLs");  //$NON-NLS-1$
                	}
                	if (v != null) {
                		newlist = (String) v.getValue();
                	}
                }
                    
                // A null list leaves the dropdown entries as they were.
                if (newlist != null)
                    setWidgetSelectionList("WSDL_URL", newlist); //$NON-NLS-1$
                
                if (url != null) {
	                this.setSelectWidgetValue("WSDL_URL", url); //$NON-NLS-1$
                }
                this.setSelectWidgetEditable("WSDL_URL", "true");                 //$NON-NLS-1$ //$NON-NLS-2$

                // migrate SOAP headers from the old input to the additional headers input
                moveOldSoapHeadersToAdditional();

            }
        
        	// adjust the field visibility
            setVisibility(_currentState);

            // unobscure the Basic Auth password, which terminate obscures
            String val = getBuilderText("BasicAuth_Password"); //$NON-NLS-1$ //$NON-NLS-2$
            // Only a value that carries the {obs} marker is decoded: OBSCURED_VALUE_PREFIX_LEN
            // cuts the marker off, and BSConfig.unObscureValue decodes the rest. terminate adds
            // the marker back.
            if(val != null && val.length() > 0) {
            	if( val.startsWith("{obs}") ) { //$NON-NLS-1$
            		val = BSConfig.unObscureValue(val.substring( BSConfig.OBSCURED_VALUE_PREFIX_LEN )) ;
            		setTextWidgetValue("BasicAuth_Password",val); //$NON-NLS-1$
            	}
        	}

            // Both names start equal, so the first rename can find the arguments that were filled
            // automatically under this name.
            _builderName = getBuilderText( "Name" ); //$NON-NLS-1$
            _previousName = _builderName;
        }
        // don't let any throwables propagate up
        catch(Throwable t)
        {
            // Any throwable is logged and shown through context.setError, with the text wrapped at
            // ERROR_WRAP_LENGTH. A NoSuchMethodError gets a resource message with the throwable
            // attached instead of its own text.
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, t);
            if (t instanceof NoSuchMethodError) {
                com.valvatia.editor.Error err = context.setError(StringUtil.strBreak(UIRes.res("ServiceCallCoordinator.Received_NoSuchMethodError_-_ensure_wsdl4j.jar_is_included_in_your_Valvatia_Designer_plugin_configuration_file_18"), ERROR_WRAP_LENGTH)); //$NON-NLS-1$
                err.addThrowable(t);
            } else {
                context.setError(StringUtil.strBreak(t.toString(), ERROR_WRAP_LENGTH));
            }
        }        
		// The result is always null.
		return null;
	}

    private int iCount = 1;
    
    /**
	 * Handles a change of a builder input and updates the UI state.
	 */
	@Override
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
	    // The only path that returns false. Every other path, including one where an error was
	    // caught and reported, returns true.
	    if(_settingWidget) {
	        System.out.println("oops - block the reentrancy!"); //$NON-NLS-1$
	        return false;
	    }

		try
	    {    
	        iCount++;
	        
	        // get the current state from the hidden UI state variable.
	        String UIState = getBuilderText("hidden_UIState");
	        // The state is read again from the hidden input on each change. handleAction may move
	        // it, visibility is recomputed for the new state, and only then is the new value
	        // stored.
	        _currentState = Integer.parseInt(UIState);        
	        
	        int newstate = handleAction(changed, _currentState);

	        setVisibility(newstate);
	        
	        _currentState = newstate;
	
	        setTextWidgetValue("hidden_UIState", "" + _currentState); //$NON-NLS-1$
	    }
        catch(Throwable t)
        {	        
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, t);
            if (t instanceof NoSuchMethodError) {
                com.valvatia.editor.Error err = context.setError(StringUtil.strBreak(UIRes.res("ServiceCallCoordinator.Received_NoSuchMethodError_-_ensure_wsdl4j.jar_is_included_in_your_Valvatia_Designer_plugin_configuration_file_21"), ERROR_WRAP_LENGTH)); //$NON-NLS-1$
                err.addThrowable(t);
            } else {
                context.setError(StringUtil.strBreak(t.toString(), ERROR_WRAP_LENGTH));
            }
        }   
        return true;
	}

	/**
	 * The order of the tests matters: Name, the call-type radio, StubResult and hidden_ inputs are
	 * settled before the per-state switch. For example, StubResult in STATE_DO_HTTP returns true
	 * here, while in STATE_EXAMINE_WSDL it falls through to setVisibilityForWSDL and shows only
	 * once a remote WSDL is loaded.
	 */
	private boolean shouldBeVisible(String builderName, int newstate)
	{
		boolean visibility = false;
		if (builderName.equals("BuilderName") || builderName.equals("Name")) //$NON-NLS-1$ //$NON-NLS-2$
			return true;
        // show the ServiceCallType only when all call types are enabled
		else if (builderName.equals("ServiceCallType")) { //$NON-NLS-1$
            // A missing flag input reads as false, which hides the radio.
            return getBuilderBoolean("hidden_ShowAllServiceCallTypes"); //$NON-NLS-1$
        }
        // always show the StubResult - except in EXAMINE_WSDL mode
		else if (builderName.equals("StubResult") && newstate != STATE_EXAMINE_WSDL) { //$NON-NLS-1$
            return true;
        }
        // always hide the "hidden_" names
        else if (builderName.startsWith("hidden_")) { //$NON-NLS-1$
            return false;
        }

		switch (newstate)
		{
			case STATE_DO_SOAP:
				visibility = setVisibilityForSOAP(builderName);
				break;
			case STATE_EXAMINE_WSDL:
				visibility = setVisibilityForWSDL(builderName);
				break;
			case STATE_DO_HTTP:
				visibility = setVisibilityForHTTP(builderName);
				break;
			case STATE_DO_LOCAL:
				visibility = setVisibilityForLocal(builderName);
				break;
			// INITIAL, SEARCH_UDDI and any unknown state hide every input not let through above.
			case STATE_INITIAL:
			case STATE_SEARCH_UDDI:
			default:
				visibility = false;			
				break;
		}		
		return visibility;
	}
	
	/**
	 * Fixed list for the plain SOAP state; in addition, any input whose name begins with
	 * DoNiceSOAP is shown.
	 */
	private boolean setVisibilityForSOAP(String builderName)
	{
		if (builderName.equals("BasicAuth_Username") //$NON-NLS-1$
				|| builderName.equals("BasicAuth_Password") //$NON-NLS-1$
				|| builderName.equals("DebugCheckBox") //$NON-NLS-1$
				|| builderName.equals("Timeout") //$NON-NLS-1$
				|| builderName.startsWith("DoNiceSOAP")  //$NON-NLS-1$
				|| builderName.equals("ProxyHost") //$NON-NLS-1$
				|| builderName.equals("ProxyPort") //$NON-NLS-1$
				|| builderName.equals("ProxyUser") //$NON-NLS-1$
				|| builderName.equals("ProxyPassword") //$NON-NLS-1$
				|| builderName.equals("DoHTTP_headers")) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}

	/**
	 * The three body-content inputs are turned down first because they also begin with DoHTTP and
	 * would otherwise pass the prefix test below.
	 */
	private boolean setVisibilityForHTTP(String builderName)
	{
		if ("DoHTTP_BodyContent".equals(builderName) //$NON-NLS-1$
		    || "DoHTTP_BodyContentType".equals(builderName) //$NON-NLS-1$
		    || "DoHTTP_BodyContentJavaType".equals(builderName) //$NON-NLS-1$
		    )
		    return false;
		
		if (builderName.equals("BasicAuth_Username") //$NON-NLS-1$
				|| builderName.equals("BasicAuth_Password") //$NON-NLS-1$
				|| builderName.equals("DebugCheckBox") //$NON-NLS-1$
				|| builderName.equals("Timeout") //$NON-NLS-1$
				|| builderName.startsWith("DoHTTP")) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}
	/**
	 * Before a local WSDL is loaded, only the model path, the refresh button and the debug box are
	 * shown. After that, the inputs shared with the WSDL state follow
	 * setVisibilityForCommonWSDLandLocal.
	 */
	private boolean setVisibilityForLocal(String builderName)
	{
		if (builderName.equals("WSDL_Refresh") //$NON-NLS-1$
				|| builderName.equals("DebugCheckBox") //$NON-NLS-1$
				|| builderName.equals("LocalServiceModelPath")) { //$NON-NLS-1$
			return true;
        }
        else if(!_local_gotWsdl) {
			return false;
        }
        else {
            return setVisibilityForCommonWSDLandLocal(builderName);
        }
	}

	private boolean setVisibilityForWSDL(String builderName)
	{
        // Each time the visibility of either input is computed, the URL dropdown is also set
        // editable.
        if (builderName.equals("WSDL_Refresh") || builderName.equals("WSDL_URL")) { //$NON-NLS-1$, //$NON-NLS-2$
            setSelectWidgetEditable("WSDL_URL", "true");                 //$NON-NLS-1$ //$NON-NLS-2$
            return true;
		} else if( builderName.equals("BasicAuth_Username") //$NON-NLS-1$
				|| builderName.equals("BasicAuth_Password") //$NON-NLS-1$
				|| builderName.equals("DoLTPA_Tokens") //$NON-NLS-1$
				|| builderName.equals("DoUserNameTokens") ) { //$NON-NLS-1$
			return true;
		} else if (builderName.equals("WSSecurity_Username") //$NON-NLS-1$
					|| builderName.equals("WSSecurity_Password") //$NON-NLS-1$
					|| builderName.equals("UNTokenProtcol")) { //$NON-NLS-1$
			// The WS-Security user name, password and protocol inputs follow the DoUserNameTokens
			// box, whether or not a WSDL has been loaded.
			if(getBuilderBoolean("DoUserNameTokens")) { //$NON-NLS-1$
				return true;
			} else
				return false;
		} else if (!_remote_gotWsdl) {
			return false;
		} else if (builderName.equals("Timeout") //$NON-NLS-1$
				|| builderName.equals("ExamineWSDL_AdditionalSOAP_headers") //$NON-NLS-1$
				|| builderName.equals("DoHTTP_headers") //$NON-NLS-1$
				|| builderName.equals("DoHTTP_cookies") //$NON-NLS-1$
				|| builderName.equals("ProxyHost") //$NON-NLS-1$
				|| builderName.equals("ProxyPort") //$NON-NLS-1$
				|| builderName.equals("ProxyUser") //$NON-NLS-1$
				|| builderName.equals("ProxyPassword") //$NON-NLS-1$
				|| builderName.equals("StubResult") //$NON-NLS-1$
				|| builderName.equals("FilterWSDLSchemas")) { //$NON-NLS-1$
			return true;
		} else if (builderName.equals("ExamineWSDL_URL") //$NON-NLS-1$
					|| builderName.equals("ExamineWSDL_MethodDoc") //$NON-NLS-1$
					|| builderName.startsWith("ExamineWSDL_override") //$NON-NLS-1$
					|| builderName.equals("ExamineWSDL_SOAPAction")) { //$NON-NLS-1$
				return true;
		} else if (builderName.startsWith("ExamineWSDL_MethodNamespaceURI") && !"document".equals(_style)) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		} else if (builderName.startsWith("ExamineWSDLsoaphdrval_")) { //$NON-NLS-1$
			boolean visibility = true;
			
			// The slot number is the text after the last underscore. For ExamineWSDLsoaphdrval_3
			// with _wsdlsoaphdrcount at 2, 3 > 2, so the slot is hidden.
			int pos = builderName.lastIndexOf("_"); //$NON-NLS-1$
			String numstr = builderName.substring(pos+1);
			int hdrnum = Integer.parseInt(numstr);
			if (hdrnum > _wsdlsoaphdrcount) {
				visibility = false;
			}
			return visibility;
		} else if (builderName.startsWith("ExamineWSDLsoaphdrdoc_")) { //$NON-NLS-1$
			boolean visibility = true;
			
			int pos = builderName.lastIndexOf("_"); //$NON-NLS-1$
			String numstr = builderName.substring(pos+1);
			int hdrnum = Integer.parseInt(numstr);
			if (hdrnum > _wsdlsoaphdrcount) {
				visibility = false;
			} else {
				// A documentation slot within range is still hidden when the WSDL supplied no text
				// for it.
				String doctext = getBuilderText(builderName);
				if ((doctext == null) || doctext.equals("")) { //$NON-NLS-1$
					visibility = false;
				}
			}
			return visibility;
		}
        else {
            // Names not matched above fall through to the checks shared with the local state.
            return setVisibilityForCommonWSDLandLocal(builderName);
		}

	}
    
	/**
	 * Returns true for the fixed list, for argument value slots numbered up to _wsdlargcount, for
	 * argument documentation slots in that range that hold text, and for the reply description
	 * when a reply exists. Every other name, ExamineWSDLargname_ slots included, gets false.
	 */
	private boolean setVisibilityForCommonWSDLandLocal(String builderName)
	{
		boolean visibility = false;
		if (builderName.equals("ExamineWSDL_ServiceDoc") //$NON-NLS-1$
				|| builderName.equals("ExamineWSDL_MethodDoc") //$NON-NLS-1$
				|| builderName.equals("ExamineWSDL_Bindings") //$NON-NLS-1$
	    		|| builderName.equals("ExamineWSDL_createInputVariables") //$NON-NLS-1$
        		|| builderName.equals("ExamineWSDL_GetOperationInfo") //$NON-NLS-1$
				|| builderName.equals("DebugCheckBox")) { //$NON-NLS-1$
			return true;
		} else if (builderName.startsWith("ExamineWSDLargval_")) { //$NON-NLS-1$
			visibility = true;
			
			int pos = builderName.lastIndexOf("_"); //$NON-NLS-1$
			String argnumstr = builderName.substring(pos+1);
			int argnum = Integer.parseInt(argnumstr);
			if (argnum > _wsdlargcount) {
				visibility = false;
			}
		} else if (builderName.startsWith("ExamineWSDLargdoc_")) { //$NON-NLS-1$
			visibility = true;
			
			int pos = builderName.lastIndexOf("_"); //$NON-NLS-1$
			String argnumstr = builderName.substring(pos+1);
			int argnum = Integer.parseInt(argnumstr);
			if (argnum > _wsdlargcount) {
				visibility = false;
			} else {
				String doctext = getBuilderText(builderName);
				if ((doctext == null) || doctext.equals("")) { //$NON-NLS-1$
					visibility = false;
				}
			}
		} else if (builderName.equals(TAG_WSDL_REPLY_DESC) && _wsdlreplycount != 0) {
			visibility = true;
		}
		return visibility;
	}

    /**
     * Maps the radio text to a state. A null choice or any text other than the five known ones
     * keeps the current state; for example, "HTTP" gives STATE_DO_HTTP.
     */
    private int switchServiceCallType(String choice, int currentstate) {
        if (choice == null) {
            return currentstate;
        }
        
        int newstate = currentstate;
        if (choice.equals("WSDL")) { //$NON-NLS-1$
            newstate = STATE_EXAMINE_WSDL;
        }
        else if (choice.equals("UDDI")) { //$NON-NLS-1$
            newstate = STATE_SEARCH_UDDI;
        }
        else if (choice.equals("SOAP")) { //$NON-NLS-1$
            newstate = STATE_DO_SOAP;
        }
        else if (choice.equals("HTTP")) { //$NON-NLS-1$
            newstate = STATE_DO_HTTP;
        }
        else if (choice.equals("LOCAL")) { //$NON-NLS-1$
            newstate = STATE_DO_LOCAL;
        }
        return newstate;
    }

	/**
	 * A Name change updates _builderName before dispatch, so the handlers see the new name while
	 * _previousName still holds the old one. A call-type change takes priority over any per-state
	 * handling.
	 */
	private int handleAction(DynamicBuilderInputDefinition changed, int currentstate)
	{    	
        if (changed.getName().equals("Name")) { //$NON-NLS-1$
            _builderName=changed.getString();
        }

        int newstate = currentstate; 
        if (changed.getName().equals("ServiceCallType")) { //$NON-NLS-1$
            newstate = switchServiceCallType(changed.getString(), currentstate);
        }
        else if (currentstate == STATE_EXAMINE_WSDL)
            newstate = handleActionForWSDL(changed, currentstate);
        else if (currentstate == STATE_DO_SOAP)
            newstate = handleActionForSOAP(changed, currentstate);
        else if (currentstate == STATE_DO_HTTP)
            newstate = handleActionForHTTP(changed, currentstate);
        else if (currentstate == STATE_DO_LOCAL)
            newstate = handleActionForLocal(changed, currentstate);
        else
        {
            // States without a handler fall back to STATE_INITIAL, so after UDDI is chosen, the
            // next change to any other input moves to STATE_INITIAL.
            System.out.println("UNKNOWN STATE! " + currentstate); //$NON-NLS-1$
            newstate = STATE_INITIAL;
        }

        _previousName = _builderName;
		return newstate;
	}

	/**
	 * The SOAP and HTTP states react to no input and return the state unchanged.
	 */
	private int handleActionForSOAP(DynamicBuilderInputDefinition changed, int currentstate)
	{

		return currentstate;
	}

	private int handleActionForHTTP(DynamicBuilderInputDefinition changed, int currentstate)
	{
		return currentstate;
	}

    /**
     * Turns a model file path into the WSDL that the model serves. It keeps the text from 15
     * characters after the start of "WEB-INF", cuts a trailing .model by
     * FileModelManager.EXT_LENGTH, and asks WebAppWSDL for the WSDL of that model's WebApp against
     * a fixed localhost base URL. It returns null when the path ends too soon after "WEB-INF" or
     * when no root element comes back.
     */
    private String getWsdldoc(String filepath) {
    	
        // relativize the path - assume it is entirely specified below WEB-INF
        int i = filepath.indexOf("WEB-INF");  //$NON-NLS-1$
        String modelname = null;
        
        if (i != -1) {
            
            // A path that ends within 15 characters of the start of "WEB-INF" yields no model
            // name.
            if (i+15 > filepath.length()) {
                return null;
            }
            
            modelname = filepath.substring(i+15);
        }
        else {
            // A path without WEB-INF is used whole as the model name.
            modelname = filepath;
        }
            
        if (modelname.endsWith(".model")) { //$NON-NLS-1$
            modelname = modelname.substring(0, modelname.length()- FileModelManager.EXT_LENGTH);
        }
        
        String res = null;
        
        WebApp wapp = WebAppUtils.getWebApp(modelname, null);
        
        IXml data = WebAppWSDL.getWsdl(wapp, modelname, "http://localhost/webengine", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        if ((data == null) || (data.getFirstChildElement() == null)) {
        	System.out.println("nope - no WSDL here folks! data=" + data); //$NON-NLS-1$
        }else {
            // Only on success are the relative model name saved and the profile input set to
            // empty.
            res = data.toString();
            setTextWidgetValue("hidden_LocalServiceModelRelativeFileName", modelname); //$NON-NLS-1$
            setTextWidgetValue("hidden_LocalServiceModelProfile", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return res;
    }
    
	/**
	 * In the local state, a new model path or a refresh loads the model's WSDL, an operation
	 * choice refills its fields, the create-variables box fills empty arguments, and a rename
	 * swaps auto-created references. The state itself never changes here.
	 */
	private int handleActionForLocal(DynamicBuilderInputDefinition changed, int currentstate)
	{
	    int newstate = currentstate;

		if (changed.getName().equals("LocalServiceModelPath") //$NON-NLS-1$
	    		|| changed.getName().equals("WSDL_Refresh")) { //$NON-NLS-1$
	        
			String path = null;
			// A refresh reuses the stored path, while a path change uses the new value. An empty
			// path changes nothing.
			if (changed.getName().equals("WSDL_Refresh")) { //$NON-NLS-1$
				path = getBuilderText("LocalServiceModelPath"); //$NON-NLS-1$
			} else {
				path = changed.getString();
			}
			
			if ((path == null) || path.equals("")) { //$NON-NLS-1$
				return currentstate;
			}
			
	        String wsdldoc = getWsdldoc(path);
	        
	        // The flag is cleared before loading so that a failed load hides the WSDL inputs. The
	        // current operation is saved so that examine2WSDL can select it again.
	        _local_gotWsdl = false;
	        _previousOp = getBuilderText("ExamineWSDL_Bindings"); //$NON-NLS-1$
	        if (wsdldoc != null) {
	            // The text is stored before parsing so initializeInputs can parse it again later;
	            // unlike examineWSDLurl, this store does not depend on enableWsdlCaching.
	            setTextWidgetValue("hidden_ExamineWSDL_wsdldoc", wsdldoc); //$NON-NLS-1$

                int resultstate = examineWSDLdoc(wsdldoc, STATE_DO_LOCAL);
                
                if (resultstate == STATE_EXAMINE_WSDL) {
                    _local_gotWsdl = true;
                }
            }
            // Runs even when no WSDL was found. It clears the auto-created argument references and,
            // if the check box is set, fills the empty slots again with variable references for the
            // current name.
            fixupAutoInputVarnames(_builderName, _builderName);
		} else if (changed.getName().equals("ExamineWSDL_Bindings")) { //$NON-NLS-1$
            getOperationInfo(getBuilderText("ExamineWSDL_Bindings")); //$NON-NLS-1$
            fixupAutoInputVarnames(_builderName, _builderName);
	     } else if (changed.getName().equals("ExamineWSDL_createInputVariables")) { //$NON-NLS-1$
            // Turning the box on fills only the empty slots; turning it off changes nothing in
            // this state.
            if (changed.getBoolean()) {
                fillinArgsWithInputVarnames(_builderName);
            }
        } else if (changed.getName().equals("Name")) { //$NON-NLS-1$
            fixupAutoInputVarnames(_previousName,_builderName);
		}
	    
        return newstate;
	}

    /**
     * Parses a dropdown entry in the form that examine2WSDL builds, then loads each matching
     * binding operation. For example, "getQuote - 1.2 SOAP-rpc" splits into getQuote, -, 1.2 and
     * SOAP-rpc: the first "-" takes getQuote as the operation name, and at the SOAP- token the
     * preceding 1.2 sets the level. With no SOAP- token the level stays 1.1. A null or empty
     * choice finds no name, so nothing is loaded.
     */
    private void getOperationInfo(String operationChoice) {
        String bopName = null;
        String bindingName = null;
        String bindingNS = null;
        String bopSpecLevel = "1.1"; //$NON-NLS-1$
        String currentToken = null;
        String previousToken = null;
       
        // Get the operation name and spec level of the selected operation.
 
        if (operationChoice != null) {
            StringTokenizer st = new StringTokenizer(operationChoice, " "); //$NON-NLS-1$
            while(st.hasMoreTokens()) {
               previousToken = currentToken;
               currentToken = st.nextToken();
               if ((bopName == null) && (currentToken.equals("-"))) { //$NON-NLS-1$
                   bopName = previousToken;
               } else if (currentToken.startsWith("SOAP-")) { //$NON-NLS-1$
                   if ("1.2".equals(previousToken)) {
                       bopSpecLevel = "1.2";
                   }
                   break;
               }
           }
       }
     
       // Loop through the vector of binding operation info structures for
       // this WSDL and check for one that matches the operation and spec
       // level retrieved from the selected binding/operation drop down
       // element. If a match is found, call getBindingOperationInfo to
       // populate all the service call fields that relate to
       // the binding operation (using the vector populated in examine2WSDL()).
       
       // Sanity check. If the binding operation name or spec level weren't
       // extracted from the selected binding/operation drop down element
       // theres no point in doing any more work.

       if ((bopName != null) & (bopSpecLevel != null)) {
           // Needs the _bindingInfoVector from an earlier examine2WSDL. An entry with no spec
           // level counts as 1.1, as it did when the dropdown text was built. Every match is
           // loaded, so when several bindings share the name and level, the values of the last one
           // stay in the inputs.
           for (int i = 0; i < _bindingInfoVector.size(); i++) {
               IXml bopXml = (IXml)_bindingInfoVector.elementAt(i);
               String declaredSpecLevel =
                   StringUtil.normalize(bopXml.getText("operation/specLevel")); //$NON-NLS-1$
              
               // if no spec level is declared, assume 1.1
               declaredSpecLevel = declaredSpecLevel == null ? "1.1" : declaredSpecLevel; //$NON-NLS-1$
              
               boolean opNameMatches =
                   bopName.equals(bopXml.getText("operation/opname"));
              
               boolean specLevelMatches = bopSpecLevel.equals(declaredSpecLevel);
              
               if (opNameMatches && specLevelMatches) {
                   bindingName = bopXml.getText("operation/binding");
                   bindingNS = bopXml.getText("operation/bindingNS");
                   getBindingOperationInfo(bindingName, bindingNS, bopName);
               }
           }
       }    
    }
    /**
     * SOAP binding operation entries from the last examine2WSDL, in dropdown order; non-SOAP
     * bindings are not included.
     */
    private Vector _bindingInfoVector = null;

    private int handleActionForWSDL(DynamicBuilderInputDefinition changed, int currentstate)
	{
	    int newstate = currentstate;
		
		// Refresh reloads from the WSDL_URL input. The remote flag is set only if examineWSDLurl
		// found a binding, but the state stays STATE_EXAMINE_WSDL either way.
		if (changed.getName().equals("WSDL_Refresh")) { //$NON-NLS-1$
			String url = getBuilderText("WSDL_URL"); //$NON-NLS-1$
			_previousOp = getBuilderText("ExamineWSDL_Bindings"); //$NON-NLS-1$
            _remote_gotWsdl = false;
			newstate = examineWSDLurl(-1, url);
            if (newstate == STATE_EXAMINE_WSDL) {
                _remote_gotWsdl = true;
            }
            // always stay in the WSDL state
            newstate = STATE_EXAMINE_WSDL;
            fixupAutoInputVarnames(_builderName, _builderName);
		} else if (changed.getName().equals("ExamineWSDL_Bindings")) { //$NON-NLS-1$
            getOperationInfo(getBuilderText("ExamineWSDL_Bindings")); //$NON-NLS-1$
            fixupAutoInputVarnames(_builderName, _builderName);
        } else if (changed.getName().equals("ExamineWSDL_createInputVariables")) { //$NON-NLS-1$
            // Toggling the box first clears every argument value, including hand-entered ones, and
            // only when the box is turned on fills the slots with variable references.
            if (changed.getBoolean()) {
                removeInputVarnamesFromArgs(_builderName, false);
                fillinArgsWithInputVarnames(_builderName);
            } else {
                removeInputVarnamesFromArgs(_builderName, false);
            }
        } else if (changed.getName().equals("Name")) { //$NON-NLS-1$
            // A rename removes the references built from the old name and, when the box is
            // checked, fills the freed slots using the new name.
            fixupAutoInputVarnames(_previousName,_builderName);
        } 
        
        return newstate;
	}

    /**
     * Clears only the argument values auto-created from oldname, since justAutoCreated is passed
     * as true. Only the text "true" counts as checked.
     */
    private void fixupAutoInputVarnames(String oldname, String newname) {
        removeInputVarnamesFromArgs(oldname, true);
        String doInputVars = getBuilderText("ExamineWSDL_createInputVariables"); //$NON-NLS-1$
        if ((doInputVars != null) && doInputVars.equals("true")) { //$NON-NLS-1$
            fillinArgsWithInputVarnames(newname);
        }
    }
    
    /**
     * With justAutoCreated true, only values that start with ${Variables/ followed by the prefix
     * ServiceCallBuilder gives for this name and slot are blanked. With false, every non-null
     * value in slots 1 to _wsdlargcount is blanked.
     */
    private void removeInputVarnamesFromArgs(String builderName, boolean justAutoCreated) {
        for(int i = 1; i <= _wsdlargcount; i++) {
            String prefix = ServiceCallBuilder.getAutoInputPrefix(builderName, i);
            String currentval = getBuilderText("ExamineWSDLargval_"+i); //$NON-NLS-1$
            if (currentval != null) {
                if (justAutoCreated && (currentval.startsWith("${Variables/"+prefix))) { //$NON-NLS-1$
                    setTextWidgetValue("ExamineWSDLargval_"+i, ""); //$NON-NLS-1$ //$NON-NLS-2$
                } else if (!justAutoCreated) {
                    setTextWidgetValue("ExamineWSDLargval_"+i, ""); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }

    /**
     * Writes ${Variables/name} into each argument slot that is null or blank, where
     * ServiceCallBuilder builds the name from the prefix, the slot number and the argument name.
     * Slots that already hold a value are left alone.
     */
    private void fillinArgsWithInputVarnames(String prefix) {
        for(int i = 1; i <= _wsdlargcount; i++) {
            String currentval = getBuilderText("ExamineWSDLargval_"+i);
            if (currentval == null || currentval.trim().equals("")) {
                String argname = getBuilderText("ExamineWSDLargname_"+i);
                String inputName = ServiceCallBuilder.getAutoInputArgname(prefix, i, argname);
                setTextWidgetValue("ExamineWSDLargval_"+i,"${Variables/"+inputName+"}");
            }
        }
    }

    /**
     * Fills the operation inputs for one binding operation. The thread's context class loader is
     * switched to this class's loader for the WSDLUtil calls and restored in finally, even when a
     * call fails.
     */
    private void getBindingOperationInfo (String bindingName, String bindingNS,
            String bopName)
    {
        ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        
        try {
        IXml serviceInfo = _wsdlUtil.getServiceInfo(bindingName);
        _URL = serviceInfo.getText("URL"); //$NON-NLS-1$
        // forceNull lets a null service URL clear the input instead of leaving the old value in
        // place.
        setTextWidgetValue("ExamineWSDL_URL", _URL, true); //$NON-NLS-1$
        // set the method namespace to empty if not found in the WSDL.
    
        String methodNamespace = _wsdlUtil.getMethodNamespaceURI (
                bindingName, bindingNS, bopName);
       
        if (methodNamespace == null) {
            setTextWidgetValue("ExamineWSDL_MethodNamespaceURI",""); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            setTextWidgetValue("ExamineWSDL_MethodNamespaceURI", methodNamespace); //$NON-NLS-1$    	  
        }
       
        String methodName = _wsdlUtil.getOperationName(bindingName, bindingNS, bopName);
        setTextWidgetValue("ExamineWSDL_MethodName", methodName); //$NON-NLS-1$
   
       String methodDoc = _wsdlUtil.getOperationDoc(bindingName, bindingNS, bopName);
       if (methodDoc == null) {
           methodDoc = ""; //$NON-NLS-1$
       }
       setTextWidgetValue("ExamineWSDL_MethodDoc", methodDoc); //$NON-NLS-1$

       setTextWidgetValue("hidden_ExamineWSDL_isSOAP", "true"); //$NON-NLS-1$ //$NON-NLS-2$

       String soapStyle = _wsdlUtil.getSOAPStyle(bindingName, bindingNS, bopName);
       setTextWidgetValue("ExamineWSDL_SOAPStyle", soapStyle); //$NON-NLS-1$
       // Kept in a field because setVisibilityForWSDL reads it to hide the method namespace for
       // document style.
       _style = soapStyle;

       String encodingStyle = _wsdlUtil.getEncodingStyle(bindingName, bindingNS, bopName);
       setTextWidgetValue("ExamineWSDL_SOAPEncoding", encodingStyle); //$NON-NLS-1$

       _soapAction = _wsdlUtil.getSOAPAction(bindingName, bindingNS, bopName);
       if (_soapAction != null) {
           setTextWidgetValue("ExamineWSDL_SOAPAction", _soapAction); //$NON-NLS-1$
       } else {
           setTextWidgetValue("ExamineWSDL_SOAPAction", ""); //$NON-NLS-1$ //$NON-NLS-2$
       }

       IXml xml = _wsdlUtil.getOperationInfo(bindingName, bindingNS, bopName);
       if (xml != null) {
           // The service info is appended to the operation XML before storing, so the hidden input
           // carries both. An operation without info stores an empty string.
           xml.addChildElement(serviceInfo);
           setTextWidgetValue("hidden_ExamineWSDL_OperationInfo", xml.toString()); //$NON-NLS-1$
       } else {
           setTextWidgetValue("hidden_ExamineWSDL_OperationInfo", ""); //$NON-NLS-1$ //$NON-NLS-2$
       }

       // Arguments come first, then SOAP headers, then the reply; each step resets its own count
       // and stores it in a hidden input.
       getArgInfo(xml, encodingStyle);
       getSoapHeaderInfo(xml, encodingStyle);
       getReplyInfo(xml, encodingStyle);

        } finally {
       Thread.currentThread().setContextClassLoader(currentLoader);
        }

    }

    private void getReplyInfo(IXml xml, String encodingStyle)
    {
        String replytype;
        String replydoc;
        String replynamespace;
        String replyclass;

        ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

        try {
            // Zero means there is no reply; an operation with outputs/body/name gets exactly one.
            _wsdlreplycount = 0;

            String replyname = xml.getText("outputs/body/name"); //$NON-NLS-1$
            if (replyname != null) {
                _wsdlreplycount = 1;
                replytype = xml.getText("outputs/body/type"); //$NON-NLS-1$
                replydoc = xml.getText("outputs/body/doc");  //$NON-NLS-1$
                replynamespace = xml.getText("outputs/body/namespace");  //$NON-NLS-1$
                String desc = UIRes.res("ServiceCallCoordinator.Name___66") + replyname + THREE_SPACES + UIRes.res("ServiceCallCoordinator.___Type___67") + replytype; //$NON-NLS-1$
                setTextWidgetValue(TAG_WSDL_REPLY_DESC,desc);
                setTextWidgetValue("ExamineWSDL_replyname", replyname); //$NON-NLS-1$
                setTextWidgetValue("ExamineWSDL_replynamespace", replynamespace); //$NON-NLS-1$
                // When the reply maps to com.valvatia.util.IXml, fixupElementPath rewrites the
                // type text using the WSDL schemas, the reply namespace and the URL. A failure is
                // logged and rethrown as WrappedException, which ends up in the catch of
                // initializeInputs or processInputChange.
                replyclass = getClassForType(replytype, encodingStyle);
                try {
                    if (replyclass.equals("com.valvatia.util.IXml")) { //$NON-NLS-1$
                        replytype = fixupElementPath(_wsdlUtil.getSchemas(), replytype, replynamespace, getBuilderText("WSDL_URL")); //$NON-NLS-1$
                    }
                } catch (Exception e) {
                    LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e);
                    throw new WrappedException(e);
                }
                setTextWidgetValue("ExamineWSDL_replytype", replytype); //$NON-NLS-1$
                setTextWidgetValue("ExamineWSDL_replydoc", replydoc); //$NON-NLS-1$
                setTextWidgetValue("hidden_ExamineWSDL_replyclass", replyclass); //$NON-NLS-1$

            } else {
                // With no reply, every reply input is set empty so that values from the previous
                // operation do not remain.
                setTextWidgetValue("ExamineWSDL_replyname", ""); //$NON-NLS-1$ //$NON-NLS-2$
                setTextWidgetValue("ExamineWSDL_replynamespace", ""); //$NON-NLS-1$ //$NON-NLS-2$
                setTextWidgetValue("ExamineWSDL_replytype", ""); //$NON-NLS-1$ //$NON-NLS-2$
                setTextWidgetValue("ExamineWSDL_replydoc", ""); //$NON-NLS-1$ //$NON-NLS-2$
                setTextWidgetValue(TAG_WSDL_REPLY_DESC,""); //$NON-NLS-1$
            }

            // Stored so that initializeInputs can restore _wsdlreplycount.
            setTextWidgetValue("hidden_WSDL_replycount", ""+_wsdlreplycount); //$NON-NLS-1$ //$NON-NLS-2$
        }
        finally {
            Thread.currentThread().setContextClassLoader(currentLoader);
        }

    }


    /**
     * Builds or updates one set of argument inputs for each inputs/argN element, counting N up
     * from 1 until an element is missing. Slots above the new count are not touched here; the
     * visibility checks hide them by comparing with _wsdlargcount.
     */
    private void getArgInfo(IXml xml, String encodingStyle) {
        DynamicBuilderInputDefinition namedef;
        DynamicBuilderInputDefinition typedef;
        DynamicBuilderInputDefinition classdef;
        DynamicBuilderInputDefinition valuedef;
        DynamicBuilderInputDefinition docdef;
        DynamicBuilderInputDefinition schematypedef;
        DynamicBuilderInputDefinition namespacedef;

        // init arg count to zero, iterate through the arg 1..n
        _wsdlargcount = 0;
        
        // now set up arguments
        int i = 1;
        IXml arg = null;
        while ((arg = xml.findElement("inputs/arg" + i)) != null) { //$NON-NLS-1$

            _wsdlargcount++;

            String argname = arg.getText("name"); //$NON-NLS-1$
            String argtype = arg.getText("type"); //$NON-NLS-1$
            String argdoc = arg.getText("doc");  //$NON-NLS-1$
            String argSchemaType = arg.getText("schemaTypeName"); //$NON-NLS-1$
            String argNamespace = arg.getText("namespace"); //$NON-NLS-1$

            // make sure we've cleared out any old residual input defs
            // for this "slot"
            context.removeInputDefinition("ExamineWSDLargname_" + i); //$NON-NLS-1$
            context.removeInputDefinition("ExamineWSDLargtype_" + i); //$NON-NLS-1$
            context.removeInputDefinition("hidden_ExamineWSDLargclass_" + i); //$NON-NLS-1$
            context.removeInputDefinition("ExamineWSDLargval_" + i); //$NON-NLS-1$
            context.removeInputDefinition("ExamineWSDLargdoc_" + i); //$NON-NLS-1$
            context.removeInputDefinition("hidden_WSDL_argschematypename_" + i); //$NON-NLS-1$
            context.removeInputDefinition("hidden_ExamineWSDLargnamespace_" + i); //$NON-NLS-1$

            // The name input is looked up after the removals above. If it is absent, the whole set
            // is created; otherwise the slot's other inputs are fetched.
            String inputName = "ExamineWSDLargname_" + i;  //$NON-NLS-1$
            namedef = context.findInputDefinition(inputName);
            
            typedef = null;
            classdef = null;
            valuedef = null;
            docdef = null;
            schematypedef = null;
            namespacedef = null;

            // if that didn't already exist, create a set of arg fields for the service
            if (namedef == null) {

                namedef = context.addInputDefinition(inputName, "", "", 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
                namedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false); //$NON-NLS-1$
                namedef.setGroupID(ARGS_GROUP);
                
                inputName = "ExamineWSDLargtype_" + i; //$NON-NLS-1$
                typedef = context.addInputDefinition(inputName, "", "", 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
                typedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false); //$NON-NLS-1$
                typedef.setGroupID(ARGS_GROUP);

                inputName = "hidden_ExamineWSDLargclass_" + i; //$NON-NLS-1$
                classdef = context.addInputDefinition(inputName, "", "", 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
                classdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false); //$NON-NLS-1$
                classdef.setGroupID(ARGS_GROUP);

                // name and type appears in the label for this.
                inputName = "ExamineWSDLargval_" + i;  //$NON-NLS-1$
                String toolTipText = null;
                // A long name and type go into the tooltip: customerIdentifier (18) plus string
                // (6) gives 24 > 20, so the tooltip reads argname=customerIdentifier type=string.
                // Shorter pairs get the general resource tooltip.
                if (argname.length()+argtype.length() > 20) {
                    toolTipText = "argname="+argname+" type="+argtype;  //$NON-NLS-1$//$NON-NLS-2$
                }
                else {
                    toolTipText = UIRes.res("ServiceCallCoordinator.service_call_argument_-_enter_value_or_reference_(type_of_value_required_is_in_parentheses_in_the_label)_87"); //$NON-NLS-1$
                }
                valuedef = context.addInputDefinition(inputName, UIRes.res("ServiceCallCoordinator._88"), toolTipText, 0, 1); //$NON-NLS-1$
                valuedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BIndirectValue", false); //$NON-NLS-1$
                valuedef.setGroupID(ARGS_GROUP);

                inputName = "ExamineWSDLargdoc_" + i;  //$NON-NLS-1$
                toolTipText = Messages.getString("ServiceCallCoordinator.DocumentationTooltip"); //$NON-NLS-1$
                docdef = context.addInputDefinition(inputName, "", toolTipText, 0, 0); //$NON-NLS-1$
                docdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BTextArea", false); //$NON-NLS-1$
                docdef.setArgument("linewrap", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                docdef.setArgument("height", "60"); //$NON-NLS-1$ //$NON-NLS-2$
                docdef.setArgument("isEditable", "false");  //$NON-NLS-1$ //$NON-NLS-2$
                docdef.setGroupID(ARGS_GROUP);

                // do we have a u/d type for the arg? then create an arg to hold it
                if (argSchemaType != null) {
                    // Created only when the WSDL names a schema type; the namespace input below
                    // likewise is created only when a namespace is given.
                    inputName = "hidden_WSDL_argschematypename_" + i; //$NON-NLS-1$
                    schematypedef = context.addInputDefinition(inputName, "", "", 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
                    schematypedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false); //$NON-NLS-1$
                    schematypedef.setGroupID(ARGS_GROUP);
                } 
                
                // do we have a namespace for the arg? then create an arg to hold it
                if (argNamespace != null) {
                    inputName = "hidden_ExamineWSDLargnamespace_" + i; //$NON-NLS-1$
                    namespacedef = context.addInputDefinition(inputName, "", "", 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
                    namespacedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false); //$NON-NLS-1$
                    namespacedef.setGroupID(ARGS_GROUP);

                } 

            } else
            {
                // if name was already there, go ahead and find the rest of the args
                typedef = context.findInputDefinition("ExamineWSDLargtype_" + i); //$NON-NLS-1$
                classdef =  context.findInputDefinition("hidden_ExamineWSDLargclass_" + i); //$NON-NLS-1$
                valuedef =  context.findInputDefinition("ExamineWSDLargval_" + i); //$NON-NLS-1$
                docdef  =  context.findInputDefinition("ExamineWSDLargdoc_" + i); //$NON-NLS-1$ 
                schematypedef  =  context.findInputDefinition("hidden_WSDL_argschematypename_" + i); //$NON-NLS-1$
                namespacedef = context.findInputDefinition("hidden_ExamineWSDLargnamespace_" + i); //$NON-NLS-1$

            }

             namedef.setString(argname);
             typedef.setString(argtype);
             classdef.setString(getClassForType(argtype, encodingStyle));
             // The prompt shows the name and type, for example "amount (double)".
             valuedef.setPrompt(argname+" ("+argtype+")"); //$NON-NLS-1$ //$NON-NLS-2$
             docdef.setString(argdoc);
             docdef.setPrompt(StringUtil.printf(Messages.getString("ServiceCallCoordinator.DocumentationPrompt"), argname)); //$NON-NLS-1$

             // is a schema type name specified?
             if (argSchemaType != null && schematypedef != null) {
                 // In all three branches, each slot ends up with a schema type input: it takes the
                 // WSDL value, a reused input is blanked when the WSDL has none, or a blank input
                 // is created when none exists.
                 schematypedef.setString(argSchemaType);
             }
             // otherwise - ensure any prior existing one has "" (a remnant from an arg update operation)
             else if (schematypedef != null) {
                 schematypedef.setString("");     //$NON-NLS-1$
             }
             // otherwise - set up a blank one when not present
             else {
                 inputName = "hidden_WSDL_argschematypename_" + i; //$NON-NLS-1$
                 schematypedef = context.addInputDefinition(inputName, "", "", 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
                 schematypedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false); //$NON-NLS-1$
                 schematypedef.setGroupID(ARGS_GROUP);
                 schematypedef.setString("");     //$NON-NLS-1$

             }

             // ensure the namespace is set and visible
             if (namespacedef != null) {
                 // A namespace input exists only if some load gave this slot a namespace. A reused
                 // input keeps its old text when the new argument has none.
                 namespacedef.setVisible(true);
                 if (argNamespace != null) {
                     namespacedef.setString(argNamespace);
                     
                 }
             }

             typedef.setVisible(true);
             classdef.setVisible(true);
             valuedef.setVisible(true);
             docdef.setVisible(true);
             schematypedef.setVisible(true);

            i++;
        }
        // Stored so that initializeInputs can restore _wsdlargcount.
        setTextWidgetValue("hidden_WSDL_argcount", "" + _wsdlargcount); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Follows the getArgInfo pattern for inputs/headerN elements, placing inputs in the
     * SOAPHeaders group and counting into _wsdlsoaphdrcount. No visibility is set here;
     * setVisibilityForWSDL hides slots above the count and empty documentation.
     */
    private void getSoapHeaderInfo(IXml xml, String encodingStyle) {
           DynamicBuilderInputDefinition namedef;
           DynamicBuilderInputDefinition typedef;
           DynamicBuilderInputDefinition classdef;
           DynamicBuilderInputDefinition valuedef;
           DynamicBuilderInputDefinition docdef;
           DynamicBuilderInputDefinition schematypedef;
           DynamicBuilderInputDefinition namespacedef;

           // init hdr count to zero, iterate through the hdr 1..n
           _wsdlsoaphdrcount = 0;

           // now set up headers
           int i = 1;
           IXml header = null;
           while ((header = xml.findElement("inputs/header" + i)) != null) { //$NON-NLS-1$

               _wsdlsoaphdrcount++;

               String headername = header.getText("name"); //$NON-NLS-1$
               String headertype = header.getText("type"); //$NON-NLS-1$
               String headerdoc = header.getText("doc");  //$NON-NLS-1$
               String headerSchemaType = header.getText("schemaTypeName"); //$NON-NLS-1$
               String headerNamespace = header.getText("namespace"); //$NON-NLS-1$

               // make sure we've cleared out any old residual input defs
               // for this "slot"
               context.removeInputDefinition("ExamineWSDLsoaphdrname_" + i); //$NON-NLS-1$
               context.removeInputDefinition("ExamineWSDLsoaphdrtype_" + i); //$NON-NLS-1$
               context.removeInputDefinition("hidden_ExamineWSDLsoaphdrclass_" + i); //$NON-NLS-1$
               context.removeInputDefinition("ExamineWSDLsoaphdrval_" + i); //$NON-NLS-1$
               context.removeInputDefinition("ExamineWSDLsoaphdrdoc_" + i); //$NON-NLS-1$
               context.removeInputDefinition("hidden_WSDL_soaphdrschematypename_" + i); //$NON-NLS-1$
               context.removeInputDefinition("hidden_ExamineWSDLsoaphdrnamespace_" + i); //$NON-NLS-1$

               String inputName = "ExamineWSDLsoaphdrname_" + i; //$NON-NLS-1$ 
               namedef = context.findInputDefinition(inputName);

               typedef = null;
               classdef = null;
               valuedef = null;
               docdef = null;
               schematypedef = null;
               namespacedef = null;

               // if that didn't already exist, create a set of header fields for the service
               if (namedef == null) {

                   namedef = context.addInputDefinition(inputName, "", "", 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
                   namedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false); //$NON-NLS-1$
                   namedef.setGroupID(SOAPHEADER_GROUP);

                   inputName = "ExamineWSDLsoaphdrtype_" + i; //$NON-NLS-1$ 
                   typedef = context.addInputDefinition(inputName, "", "", 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
                   typedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false); //$NON-NLS-1$
                   typedef.setGroupID(SOAPHEADER_GROUP);

                   inputName = "hidden_ExamineWSDLsoaphdrclass_" + i; //$NON-NLS-1$ 
                   classdef = context.addInputDefinition(inputName, "", "", 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
                   classdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false); //$NON-NLS-1$
                   classdef.setGroupID(SOAPHEADER_GROUP);

                   // name and type appears in the label for this.
                   inputName = "ExamineWSDLsoaphdrval_" + i;  //$NON-NLS-1$ 
                   String toolTipText = null;
                   if (headername.length()+headertype.length() > 20) {
                       toolTipText = "name="+headername+" type="+headertype;  //$NON-NLS-1$//$NON-NLS-2$
                   }
                   else {
                       toolTipText = UIRes.res("ServiceCallCoordinator.service_call_soapheader_-_enter_value_or_reference_(type_of_value_required_is_in_parentheses_in_the_label)_87"); //$NON-NLS-1$
                   }
                   valuedef = context.addInputDefinition(inputName, UIRes.res("ServiceCallCoordinator._88"), toolTipText, 0, 1); //$NON-NLS-1$
                   valuedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BIndirectValue", false); //$NON-NLS-1$
                   valuedef.setGroupID(SOAPHEADER_GROUP);

                   inputName = "ExamineWSDLsoaphdrdoc_" + i;  //$NON-NLS-1$ 
                   // " documentation" has 14 characters, so names longer than 6 get a named
                   // tooltip: sessionToken gives 26 and the tooltip "sessionToken documentation",
                   // while auth gives 18 and the general text.
                   if (headername.length()+" documentation".length() > 20) {  //$NON-NLS-1$
                       toolTipText = headername+" documentation";  //$NON-NLS-1$
                   }
                   else {
                       toolTipText =  "documentation supplied for SOAP header in WSDL"; //$NON-NLS-1$
                   }
                   docdef = context.addInputDefinition(inputName, "", toolTipText, 0, 0); //$NON-NLS-1$
                   docdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BTextArea", false); //$NON-NLS-1$
                   docdef.setArgument("linewrap", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                   docdef.setArgument("height", "60"); //$NON-NLS-1$ //$NON-NLS-2$
                   docdef.setArgument("isEditable", "false"); //$NON-NLS-1$ //$NON-NLS-2$
                   docdef.setGroupID(SOAPHEADER_GROUP);


                   // do we have a u/d type for the header? then create an input to hold it
                   if (headerSchemaType != null) {
                       inputName = "hidden_WSDL_soaphdrschematypename_" + i; //$NON-NLS-1$ 
                       schematypedef = context.addInputDefinition(inputName, "", "", 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
                       schematypedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false); //$NON-NLS-1$
                       schematypedef.setGroupID(SOAPHEADER_GROUP);

                   } 

                   // do we have a namespace for the header? then create an input to hold it
                   if (headerNamespace != null) {
                       inputName = "hidden_ExamineWSDLsoaphdrnamespace_" + i; //$NON-NLS-1$ 
                       namespacedef = context.addInputDefinition(inputName, "", "", 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
                       namespacedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false); //$NON-NLS-1$
                       namespacedef.setGroupID(SOAPHEADER_GROUP);

                   } 

               } else {
                   // if name was already there, go ahead and find the rest of the headers
                   typedef = context.findInputDefinition("ExamineWSDLsoaphdrtype_" + i); //$NON-NLS-1$
                   classdef =  context.findInputDefinition("hidden_ExamineWSDLsoaphdrclass_" + i); //$NON-NLS-1$
                   valuedef =  context.findInputDefinition("ExamineWSDLsoaphdrval_" + i); //$NON-NLS-1$
                   docdef  =  context.findInputDefinition("ExamineWSDLsoaphdrdoc_" + i); //$NON-NLS-1$ 
                   schematypedef  =  context.findInputDefinition("hidden_WSDL_soaphdrschematypename_" + i); //$NON-NLS-1$
                   namespacedef = context.findInputDefinition("hidden_ExamineWSDLsoaphdrnamespace_" + i); //$NON-NLS-1$

               }

                namedef.setString(headername);
                typedef.setString(headertype);
                classdef.setString(getClassForType(headertype, encodingStyle));

                valuedef.setPrompt(headername +" ("+headertype+")");  //$NON-NLS-1$//$NON-NLS-2$
                docdef.setString(headerdoc);
                docdef.setPrompt(headername+" documentation");  //$NON-NLS-1$

                // create a blank hidden schema type field if there is none yet
                if (schematypedef == null) {
                    // A missing schema type input is created blank; a header's schema type is
                    // written only into an input that already exists.
                    inputName = "hidden_WSDL_soaphdrschematypename_" + i; //$NON-NLS-1$ 
                    schematypedef = context.addInputDefinition(inputName, "", "", 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
                    schematypedef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false); //$NON-NLS-1$
                    schematypedef.setGroupID(SOAPHEADER_GROUP);
                    schematypedef.setString("");     //$NON-NLS-1$
                }
                // no schema type - ensure any prior existing one has "" (a remnant from an hdr update operation)
                else if (headerSchemaType == null) {
                    schematypedef.setString("");     //$NON-NLS-1$
                }
                else {
                    schematypedef.setString(headerSchemaType);
                }

                // set the namespace only when there is a field to hold it
                if (headerNamespace != null && namespacedef != null) {
                    namespacedef.setString(headerNamespace);
                }

                i++;
           }
           // The count is rebuilt each time an operation is looked up again.
           setTextWidgetValue("hidden_WSDL_soaphdrcount", "" + _wsdlsoaphdrcount); //$NON-NLS-1$ //$NON-NLS-2$
       }

    /**
     * Static pass-through to ServiceCallBuilder, callable without an instance; getReplyInfo uses
     * it for IXml replies.
     */
    public static String fixupElementPath(IXml schemasX, String elementname, String replynamespace, String wsdlUrl)
    {
        return ServiceCallBuilder.fixupElementPath(schemasX, elementname, replynamespace, wsdlUrl);
    }
    
    /**
     * Static pass-through to ServiceCallBuilder that maps a type and encoding style to the class
     * name stored in the hidden class inputs.
     */
    public static String getClassForType(String type, String encodingStyle) {
     return ServiceCallBuilder.getClassForType(type, encodingStyle);
    }

    /**
     * Parses WSDL text that is already at hand. A doc starting with file: is read from that URL's
     * file path; any other text is parsed with a base location taken from WSDL_URL, turned into a
     * plain path when it is a file: URL. Returns the state from examine2WSDL, or currentstate for
     * null or empty text and after a WSDL or URL error shown in a message box.
     */
    private int examineWSDLdoc(String doc, int currentstate) {

    	ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
    	Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

    	int newstate = currentstate;
       
        try {
            // The early returns still pass through finally, which restores the class loader.
            if (doc == null) return currentstate;
            if (doc.equals("")) return currentstate; //$NON-NLS-1$
            if (doc.startsWith("file:")) { //$NON-NLS-1$
            	_wsdlUtil = new WSDLUtil(new File(new URL(doc).getFile()));
            } else {
                String loc = ServiceCallBuilder.getLocationFromURL(getBuilderText("WSDL_URL")); //$NON-NLS-1$
                if (loc.startsWith("file:")) { //$NON-NLS-1$
                	loc = new URL(loc).getFile();
                }
            	_wsdlUtil = new WSDLUtil(doc, loc);
            }
            newstate = examine2WSDL(currentstate);

        } catch (WSDLException we) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, we);
            context.messageBox(StringUtil.strBreak(we.getMessage(), ERROR_WRAP_LENGTH));
            return newstate;
        } catch (MalformedURLException mue) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, mue);
            context.messageBox(StringUtil.strBreak(mue.getMessage(),  ERROR_WRAP_LENGTH));
            return newstate;
        } finally {
            Thread.currentThread().setContextClassLoader(currentLoader);
        }
        return newstate;
    }
     
    /**
     * For example, in ${Variables/userName} the "/" sits at index 11, and the text from index 12
     * up to, but not including, the last character gives userName. Text without a "/" is returned
     * whole.
     */
    private String getVarName(String varexpr) {
        // does it look like ${xxx/yyy}
        int i  =varexpr.indexOf("/"); //$NON-NLS-1$
        if (i == -1) {
            // assume the string was just the var name (no /yyy follows the xxx)
            return varexpr;
        } else {
            String varname = varexpr.substring(i+1, varexpr.length()-1);
            return varname;
        }
    }
    
    /**
     * Loads a WSDL from a URL or a file path with optional Basic Auth, lists its operations,
     * records the URL among the known WSDLs and caches the WSDL text when caching is enabled.
     */
    private int examineWSDLurl(int currentstate, String url) {
    	ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
    	Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

    	int newstate = currentstate;
        try {
            if(url == null) return currentstate;
            if(url.equals("")) return currentstate; //$NON-NLS-1$
            
            String basicAuthUser = getBuilderText("BasicAuth_Username"); //$NON-NLS-1$
            // Blank credentials become null. A value starting with ${Variable is replaced by the
            // WebApp variable named inside it, found through getVarName.
            if((basicAuthUser != null) && (basicAuthUser.trim().equals("")) ) { //$NON-NLS-1$
                basicAuthUser = null;
            }
            if ((basicAuthUser != null) && basicAuthUser.startsWith("${Variable")) { //$NON-NLS-1$
                basicAuthUser = (String)getWebApp().getVariable(getVarName(basicAuthUser)).getValue();
            }
            
            String basicAuthPasswd = getBuilderText("BasicAuth_Password"); //$NON-NLS-1$
            if(basicAuthPasswd != null && basicAuthPasswd.trim().equals("") ) { //$NON-NLS-1$
                basicAuthPasswd = null;
            }
            if ((basicAuthPasswd != null) && basicAuthPasswd.startsWith("${Variable")) { //$NON-NLS-1$
                basicAuthPasswd = (String)getWebApp().getVariable(getVarName(basicAuthPasswd)).getValue();
            }
           
            try {
            	// http, https and file: URLs are opened with the credentials. Anything else, or
            	// text that the URL class rejects, is read as a local file without credentials.
            	if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:"))  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            		_wsdlUtil = new WSDLUtil(new URL(url), basicAuthUser, basicAuthPasswd);
            	else
            		_wsdlUtil = new WSDLUtil(new File(url));
            } catch (MalformedURLException mue) {
            	_wsdlUtil = new WSDLUtil(new File(url));
            }
            newstate = examine2WSDL(currentstate);
            // The URL is recorded only after examine2WSDL returns; a WSDLException during parsing
            // skips this step.
            String newlist = ServiceCallBuilder.addWsdlToKnownWsdls(url, getWebApp());
            if (newlist != null) {
                setWidgetSelectionList("WSDL_URL", newlist); //$NON-NLS-1$
                setSelectWidgetValue("WSDL_URL", url); //$NON-NLS-1$
            }
            // With enableWsdlCaching off, an empty string is stored, so initializeInputs has
            // nothing to parse and the WSDL inputs stay hidden until the next refresh.
            setTextWidgetValue("hidden_ExamineWSDL_wsdldoc", ServiceCallBuilder.enableWsdlCaching ? _wsdldoc : ""); //$NON-NLS-1$ //$NON-NLS-2$
            
        } catch (WSDLException we) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, we);
            // Only WSDLException is handled here; other exceptions reach the catch of
            // processInputChange.
            context.messageBox(UIRes.res("WSMultiOpCoordinator.0"), we); //$NON-NLS-1$
            return newstate;
        } finally {
            Thread.currentThread().setContextClassLoader(currentLoader);
        }
        return newstate;
    }
    
    /**
     * Reads services and bindings from the _wsdlUtil that the caller has just set. It resets the
     * per-operation fields, writes the service list, rebuilds the operation dropdown and
     * _bindingInfoVector, loads the chosen operation, and caches the schema text and namespace.
     */
    private int examine2WSDL(int currentstate) throws WSDLException {
        int newstate = currentstate;
        _wsdldoc = _wsdlUtil.getWSDLdoc();
        _URL = null;
        _soapAction = null;
        _wsdlargcount = 0;
        _wsdlreplycount = 0;
        IXml svcs = _wsdlUtil.getServices();
        Iterator iter = svcs.getChildren().iterator();
        
        String serviceDoc = ""; //$NON-NLS-1$
        while (iter.hasNext()) {
            IXml child = (IXml) iter.next();
            String svc = child.getText("service/name"); //$NON-NLS-1$
            String doc = child.getText("service/doc"); //$NON-NLS-1$
            // For example, service A with doc Quotes and service B without a doc give "A -
            // Quotes\nB".
            serviceDoc = serviceDoc + svc;
            if (doc != null) {
                serviceDoc = serviceDoc + " - " + doc; //$NON-NLS-1$
            }
            if (iter.hasNext()) {
                serviceDoc = serviceDoc + "\n"; //$NON-NLS-1$
            }
        }
        
        setTextWidgetValue("ExamineWSDL_ServiceDoc",serviceDoc); //$NON-NLS-1$

        IXml xml = _wsdlUtil.getBindings();
        iter = xml.getChildren().iterator();
        
        // move into STATE_EXAMINE_WSDL only if at least one binding is found
        StringBuffer sb = new StringBuffer();
        // The state moves on if any binding exists, tested before non-SOAP entries are skipped, so
        // a WSDL with only non-SOAP bindings still yields STATE_EXAMINE_WSDL with an empty
        // dropdown.
        if (iter.hasNext())  {
            newstate = STATE_EXAMINE_WSDL;
        }
        int count = 1;
        _bindingInfoVector = new Vector();
        String targetOp = ""; //$NON-NLS-1$
        while (iter.hasNext()) {
            IXml child = (IXml) iter.next();
            String bopName = child.getText("operation/opname"); //$NON-NLS-1$
            String style = child.getText("operation/style"); //$NON-NLS-1$
            // skip non-SOAP bindings
            if (!style.trim().startsWith("SOAP")) continue;  //$NON-NLS-1$
            _bindingInfoVector.add(child);
            String specLevel = StringUtil.normalize(child.getText("operation/specLevel")); //$NON-NLS-1$
            specLevel = specLevel == null ? "1.1" : specLevel; //$NON-NLS-1$
            // Entries take the form name - level style, for example getQuote - 1.1 SOAP-rpc;
            // getOperationInfo parses this same form back.
            String currentOp = bopName + " - " + specLevel + " " + style;  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
            // count advances only for SOAP entries, so commas fall only between listed entries.
            if (count > 1) {
                sb.append(","); //$NON-NLS-1$
            }
            sb.append(currentOp);
            // The first entry is the default; a later entry equal to _previousOp replaces it,
            // which keeps the user's choice across a reload.
            if ((count == 1) || ((_previousOp != null) && _previousOp.equals(currentOp))) {
                targetOp = currentOp;
            }
            count++;
        }
        
        // With no SOAP entry, targetOp stays "", and the getOperationInfo call below finds no
        // name, so no operation fields change.
        setWidgetSelectionList("ExamineWSDL_Bindings", sb.toString()); //$NON-NLS-1$
        setSelectWidgetValue("ExamineWSDL_Bindings", targetOp); //$NON-NLS-1$
           
        // pre-load the info for the selected operation...
        getOperationInfo(targetOp);
        
        try {
        	IXml schemas = _wsdlUtil.getSchemas();
        	// The HTML root directory is recorded on the schema XML before it is stored as text;
        	// with caching off, an empty string is stored instead.
        	schemas.setAttribute("rootDirectory", BSConfig.getHtmlRootDir()); //$NON-NLS-1$
            String schemaContent = schemas.toString();
            if ((schemaContent != null) && ServiceCallBuilder.enableWsdlCaching) {
                setTextWidgetValue("hidden_ExamineWSDL_Schema", schemaContent); //$NON-NLS-1$
            } else {
                setTextWidgetValue("hidden_ExamineWSDL_Schema", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (Exception e) {
            // A schema error is reported, but the state is still returned.
            context.setError(UIRes.res("ServiceCallCoordinator.Error_creating_schema_content_from_types_!____163") + e.getMessage()); //$NON-NLS-1$
        }
        String ns = _wsdlUtil.getSchemaNamespace();
        // A null namespace leaves any earlier value in place.
        if (ns != null) {
            setTextWidgetValue("hidden_ExamineWSDL_SchemaNamespace", ns); //$NON-NLS-1$
        }

        return newstate;
    }
    
	/**
	 * String value of a builder input
	 */
	private String getBuilderText(String builderName)
	{
		// Returns "" when the input is not defined but the input's own value, possibly null, when
		// it is. Callers that test for only one of null or "" therefore treat these two cases
		// differently.
		String val = null;
		DynamicBuilderInputDefinition	def = context.findInputDefinition(builderName);
		if (def == null) 
		{
			System.out.println("BUILDER DEF FOR NAME " + builderName + " NOT FOUND!"); //$NON-NLS-1$ //$NON-NLS-2$
			return ""; //$NON-NLS-1$
		}
	
		val = def.getString();
		return val;
	}
    
	/**
	 * Boolean value of a builder input
	 */
	private boolean getBuilderBoolean(String builderName)
	{
		boolean val = false; 
		DynamicBuilderInputDefinition	def = context.findInputDefinition(builderName);
		// A missing input reads as false.
		if (def == null) return val;
	
		val = def.getBoolean();
		return val;
	}
    
	/**
	 * List of Strings for a builder input
	 */
	private void setWidgetSelectionList(String name, String value)
	{
		// The list is one comma-separated string set as the ListData argument, the form that
		// examine2WSDL builds.
		DynamicBuilderInputDefinition	def = context.findInputDefinition(name);
		if (def == null)
		{
			System.out.println("widget for name " + name + " NOT FOUND!"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
	
		if (value == null)
			System.out.println("value being set for " + name + " is null - not setting it!"); //$NON-NLS-1$ //$NON-NLS-2$
		else
		{
			// The flag is raised only around the write, so processInputChange refuses changes for
			// exactly that span.
			_settingWidget = true;
			def.setArgument("ListData", value); //$NON-NLS-1$
			_settingWidget = false;
		}
	}

	/**
	 * A button's label is written as its string value.
	 */
	private void setButtonWidgetValue(String name, String value) 
	{
	    setTextWidgetValue(name, value);
	}
	
	/**
	 * Unlike the text and radio setters, the select setters do not check for a missing input.
	 */
	private void setSelectWidgetEditable(String name, String value)
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition(name);
		_settingWidget = true;
		def.setArgument("IsEditable", value); //$NON-NLS-1$
		_settingWidget = false;
	}
    
	private void setSelectWidgetValue(String name, String value)
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition(name);
		_settingWidget = true;
		def.setString(value);
		_settingWidget = false;
	}
	/**
	 * Sets the value of a radio builder input
	 */
	private void setRadioWidgetValue(String builderName, String value)
	{
		DynamicBuilderInputDefinition	def = context.findInputDefinition(builderName);
		if (def == null) 
		{
			System.out.println("BUILDER DEF FOR NAME " + builderName + " NOT FOUND!"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
	
		// A null value leaves the radio unchanged.
		if (value == null) return;
		
		_settingWidget = true;
		def.setString(value);
		_settingWidget = false;
	}
    
    
	/**
	 * Sets the string value of a builder input
	 */
	private void setTextWidgetValue(String builderName, String value)
	{
	    setTextWidgetValue(builderName, value, false);
	}
	
	/**
	 * A missing input is logged and skipped. A null value is ignored unless forceNull is true, in
	 * which case it is written.
	 */
	private void setTextWidgetValue(String builderName, String value, boolean forceNull)
	{
		DynamicBuilderInputDefinition	def = context.findInputDefinition(builderName);
		if (def == null) 
		{
			System.out.println("BUILDER DEF FOR NAME " + builderName + " NOT FOUND!"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
	
		if ((value == null) && forceNull == false) return;
		_settingWidget = true;
		def.setString(value);
		_settingWidget = false;
	}
	/**
	 * Applies shouldBeVisible to every builder input; inputs in the Properties group are always
	 * set visible.
	 */
	private void setVisibility(int state)
	{
		Iterator iter = builderInputDefs.iterator();		
		while (iter.hasNext())
		{
			DynamicBuilderInputDefinition bi = (DynamicBuilderInputDefinition)iter.next();
			boolean vis = true;
			//visibility is ignored for properties coordinator, the system controls visibility
			String groupid = bi.getGroupID();
			// A null group ID counts as outside Properties.
			if (groupid == null || !groupid.equals("Properties")) { //$NON-NLS-1$
				vis = shouldBeVisible(bi.getName(), state);
			}
			bi.setVisible(vis);
		}
	}	
	
	/**
	 * Migrates the old SOAP headers input to the additional SOAP headers
	 * input, if the latter has no value yet.
	 */
	private void moveOldSoapHeadersToAdditional()
	{
		// The move happens only when the old input holds XML and the new one holds none, and it
		// clears the old input afterwards, so it takes effect once.
		DynamicBuilderInputDefinition biFrom = context.findInputDefinition("DoNiceSOAP_headers"); //$NON-NLS-1$
		DynamicBuilderInputDefinition biTo = context.findInputDefinition("ExamineWSDL_AdditionalSOAP_headers"); //$NON-NLS-1$
		if (biFrom != null && biTo != null && biFrom.getXml() != null && biTo.getXml() == null)
		{
			// apply the xml value to the new variable
			biTo.setXml( biFrom.getXml() );
			biFrom.setXml(null);
		}
	}
	/**
	 * Stores both passwords with the {obs} marker, skipping empty values and ones that are already
	 * marked; initializeInputs decodes only BasicAuth_Password.
	 */
	@Override
	public void terminate() {
	  	// obscure passwords
		String val = getBuilderText("BasicAuth_Password"); //$NON-NLS-1$
		if(val != null && val.length() > 0) {
			// The marker test keeps an already obscured value from being obscured a second time.
			if( !val.startsWith("{obs}") ) { //$NON-NLS-1$
                val = "{obs}" + BSConfig.obscurePropertyValue(val); //$NON-NLS-1$
				setTextWidgetValue("BasicAuth_Password",val); //$NON-NLS-1$
        	}
		}

		val = getBuilderText("ProxyPassword"); //$NON-NLS-1$
		if(val != null && val.length() > 0) {
			if( !val.startsWith("{obs}") ) { //$NON-NLS-1$
                val = "{obs}" + BSConfig.obscurePropertyValue(val); //$NON-NLS-1$
				setTextWidgetValue("ProxyPassword",val); //$NON-NLS-1$
        	}
		}
	}
    
}

package com.valvatia.builders.webapp.client;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.methods.DataRetriever;
import com.valvatia.builderutilities.PageAutomationMessages;
import com.valvatia.util.IXml;
import com.valvatia.util.JSONUtil;
import com.valvatia.util.SimplePathEncoder;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ClientAppSupport;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.engine.actions.MethodAction;
import com.valvatia.webapp.util.ClientReferenceGenerator;
import com.valvatia.webapp.util.ModelActionAccess;
import com.valvatia.webapp.util.TerminateProcessingException;
import com.valvatia.webapp.util.URLExtendedItems;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMappingUtils;
import com.valvatia.webapp.util.WebAppModelURL;
import com.valvatia.xml.core.IXmlWalker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the dispatcher LJO that takes care of handling client-initiated action
 * invocations from the RIA web page. The action is either one of the special
 * client-side only actions (e.g. formatting actions) or a standard model action.
 * 
 */
public class ClientActionDispatcher {

	/**
	 * The name of this class
	 */
	public static final String CLIENT_DISPATCHER_LJO_CLASS_NAME = ClientActionDispatcher.class.getName();
	public static final String CLIENT_DISPATCHER_LJO_NAME = "ClientActionDispatcher";

	/**
	 * The variable change method
	 */
	public static final String CLIENT_DISPATCHER_ON_CHANGE = CLIENT_DISPATCHER_LJO_NAME + ".onVariableChange";

	/**
	 * Invoked to execute the given action and return the JSON response.
	 */
	public static final String CLIENT_DISPATCHER_EXECUTE = CLIENT_DISPATCHER_LJO_NAME + ".execute";

	/**
	 * Invoked to push a new URL mapper onto the stack.
	 */
	public static final String CLIENT_DISPATCHER_PUSH_MAPPER = CLIENT_DISPATCHER_LJO_NAME + ".pushMapper";

	/**
	 * Invoked to pop the current URL mapper off the stack.
	 */
	public static final String CLIENT_DISPATCHER_POP_MAPPER = CLIENT_DISPATCHER_LJO_NAME + ".popMapper";

	private static final String CLIENT_AGGREGATOR_PAGE_RENDERED = "valvatia.client.variable.semaphore";

	/**
	 * The name of the input parameter used to supply the name of the model action to be executed.
	 */
	public static final String ACTION_INPUT_NAME = "_wef_action";

	/**
	 * The name of the input parameter used to supply the name of the current page from the client.
	 */
	public static final String CURRENT_PAGE_INPUT_NAME = "_wef_currpg";

	/**
	 * The name of the input parameter used to supply the flag indicating whether the outer page is rendered.
	 */
	public static final String RENDER_OUTER_PAGE_INPUT_NAME = "_wef_renderouter";

	private static final String PAGING_SOURCE_ASSISTANT_NAME = "valvatia.IsPagingSourceVariable";
	private static final String PAGING_DATA_SUFFIX = "Data";
	private static final String PAGING_METADATA_SUFFIX = "ClientPagingMetadata";
	
	private List<String> changedVariableNames = new ArrayList<String>(  );

	private final LinkedList<URLMapper> previousMappers = new LinkedList<URLMapper>();

	/**
	 * Execute the request.
	 * 
	 * @param webAppAccess
	 */
	public void execute( WebAppAccess webAppAccess )
	{
		WebApp webApp = webAppAccess.getWebApp();
		HttpServletRequest request = webAppAccess.getHttpServletRequest();
		
		String newCurrentPage = null;
		//flag the request as expecting a JSON response
		ClientAppSupport.setJSONResponseExpected(request);
		
		//Note that request may contain both action and action arguments.
		//The arguments are resolved later in the getDeferredClientActionArguments method.
		String realAction = webAppAccess.getRequestInputs().getInputValue(ACTION_INPUT_NAME);
		realAction = SimplePathEncoder.decode(realAction);

		//This parameter is populated with the client-side action arguments.
		//For model actions it is passed via the request attribute "valvatia.client.deferred.action.parameters".
		String clientArgs = null;
		
		if ( ClientActionUtils.isClientAction(webApp, realAction) ) {
			// action is client-side (LJO, formatting, etc.) action
			
			newCurrentPage = realAction;
			//This parameter is used when invoking client's actions.
			
			clientArgs = getDeferredClientActionArguments(webAppAccess, realAction);
		}
		else {
			// normal action

			if (!ModelActionAccess.isPublicAction(webAppAccess, realAction)) {
				// Non-public actions are rejected before any arguments are read or any action
				// runs.
				throw new SecurityException(realAction);
			}
			
			//Current page as known by the client
			String clientCurrentPage = webAppAccess.getRequestInputs().getInputValue(CURRENT_PAGE_INPUT_NAME);
			String renderOuterPage = webAppAccess.getRequestInputs().getInputValue(RENDER_OUTER_PAGE_INPUT_NAME);
			
			// Both inputs must be present to reset the current page.
			if ( !StringUtil.isEmpty(renderOuterPage) && !StringUtil.isEmpty(clientCurrentPage) ) {
				//Reset current page to render outer/container page if renderouter is set
				webAppAccess.resetCurrentPage(clientCurrentPage);
			}
			
			// normal action is invoked in silent mode. The page is not rendered to the interim buffer
			// nor does the real response get rendered.
			((WebAppAccessImpl)webAppAccess).setRenderingMode( "silent" );

			String originalPage = webAppAccess.getCurrentPage();
			
			Object[] args = getActionArguments( webAppAccess, realAction );
			
			try {
				// Termination of processing is expected for actions that would otherwise render or
				// redirect, so the JSON response is still produced.
				webAppAccess.processAction(realAction, args);
			} catch(TerminateProcessingException tpe) {
				//ignored; the action runs in silent mode
			}
			
			// has current page changed as the result of the action?
			newCurrentPage = webAppAccess.getCurrentPage();
			// A resulting page that is not a client action cannot be shown by the client, so the
			// page the client reported is sent back instead, when the client reported one.
			if (StringUtil.isEmpty(newCurrentPage) || !ClientActionUtils.isClientAction(webApp, newCurrentPage)) {
				if (!StringUtil.isEmpty(clientCurrentPage)) {
					newCurrentPage = clientCurrentPage;
				}
			}
			
			// The server-side current page is restored after reading the action's result, so the
			// dispatch does not move the server's page state.
			webAppAccess.resetCurrentPage(originalPage);
			// For model actions the client arguments are whatever the action left in this request
			// attribute; null omits "arguments" from the response.
			clientArgs = (String) request.getAttribute( "valvatia.client.deferred.action.parameters" );
		}
		String changedVariablesJSON = getChangedVariablesAsJSON( webAppAccess, false );
		String errorMessages = getErrorMessages(webAppAccess);

        StringBuilder json = new StringBuilder("{");

        // A null page is written as the string "null".
        json.append("\n  \"currentPage\": \"").append(JSONUtil.escapeJSON(String.valueOf(newCurrentPage))).append("\"");

        if ( !StringUtil.isEmpty(clientArgs) )
        {
			// NB - client action arguments are rendered as raw JSON fragment (just like the variable serialization). 
			// We leave the proper parsing and escaping to the client-side component.
        		json.append(",\n  \"arguments\": ").append(clientArgs);
        }

        json.append(",\n  \"variables\": ").append(changedVariablesJSON);

        if ( !StringUtil.isEmpty(errorMessages) )
        {
        		// getErrorMessages returns comma-separated members only, so the braces are added
        		// here.
        		json.append(",\n  \"errorData\": {").append(errorMessages).append("}");
        }

        json.append("\n}");
        
        //For iframe transport, wrap the response in a textarea element
        String requestContentType = request.getContentType();
        // Multipart posts come from iframe transport, which needs an HTML document; the JSON is
        // placed inside a textarea so the client can read it back as text.
        boolean isMultipart = requestContentType != null && requestContentType.startsWith("multipart/");
        String responseContentType = isMultipart ? "text/html" : "application/json";
        
		webAppAccess.getHttpServletResponse().setContentType(responseContentType);
		webAppAccess.getHttpServletResponse().setCharacterEncoding("UTF-8");

		try {
        	//Return response
        	if(isMultipart) webAppAccess.getHttpServletResponse().getWriter().write("<html><body><textarea>");
			webAppAccess.getHttpServletResponse().getWriter().write(json.toString());
			if(isMultipart) webAppAccess.getHttpServletResponse().getWriter().write("</textarea></body></html>");
		} catch(Exception e) {
			throw new WrappedException(e);
		}
		// Marks the request as already answered once the JSON has been written.
		request.setAttribute( "valvatia.ProcessedPage", Boolean.TRUE );
	}
	
	/**
	 * Serialize the client-side action arguments as a JSON array.
	 * Note that any arguments will be rendered as string JSON literal.
	 * The responsibility of the client side proxy method to convert them to proper type.
	 * @param webAppAccess
	 * @param clientAction
	 * @return the client-side action arguments as a JSON array
	 */
	private String getDeferredClientActionArguments( WebAppAccess webAppAccess, String clientAction )
	{
		String retVal = null;
		Object[] arguments = getActionArguments( webAppAccess, clientAction );
		
		// Null arguments leave "arguments" out of the response entirely.
		if ( arguments != null )
		{
			String separator = "";
			StringBuilder builder = new StringBuilder("[");
			
			for ( int index = 0; index < arguments.length; index++ )
			{
				builder.append(separator);
				builder.append("\"");
				// Every argument becomes a JSON string whatever its type, so 5 and true are sent
				// as ["5","true"].
				builder.append(JSONUtil.escapeJSON(arguments[index].toString()));
				builder.append("\"");
				separator = ",";
			}
			builder.append("]");
			retVal = builder.toString();
		}
		return retVal;
	}

    /**
     * Collects the action arguments from the request inputs and converts them to the argument types of the action.
     */
	private Object[] getActionArguments(WebAppAccess webAppAccess, String actionName) {
	    Object[] retVal = null;
	    
	    if (actionName != null) {
	        // it is possible to NOT recognize the action!
	        int actionType = webAppAccess.getWebApp().getActionType(actionName);
	
	        if (actionType == 2
	                || actionType == 3) {
	            List<String> arguments = getInputArguments( webAppAccess, actionName, actionType );
	            int argumentCount = arguments.size();
	
	            if (argumentCount > 0) {
	                MethodAction methAction = new MethodAction(webAppAccess,
	                        actionName);
	
	                // remove trailing arguments with empty values (only when arguments don't match)
	                while (argumentCount > 0) {
	                    Class<?>[] argumentTypes = methAction
	                            .getArgumentTypes(argumentCount);
	
	                    if (argumentTypes != null
	                            && argumentTypes.length == argumentCount) {
	                        retVal = new Object[argumentCount];
	
	                        for (int index = 0; index < argumentCount; index++) {
	                            retVal[index] = createActionArgument( argumentTypes[index], arguments.get(index) );
	                        }
	                        break;
	                    }
	                    if (argumentCount > 0
	                            && StringUtil.isEmpty(arguments
	                                    .get(argumentCount - 1))) {
	                        argumentCount--;
	                        continue;
	                    }
	                    // Reached when no signature fits and the last value is not empty; the
	                    // values then pass on as raw strings without type conversion.
	                    retVal = new Object[argumentCount];
	
	                    for (int index = 0; index < argumentCount; index++) {
	                        retVal[index] = arguments.get(index);
	                    }
	                    break;
	                }
	            }
	        }
	    }
	    return retVal;
	}

	private List<String> getInputArguments( WebAppAccess webAppAccess, String actionName, int actionType ) 
	{
		// client-side dispatcher should also handle ljo action input arguments
		String ljoName = null;
		
		if ( actionType == 3 )
		{
			// Only action type 3 takes a prefix; for "Foo.bar" the prefix is "Foo", so inputs
			// named "Foo_Arg1" also count as arguments.
			int periodIndex = actionName.indexOf('.');
			
			if ( periodIndex != -1 )
			{
				ljoName = actionName.substring( 0, periodIndex );
			}
		}
		List<String> argInputNames = new ArrayList<String>();
		RequestInputs inputs = webAppAccess.getRequestInputs();
		Iterator<String> inputNames = inputs.getInputNames();
		
		while ( inputNames.hasNext() )
		{
			String inputName = inputNames.next();

			if ( inputName.startsWith("arg") || inputName.startsWith(actionName) )
			{
				argInputNames.add(inputName);
			}
			else if ( !StringUtil.isEmpty(ljoName) && inputName.startsWith(ljoName) ) 
			{
				// preserve action input arguments that start with ljo name.
				argInputNames.add(inputName);
			}
		}
		// The collected input names only bound how many indexes are tried; values are read by
		// their exact generated names below.
		int argInputNamesCount = argInputNames.size(); 
		List<String> retVal = new ArrayList<String>(argInputNamesCount);
		
		// Numbering starts at 1 and stops at the first index with no matching input, so arg1 and
		// arg3 without arg2 yield only arg1's value. Per index, actionName_ArgN wins over argN,
		// which wins over ljoName_ArgN.
		for ( int index = 1; index <= argInputNamesCount; index++ )
		{
			String argumentName = actionName + "_Arg" + index;
			if ( argInputNames.contains(argumentName) )
			{
				retVal.add( inputs.getInputValue(argumentName) );
			}
			else
			{
				argumentName = "arg" + index;
				if ( argInputNames.contains(argumentName) )
				{
					retVal.add( inputs.getInputValue(argumentName) );
				}
				else
				{
					// support LJO arguments
					if ( StringUtil.isEmpty(ljoName) )
					{
						break;
					}
					argumentName = ljoName + "_Arg" + index;
					if ( argInputNames.contains(argumentName) )
					{
						retVal.add( inputs.getInputValue(argumentName) );
					}
					else
					{
						break;
					}
				}
			}
		}
		return retVal;
	}
	
	private Object createActionArgument( Class<?> type, String value )
	{
		Object retVal = value;
		
		// String and Object targets, and null values, keep the raw value. Any conversion that
		// throws also leaves the string, so "abc" for an int parameter arrives as "abc".
		if ( (value != null) && (type != String.class) && (type != Object.class) )
		{
			try
			{
				if ( type == IXml.class )
				{
					retVal = XmlUtil.parseXml( value );
				}
				else
				{
					if ( (type == Integer.class) || (type == Integer.TYPE) )
					{
						retVal = new Integer( value );
					}
					else if ( (type == Boolean.class) || (type == Boolean.TYPE) )
					{
						retVal = new Boolean( value );
					}
					else if ( (type == Long.class) || (type == Long.TYPE) )
					{
						retVal = new Long( value );
					}
					else if ( (type == Short.class) || (type == Short.TYPE) )
					{
						retVal = new Short( value );
					}
					else if ( (type == Float.class) || (type == Float.TYPE) )
					{
						retVal = new Float( value );
					}
					else if ( (type == Double.class) || (type == Double.TYPE) )
					{
						retVal = new Double( value );
					}
					else if ( (type == Byte.class) || (type == Byte.TYPE) )
					{
						retVal = new Byte( value );
					}
					else if ( (type == Character.class) || (type == Character.TYPE) )
					{
						// Only the first character is kept; an empty value throws here and falls
						// back to the empty string.
						retVal = new Character( value.charAt(0) );
					}
				}
			}
			catch( Exception ex )
			{
				// Don't do anything. If you cannot convert, just use String.
			}
		}
		return retVal;
	}
	
	/**
	 * Return JSON for any variables that may have changed. The variables are reported through the onVariableChange method.
	 */
	public String getAggregatorPageVariablesAsJSON( WebAppAccess webAppAccess )
	{
		// The flag lives on the WebApp, so only the first call flags the variables queued so far
		// as initial-load variables; later calls skip this block.
		if ( webAppAccess.getWebApp().getProperty(CLIENT_AGGREGATOR_PAGE_RENDERED) == null )
		{
			webAppAccess.getWebApp().putProperty( CLIENT_AGGREGATOR_PAGE_RENDERED, Boolean.TRUE);
			
			// variables changed before the page is first rendered are flagged as "initial load" variables
			for ( String name: changedVariableNames )
			{
				Variable variable = webAppAccess.getVariables().getVariable( name );
				
				if ( variable != null )
				{
					variable.putProperty( "com.valvatia.client.InitialLoadVariable", true );
				}
			}
		}
		return getChangedVariablesAsJSON( webAppAccess, true );
	}
	
	/**
	 * Return JSON for any variables that may have changed. The variables are reported through the onVariableChange method.
	 */
	public String getChangedVariablesAsJSON( WebAppAccess webAppAccess, boolean includeInitailLoadVariables )
	{
		StringBuffer json = new StringBuffer( 512 );
		json.append('{');
		String sep = "\n    ";
		
		if ( includeInitailLoadVariables )
		{
			// Re-queues every flagged initial-load variable, so aggregator responses always resend
			// them along with newer changes.
			addInitialLoadVariables( webAppAccess.getWebApp() );
		}
		for ( int index = 0; index < changedVariableNames.size(); index++ )
		{
			String name = changedVariableNames.get( index );
			
			Variable v = webAppAccess.getVariables().getVariable( name );
			if ( v == null )
			{
				// the variable no longer exists
				continue;
			}

			Object value = v.getValue();
			String varJson = "";
			
			// Null values still produce an entry: an empty string for String variables and an
			// empty object for all other types.
			if ( value == null )
			{
				// OK, at this point we serialize them as just strings and objects
				if ( "String".equals(v.getType()) )
				{
					varJson = "\"\"";
				}
				else
				{
					varJson = "{}";
				}
			}
			else
			{
				if ( value instanceof IXml )
				{
					if(value instanceof DataRetriever) {
						value = getDataRetrieverValue(value, webAppAccess, v);
					}
					
					try {
						varJson = JSONUtil.xml2JSON( (IXml)value, new ClientIXmlWalker(), false );
					} catch(Exception e) {
						// this variable cannot be mapped to JSON
						String key = "ClientActionDispatcher.JsonConversionError";
						String message = StringUtil.printf( Messages.getString( key ), name ); 
						LogEvent.writeLogEntry( Severity.ERROR, Component.SERVER, message );
						// A variable that cannot be converted is logged and left out of the
						// response rather than failing the whole response.
						continue;
					}
				}
				else
				{
					varJson = '"' + JSONUtil.escapeJSON( String.valueOf(value) ) + '"';
				}
			}
			
			json.append(sep).append('"').append(name).append('"').append(':').append( varJson );
			sep = ",\n    ";
		}
		// Clearing here means each change is reported once; a second call returns only variables
		// changed after this one.
		changedVariableNames.clear();
		json.append('}');
		return json.toString();
	}
	
	class ClientIXmlWalker extends IXmlWalker {
		@Override
		protected boolean canAddAttribute(String namespaceURI, String localName,
				String qualifiedName, String type, String value) {
			
			boolean retVal = true;
			
			// remove xsi:nil from output
			if ( StringUtil.equals(localName, "nil") )
			{
				if ( StringUtil.equals(namespaceURI, "http://www.w3.org/2001/XMLSchema-instance") )
				{
					retVal = false;
				}
				else if ( StringUtil.isEmpty(namespaceURI) &&  StringUtil.equals(qualifiedName, "xsi:nil") )
				{
					retVal = false;
				}
			}
			
			// All other attributes follow the base walker's rules.
			if ( retVal ) retVal = super.canAddAttribute(namespaceURI, localName, qualifiedName, type, value);
			
			return retVal;
		}
	}
	
	private Object getDataRetrieverValue(Object value, WebAppAccess webAppAccess, Variable variable) {
		//Ensure we respect paging offset
		Object retval = value;
		
		String pgVarProp = (String)variable.getProperty( "valvatia.IsPagingDataVariable" );
		
		if(pgVarProp==null) {
			//This would happen when a paging source variable is selected
			pgVarProp = (String)variable.getProperty( PAGING_SOURCE_ASSISTANT_NAME );			
		}

		if (!StringUtil.isEmpty( pgVarProp ) ) {
			// For the property value "Orders" the row offset is read from the CurrentRow child of
			// "OrdersClientPagingMetadata"; without a CurrentRow the value is returned unchanged.
			String metadataVar = pgVarProp+PAGING_METADATA_SUFFIX;
			String currentRow = webAppAccess.getVariables().getXmlChildText(metadataVar, "CurrentRow");
			if(retval!=null && !StringUtil.isEmpty( currentRow )) {
				Integer startRow = Integer.parseInt(currentRow);
				if(retval instanceof com.valvatia.builders.webapp.methods.DataRetriever) {
					retval = ((com.valvatia.builders.webapp.methods.DataRetriever)retval).getData(startRow);
				}
			}
		}
		return retval;
		
	}
		
	/**
	 * Invoked to push a new url mapper onto the stack.
	 * @param webAppAccess
	 */
	public void pushMapper(WebAppAccess webAppAccess)
	{
		// The current mapper is saved on a stack, so a nested push keeps the outer saved mapper
		// and each pop restores the mapper of its own push.
		HttpServletRequest req = webAppAccess.getHttpServletRequest();
		previousMappers.push(URLMappingUtils.getURLMapper(req));
		DispatcherURLMapper mapper = new DispatcherURLMapper(webAppAccess.getDefaultURLMapper());
		mapper.setRequest(req);
		req.setAttribute("valvatia.URLMapper", mapper);
	}
	/**
	 * Invoked to pop the current url mapper off the stack.
	 * @param webAppAccess
	 */
	public void popMapper(WebAppAccess webAppAccess)
	{
		if (!previousMappers.isEmpty()) {
			HttpServletRequest req = webAppAccess.getHttpServletRequest();
			// Restores the mapper saved by the matching pushMapper; a pop without a push does
			// nothing.
			req.setAttribute("valvatia.URLMapper", previousMappers.pop());
		}
	}
	
	
	/**
	 * Invoked when a variable changes. Remember them.
	 * 
	 * @param webAppAccess
	 * @param name
	 * @param value
	 */
	public void onVariableChange( WebAppAccess webAppAccess, String name, Object value )
	{
		addChangedVariable(webAppAccess.getWebApp(), name);
	}
	
	/**
	 * Invoked when a variable changes. Remember them.
	 * 
	 * @param webAppAccess
	 * @param name
	 */
	public void addChangedVariable( WebAppAccess webAppAccess, String name )
	{
		addChangedVariable(webAppAccess.getWebApp(), name);
	}

	private void addChangedVariable(WebApp webApp, String name) {
		// The name is added before recursing, so the duplicate check also ends the recursion
		// between related paging variables.
		if ( !StringUtil.isEmpty(name) && !changedVariableNames.contains(name) )
		{
			Variable variable = webApp.getVariable(name);

			if ( variable != null )

			{   
				changedVariableNames.add( name );			
				String assistantName = (String)variable.getProperty( PAGING_SOURCE_ASSISTANT_NAME );
				
				if(!StringUtil.isEmpty(assistantName)) {
					// A paging source named by assistant "Orders" also queues "OrdersData" and
					// "OrdersClientPagingMetadata", keeping page data and metadata in step on the
					// client.
					addChangedVariable(webApp,assistantName+PAGING_DATA_SUFFIX);
					addChangedVariable(webApp,assistantName+PAGING_METADATA_SUFFIX);
				}
			}
		}
	}

	protected void addInitialLoadVariables(WebApp webApp)
	{
		// queue all variables flagged as "initial load" variables
		for ( Iterator<Variable> variables = webApp.getVariables(); variables.hasNext(); )
		{
			Variable variable = variables.next();

			if ( variable.getProperty("com.valvatia.client.InitialLoadVariable") != null )
			{
				String dataVarName = variable.getName();
				addChangedVariable(webApp, dataVarName);
			}
		}
	}
	
	protected String getErrorMessages(WebAppAccess webAppAccess) {
		StringBuffer json = new StringBuffer();
		
        for ( Iterator<Variable> variables = webAppAccess.getWebApp().getVariables();
              variables.hasNext(); ) {
        		Variable var = variables.next();
        		String className = var.getObjectClassName();
            if ( className != null &&
                className.equals("com.valvatia.builderutilities.PageAutomationMessages") ){
            		// Only variables whose declared class is PageAutomationMessages and that hold
            		// messages produce an entry, keyed by variable name, with one member per
            		// message field.
            		PageAutomationMessages msgs = (PageAutomationMessages)webAppAccess.getVariables().getObject(var.getName());
            		if ( msgs != null && msgs.hasMessages() ) {
                		if (json.length() > 0) {
                			json.append(", ");
                		}
                		json.append('"').append(var.getName()).append('"');
                		json.append(": {");
            			for (Iterator<String> fields = msgs.getMessageFields(); fields.hasNext(); ) {
            				String fieldName = fields.next();
            				String message = msgs.getMessage(fieldName);
                    		json.append('"').append(fieldName).append('"');
                    		json.append(": \"");
                    		json.append(JSONUtil.escapeJSON(message));
                    		json.append('"');
            				if (fields.hasNext()) {
            					json.append(",");
            				}
            			}
                    	json.append("}");                    				
            		}
            }
        }
        
        return json.toString();
	}
	
	public void remotePageOnLoad( WebAppAccess webAppAccess )
	{
		HttpServletRequest request = webAppAccess.getHttpServletRequest();
        // These attributes tell later rendering that the page is already inside HTML, HEAD and
        // BODY.
        request.setAttribute( "valvatia.page.in_HTML", "true" );
        request.setAttribute( "valvatia.page.in_HEAD", "true" );
        request.setAttribute( "valvatia.page.in_BODY", "true" );
	}
	
	public static class DispatcherURLMapper implements URLMapper, URLExtendedItems {
		
		protected URLMapper master;
		protected Map<String, String> items = new HashMap<String, String>();
		
		public DispatcherURLMapper(URLMapper master) {
			this.master = master;
		}

		public String getURL(String modelName, String actionName,
				String profileName, String httpChoice) {
			String quoteString = "\"";
			// A client reference is a script expression, so it is unwrapped and written without
			// quotes; a plain action name is written as a quoted string.
			if ( actionName.contains("[@") ) {
				actionName = ClientReferenceGenerator.removeClientReferenceWrapper(actionName);
				quoteString = "";
			}
			
			String url = StringUtil.strcat(
		              "this.getServerActionURL({",
		              ACTION_INPUT_NAME, ": ", quoteString, SimplePathEncoder.encode(getTargetActionName(actionName)), quoteString
		    );

	        // An InnerAction item both replaces the target action name and adds the render-outer
	        // flag to the generated call.
	        if (!StringUtil.isEmpty(items.get("InnerAction"))) {
	        	//Set render outer parameter using action end parameter list
	            url = StringUtil.strcat(
	            	url, ", ",
	                RENDER_OUTER_PAGE_INPUT_NAME, ": \"true\""
	            );
	        }

			//The items only apply to the URL just generated
			if(items!=null) items.clear();
			
			url = StringUtil.strcat(url, "})");
			
			return ClientReferenceGenerator.wrapOutputReference( url );
		}

		public String getURL(String modelName, String actionName) {
			return getURL(modelName, actionName, null, null);
		}

		/**
		 * The parameter is inserted before the last closing brace so it lands inside the object
		 * literal. For example, name p and value 1 turn "({_wef_action: \"x\"})" into
		 * "({_wef_action: \"x\", p: \"1\"})". URLs with no brace go to the master mapper.
		 */
		public String addQueryParameter(String url, String name, String value) {
			int lastCurly = url.lastIndexOf('}');
			if (lastCurly < 0) {
				return master.addQueryParameter(url, name, value);
			}
			String head = url.substring(0, lastCurly);
			String tail = url.substring(lastCurly);
			return head + ", " + name + ": \"" + value + "\"" + tail;
		}
		
		/**
		 * Gets the name of the targeted action
		 *
		 * If an "InnerAction" item is set, it is used in place of the given action name.
		 *
		 * @param actionName the name of the action being targeted by this mapper
		 * @return the targeted action name to use
		 */
		protected String getTargetActionName(String actionName) {
			if(items!=null && items.get("InnerAction")!=null)
				return items.get("InnerAction");
			else
				return actionName;
		}

		public void setRequest(HttpServletRequest req) {
			master.setRequest(req);
		}
		public String getStaticContentURL(String contentPath, String httpChoice) {
			return master.getStaticContentURL(contentPath, httpChoice);
		}
		public WebAppModelURL parseURLRequest(HttpServletRequest req) {
			return master.parseURLRequest(req);
		}

		public boolean getKeepCurrentPage() {
			return master.getKeepCurrentPage();
		}
		public void setKeepCurrentPage(boolean keepCurrentPage) {
			master.setKeepCurrentPage(keepCurrentPage);
		}
		public URLMapper newInstance() {
			return new DispatcherURLMapper(master);
		}

		/**
		 * Items are merged into the existing map, not replaced; getURL clears them after each
		 * generated URL.
		 */
		public void setItems(Map items) {
			this.items.putAll(items);
		}

		public Map getItems() {
			return items;
		}
	}
}

package com.valvatia.builders.webapp.clientside;

import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.PagingAssistant;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Builder that generates client side JavaScript to show or hide page fields
 * depending on the values of other fields.
 */
public class ClientsideVisibilitySetter implements WebAppBuilder
{
	public interface Constants  extends com.valvatia.builders.webapp.clientside.api.ClientsideVisibilitySetter.BuilderStaticValues
	{
		public static final String ISEMPTY = "isEmpty";
		public static final String ISNOTEMPTY = "isNotEmpty";
		public static final String EQUALS = "equals";
		public static final String NOTEQUALS = "notEquals";
		public static final String ISIN = "isIn";
		public static final String REGEX ="regEx";
		public static final String INITIALSTATE="InitialState";
		public static final String INFO="Info";
	}
    private static final String ON_CHANGE = "onChange";
    private static final String ID_ATTR = "id";
    private static final String UNDERSCORE = "_";
    private static final String UNDERSCORE_HEADER = UNDERSCORE + "Header";
    private static final String UNDERSCORE_SUMMARY = UNDERSCORE + "Summary";


	protected GenContext genContext;
	protected WebApp webApp;
	protected BuilderCall builderCall;
	protected BuilderInputs builderInputs;

	protected String name;
	protected String pageName;
	protected com.valvatia.util.IXml affectedFields;
	
	public final static String COMPARE_FOR = "CompareFor"; //$NON-NLS-1$
	public final static String VALUE_FOR = "ValueFor"; //$NON-NLS-1$
	public final static String INFO_FOR = "InfoFor"; //$NON-NLS-1$

	/**
	 * MessageFormat template: {0} is the builder name, {1} the per-field methods, {2} the
	 * initialize function. The quoted '{' yields a literal brace. The typeof guard defines the
	 * object only once per page. forceUpdate(20) reruns initialize every 250 ms, 20 times, about 5
	 * seconds in all.
	 */
	private final static String CORE_FUNCTION =
		"\r\n" + //$NON-NLS-1$
		"if (typeof {0}_Visibility  == \"undefined\")\r\n" + //$NON-NLS-1$
		"'{'\r\n" + //$NON-NLS-1$
		"  {0}_Visibility='{'\r\n" + //$NON-NLS-1$
		"    setVisInternal: function(id, show)'{'\r\n" + //$NON-NLS-1$
		"      var e = document.getElementById(\"_\" + id); \r\n" + //$NON-NLS-1$
		"      if (!e) return false; \r\n" + //$NON-NLS-1$
		"      if (show) '{' \r\n" + //$NON-NLS-1$
		"        if (!e.saveDisp) '{' \r\n" + //$NON-NLS-1$
		"          var disp = e.style.display; \r\n" + //$NON-NLS-1$
		"          if (!disp) \r\n" + //$NON-NLS-1$
		"            e.saveDisp = \"\"; \r\n" + //$NON-NLS-1$
		"          else if (disp != \"none\") \r\n" + //$NON-NLS-1$
		"            e.saveDisp = disp; \r\n" + //$NON-NLS-1$
		"        } \r\n" + //$NON-NLS-1$
		"        if (e.saveDisp) '{' \r\n" + //$NON-NLS-1$
		"          e.style.display=e.saveDisp; \r\n" + //$NON-NLS-1$
		"        } \r\n" + //$NON-NLS-1$
		"        else '{' \r\n" + //$NON-NLS-1$
		"          e.style.display=\"\"; \r\n" + //$NON-NLS-1$
		"        } \r\n" + //$NON-NLS-1$
		"      }   else    '{' \r\n" + //$NON-NLS-1$
		"        if (!e.saveDisp) '{' \r\n" + //$NON-NLS-1$
		"          var disp = e.style.display; \r\n" + //$NON-NLS-1$
		"          if (!disp) \r\n" + //$NON-NLS-1$
		"            e.saveDisp = \"\"; \r\n" + //$NON-NLS-1$
		"          else if (disp != \"none\") \r\n" + //$NON-NLS-1$
		"            e.saveDisp = disp; \r\n" + //$NON-NLS-1$
		"        } \r\n" + //$NON-NLS-1$
		"        e.style.display = \"none\"; \r\n" + //$NON-NLS-1$
		"      } \r\n" + //$NON-NLS-1$
		"      return true; \r\n" + //$NON-NLS-1$
		"    }, \r\n" + //$NON-NLS-1$
		"    setVis: function(id, show) \r\n" + //$NON-NLS-1$
		"    '{' \r\n" + //$NON-NLS-1$
		"      if ({0}_Visibility.setVisInternal(id, show)) return; \r\n" + //$NON-NLS-1$
		"      {0}_Visibility.setVisInternal(id + \"_Header\", show); \r\n" + //$NON-NLS-1$
		"      {0}_Visibility.setVisInternal(id + \"_Summary\", show); \r\n" + //$NON-NLS-1$
		"      var x = 1; \r\n" + //$NON-NLS-1$
		"      while ({0}_Visibility.setVisInternal(id + \"_\" + x, show)) \r\n" + //$NON-NLS-1$
		"        x++; \r\n" + //$NON-NLS-1$
		"    }, \r\n" + //$NON-NLS-1$
		"    findForm: function(id) '{' \r\n" + //$NON-NLS-1$
		"      var e = document.getElementById(id); \r\n" + //$NON-NLS-1$
		"      while (e) '{' \r\n" + //$NON-NLS-1$
		"        if (e.tagName.toLowerCase() == \"form\") return e;  \r\n" + //$NON-NLS-1$
		"        if (e.form) return e.form;  \r\n" + //$NON-NLS-1$
		"        e = e.parentNode; \r\n" + //$NON-NLS-1$
		"      } \r\n" + //$NON-NLS-1$
		"      return document.forms[0]; \r\n" + //$NON-NLS-1$
		"    } ,\r\n" + //$NON-NLS-1$
		"    getRadioValue:  function(id, rName) '{' \r\n" + //$NON-NLS-1$
		"      var f =  {0}_Visibility.findForm(id); \r\n" + //$NON-NLS-1$
		"      if (f) '{' \r\n" + //$NON-NLS-1$
		"        for (var i=0; i < f[rName].length; i++) '{' \r\n" + //$NON-NLS-1$
		"          if (f[rName][i].checked) \r\n" + //$NON-NLS-1$
		"            return f[rName][i].value; \r\n" + //$NON-NLS-1$
		"        } \r\n" + //$NON-NLS-1$
		"      } \r\n" + //$NON-NLS-1$
		"      return \"\"; \r\n" + //$NON-NLS-1$
		"    }, \r\n" + //$NON-NLS-1$
		"    addListener:  function (element, event, listener, bubble) '{' \r\n" + //$NON-NLS-1$
		"      if(element.addEventListener) '{'\r\n" + //$NON-NLS-1$
		"        if(typeof(bubble) == \"undefined\") bubble = false; \r\n" + //$NON-NLS-1$
		"        element.addEventListener(event, listener, bubble); \r\n" + //$NON-NLS-1$
		"      } else if(element.attachEvent) '{' \r\n" + //$NON-NLS-1$
		"        element.attachEvent(\"on\" + event, listener); \r\n" + //$NON-NLS-1$
		"      } \r\n" + //$NON-NLS-1$
		"    }, \r\n" + //$NON-NLS-1$
		"    forceUpdate: function(count)'{'\r\n" + //$NON-NLS-1$
		"      if (count--)'{'\r\n" + //$NON-NLS-1$
		"        {0}_Visibility.initialize();\r\n" + //$NON-NLS-1$
		"        setTimeout(\"{0}_Visibility.forceUpdate(\" + count + \");\", 250);\r\n" + //$NON-NLS-1$
		"      }\r\n" + //$NON-NLS-1$
		"    },\r\n" + //$NON-NLS-1$
		"{1}\r\n" + //$NON-NLS-1$
		"{2}\r\n" + //$NON-NLS-1$
		"  } ;\r\n" + //$NON-NLS-1$
		"  {0}_Visibility.addListener(this, \"load\",  {0}_Visibility.initialize ); \r\n" + //$NON-NLS-1$
		"  {0}_Visibility.addListener(document, \"load\",  {0}_Visibility.initialize ); \r\n" + //$NON-NLS-1$
		"}\r\n" + //$NON-NLS-1$
		"setTimeout( \"{0}_Visibility.forceUpdate(20);\", 250); \r\n" //$NON-NLS-1$
		;

	/**
	 * Example: name "Vis", field "City" gives City_setVis:
	 * function(show){Vis_Visibility.setVis("City", show);},
	 */
	private final static String PER_METHOD =
		"  {1}_setVis: function(show) '{'{0}_Visibility.setVis(\"{1}\", show);},\r\n" //$NON-NLS-1$
		;

	/**
	 * ''{3}'' emits a single-quoted id for findForm. {2}, the dependency field name, is read as a
	 * form member. {4} is the operator and {5} the value literal or null.
	 */
	private final static String TEST_METHOD_TEXT =
		"  update_{1}: function()  '{'{0}_Visibility.setVis(\"{1}\", ({0}_Visibility.findForm(''{3}'').{2}.value {4} {5}));},\r\n" //$NON-NLS-1$
		;

	private final static String TEST_METHOD_RADIO =
		"  update_{1}: function() '{'{0}_Visibility.setVis(\"{1}\", ({0}_Visibility.getRadioValue(''{3}'', ''{2}'') {4} {5}));},\r\n" //$NON-NLS-1$
		;

	/**
	 * Has no line break because it is put into an event attribute or an event script. CALL_FUNC_NL
	 * goes into the initialize body.
	 */
	private final static String CALL_FUNC =
		"{0}_Visibility.update_{1}();" //$NON-NLS-1$
		;

	private final static String CALL_FUNC_NL =
		"{0}_Visibility.update_{1}();\r\n" //$NON-NLS-1$
		;

	private final static String INIT_FUNC_START =
		"  initialize: function() '{'\r\n" //$NON-NLS-1$
		;

	private final static String INIT_FUNC_FINISH =
		"}\r\n" //$NON-NLS-1$
		;


	/***************************************************************************
	 * Call method from builder framework to execute the builder.
	 */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
    	// Construction only stores the inputs and defers this same call to PostConstruction; every
    	// other phase, including that deferred one, generates the page script.
    	if(genContext.getGenerationPhase().equals("Construction"))
    	{
    		this.genContext = genContext;
    		this.webApp = webApp;
    		this.builderCall = builderCall;
    		this.builderInputs = builderInputs;
    		
    		if(gatherBuilderInputs())
    		{
    			genContext.deferBuilderCall("PostConstruction", builderCall);
    		}
    	}
    	else
    	{
       		postConstruction();
    	}
    }

    /**
     * Collect the builder inputs during generation.
     * 
     * @return True if the inputs are valid, false otherwise.
     */
    private boolean gatherBuilderInputs()
    {
    	// Nothing sets this to false, so the deferred call is always scheduled.
    	boolean areInputsGood = true;

    	name = builderInputs.getString("Name", null);
    	pageName = builderInputs.getString("PageName", null);
    	affectedFields = builderInputs.getXml("AffectedFields", null);
    	
    	return areInputsGood;
    }

    /**
     * Runs in the post construction phase and uses the gathered inputs to mark up the page HTML
     * and to construct the matching JS.
     * <p>
     * The entry in the AffectedField IXML has the form:
     * 
     * <AffectedFields>
     * 		<Field>
     * 			<Name>Field Name</Name>
     * 			<DependsOn>Other Field</DependsOn>
     *			<CompareForOther Field>Compare Function</CompareForOther Field>
     *			<ValueForOther Field>Value</ValueForOther Field>
     *			<InitialState>true|false</InitialState>
     *
     * CompareFor and ValueFor define the function to apply to the DependsOn field to choose visible or invisible.
     * If Other Field is [Manual Control] then InitialState decides if and how the field will be shown.
     * 
     */
    private void postConstruction()
    {
    	Page page = webApp.getPage(pageName);
    	if(page == null)
    	{
			String msg = MessageFormat.format(Messages.getString("ClientsideVisibilitySetter_39"), pageName);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			return ;
    	}

    	AutomationHelper helper = new AutomationHelper(webApp);
    	
    	// event scripts accumulated per dependency field
    	Map<String, String> eventScripts = null;
    	StringBuffer buffer = new StringBuffer();
    	
    	// INIT_FUNC_START has no placeholder, so the name argument is ignored. Initialize is
    	// emitted after every per-field method, so it is the last object member and takes no
    	// trailing comma.
    	StringBuffer initBuffer = new StringBuffer(MessageFormat.format(INIT_FUNC_START, name));
    	
    	// Lookup prefix, e.g. "[Page1]", followed by the field name.
    	String fieldFinderBase = StringUtil.strcat("[",pageName , "]");
    	
    	for (IXml node = affectedFields.getFirstChildElement(); node != null; node = node.getNextSiblingElement())
    	{
    		String fieldName = node.getText("Name"); //$NON-NLS-1$
    		if (fieldName == null || fieldName.length()==0)
    			continue;
    		
    		String t = MessageFormat.format(PER_METHOD, name, fieldName );
    		buffer.append(t);
    		
    		// the field's own ids are set below whether or not a dependency is handled here
    		dependency:
    		{
    			String depField = node.getText("DependsOn"); //$NON-NLS-1$
    			
    			if (depField == null || depField.length() == 0)
    				break dependency;

    			if ("[Manual Control]".equalsIgnoreCase(depField))
    			{
    				String initialState = node.getText(Constants.INITIALSTATE);
    				if ((initialState != null) &&  (initialState.length() != 0))
    				{
    					// InitialState is inserted raw as the JavaScript argument, so it must be a
    					// script expression such as true or false.
    					initBuffer.append(name+"_Visibility."+fieldName+"_setVis("+initialState+");\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
    				}
    				break dependency;
    			}
    			
    			// Update the appropriate field
    			
    			Element depElem = helper.findElement(fieldFinderBase+depField);
    			if (depElem == null)
    				break dependency;
    			IXml depNode = depElem.getNode();
    			if (depNode == null)
    				break dependency;

    			String depId = depNode.getAttribute(ID_ATTR);
    			if (depId == null || depId.length() == 0)
    			{
    				// Example: "State" becomes "State_Field". It is written back to the node so
    				// findForm can start from it.
    				depId = depField +  "_Field"; //$NON-NLS-1$
    				depNode.setAttribute(ID_ATTR, depId);
    			}

    			String comp = node.getText(COMPARE_FOR+depField);
    			String val = node.getText(VALUE_FOR+depField);

    			// map comparators into Javascript
    			
    			if (comp == null)
    				comp = Constants.ISNOTEMPTY;
    			else
    				comp = comp.intern();
    			
    			// Any other comparator text is passed through unchanged as the JavaScript
    			// operator.
    			if ( comp == Constants.EQUALS )
    				comp = "=="; //$NON-NLS-1$
    			else if (comp == Constants.NOTEQUALS)
    				comp = "!="; //$NON-NLS-1$
    			else if (comp == Constants.ISEMPTY)
    			{
    				comp = "=="; //$NON-NLS-1$
    				// Dropping the value turns the test into a comparison against '' (see
    				// below).
    				val = null;
    			}
    			else if (comp == Constants.ISNOTEMPTY)
    			{
    				comp = "!="; //$NON-NLS-1$
    				val = null;
    			}
    			
    			// interned so depType == "base_CheckBox" matches the literal.
    			String depType = depElem.getType().intern();
    			
    			
    			String pattern = TEST_METHOD_TEXT;
    			
    			if (depType.startsWith("base_RadioGroup")) //$NON-NLS-1$
    			{
    				pattern = TEST_METHOD_RADIO;
    			}

    			// The dependency element is cast to Leaf. Control type 2 is handled like a radio
    			// group.
    			int controlType = ((Leaf)depElem).getInternalControlType();
    			if (controlType == 2)
    			{
    				pattern = TEST_METHOD_RADIO;
    			}

    			// An empty value compiles to '', the value of an empty field or of a radio group
    			// with none checked; otherwise it is quoted, e.g. 'NY'.
    			if (val == null || val.length() == 0)
    				val = "''"; //$NON-NLS-1$
    			else
    				val = StringUtil.strcat("'", val , "'");
    			
    			String testmethod = MessageFormat.format(pattern, name, fieldName, depField, depId, comp, val);
    			buffer.append( testmethod );
    			
    			String callit = MessageFormat.format(CALL_FUNC, name, fieldName );
    			
    			// These controls get their handler through an HTMLEventAction. The map builds up
    			// every update call for the same dependency field, so each later action carries
    			// all calls made so far. Checkboxes use onchange, radio groups onclick.
    			if (controlType == 2 || depType.startsWith("base_RadioGroup") || depType == "base_CheckBox")
    			{
    				String eventName = (depType == "base_CheckBox")?"onchange":"onclick";
    				if (eventScripts == null)
    					eventScripts = new HashMap<String,String>();
    				
    				String script = eventScripts.get(depField); 
    				script = (script == null)?callit:script+callit;
    				eventScripts.put(depField, script);
    				
    				HTMLEventAction action = new HTMLEventAction(builderCall, genContext);
    				PageLocation pl = PageLocationConstructor.createPageLocation(webApp, pageName);
    				pl = PageLocationConstructor.addSearch(pl, "NameSearch", depField); //$NON-NLS-1$
    				action.setPageLocation(pl);
    				action.setActionType("script");
    				action.setIsModelAction(false);
    				action.setEventName(eventName);
    				action.setScript(script);
    				action.invokeBuilder();
    			}
    			else
    			{
    				// Add in an onchange
    				String onchange = depNode.getAttribute(ON_CHANGE);
    				// Any existing onChange handler is kept and runs after the visibility update.
    				if (onchange != null)
    					callit+=onchange;
    				depNode.setAttribute(ON_CHANGE, callit);
    			}
    			callit = MessageFormat.format(CALL_FUNC_NL, name, fieldName );
    			initBuffer.append( callit );
    		}
    		
			// Runs for every named field, with or without a handled dependency, so setVis can find
			// the field by id. A field that is not found on the page is skipped.
			Element element = helper.findElement(StringUtil.strcat(fieldFinderBase, fieldName));
			if (element == null)
				continue;
			Container parent = element.getParent();
			IXml wrappingNode = element.getWrappingNode();
			if(wrappingNode != null)
			{
				// Climb to the nearest repeated container; if there is none, the field is not in a
				// repeated row.
				while(parent != null && !parent.isRepeated())
				{
					parent = parent.getParent();
				}

				String id;
				if(parent == null)
				{
					// "_" + name matches the first lookup in setVisInternal, e.g. "_City".
					id = StringUtil.strcat(UNDERSCORE, fieldName);
					wrappingNode.setAttribute(ID_ATTR, id);
				}
				else
				{
					String pagingAssistantName = parent.getPagingAssistantName();
					String counterVarName = parent.getCounterVarName();
					
					if(pagingAssistantName == null)
					{
						// Per-row ids such as "_City_1", "_City_2" are evaluated at render time.
						// setVis walks x from 1 upward and stops at the first missing id.
						id = StringUtil.strcat(UNDERSCORE, fieldName, "_${Variables/", counterVarName, "}");
						id = webApp.generateIndirectReference(id, "String");
					}
					else
					{
						// With paging, buildID makes the per-row id at render time.
						id = StringUtil.strcat("com.valvatia.builders.webapp.clientside.ClientsideVisibilitySetter.buildID(webAppAccess, \"",
												fieldName, "\",\"", pagingAssistantName, "\",\"", counterVarName, "\")");
					}
					// The id becomes a JSP expression, so each rendered row gets its own value.
					id = "<%=" + id + "%>";
					wrappingNode.setAttribute(ID_ATTR, id);

					Object labelConstruct = element.getProperty("LabelConstruct");
					if(labelConstruct instanceof IXml)
					{
						// Header and summary ids match the "_Header" and "_Summary" fallbacks in
						// setVis, which are tried when "_" + name is absent.
						id = StringUtil.strcat(UNDERSCORE, fieldName, UNDERSCORE_HEADER);
						((IXml)labelConstruct).setAttribute(ID_ATTR, id);
					}
					
					Object summaryConstruct = element.getProperty("SummaryConstruct");
					if(summaryConstruct instanceof IXml)
					{
						id = StringUtil.strcat(UNDERSCORE, fieldName, UNDERSCORE_SUMMARY);
						((IXml)summaryConstruct).setAttribute(ID_ATTR, id);
					}
				}
			}
   	}
    	
    	// INIT_FUNC_FINISH has no placeholder; it only closes the initialize function.
    	initBuffer.append( MessageFormat.format(INIT_FUNC_FINISH, name) );
    	
    	String script = MessageFormat.format(CORE_FUNCTION, name, buffer.toString(), initBuffer.toString() );
    	
		ClientJavaScript jsb = new ClientJavaScript(builderCall, genContext);
		jsb.setPageLocationType("Implicit");
		jsb.setScriptSourceType("Explicit");
		jsb.setPageName(pageName);
		jsb.setScript(script);
		
		jsb.invokeBuilder();
    }
    
    /**
     * Called from the generated JSP expression. Subtracts the paging assistant's current row from
     * the counter. Example: field "Price", counter 23, row 20 gives "_Price_3".
     */
    public static String buildID(WebAppAccess webAppAccess, String fieldName, String pagingAssistantName, String counterVarName)
    {
    	StringBuffer result = new StringBuffer("_");
    	
    	result.append(fieldName);
    	result.append("_");
    	Variables variables = webAppAccess.getVariables();
    	int counter = variables.getInt(counterVarName);
    	PagingAssistant asst = (PagingAssistant)variables.getObject(pagingAssistantName);
    	int row = asst.getCurrentRow();
    	counter -= row;
    	result.append(counter);
    	return result.toString();
    }
}

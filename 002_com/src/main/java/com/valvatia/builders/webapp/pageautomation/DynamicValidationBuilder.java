/*
 * Adds client-side dynamic validation to page elements by generating builder calls that make an
 * element's trigger event submit the form and refresh that element's validation error area. In
 * individual mode, each element that has both a node and a validation-error node gets its own
 * form-submit event action, which refreshes only its own error location. In whole-form mode,
 * processElement gathers every such error location and points each element's trigger at one shared
 * submitter. locateAndProcessElements then puts a hidden input at the top of the enclosing form,
 * gives it the submitter action and an id, and adds a script that clicks it after window load.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.api.HiddenInput;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationList;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.List;

public class DynamicValidationBuilder extends PageAutomationBuilderBase implements WebAppBuilder
{
	/**
	 * Attribute that holds the form-submit handler when the trigger cannot be bound directly; the
	 * script handler built in buildFormSubmitter reads it back with getAttribute.
	 */
	private static final String WPF_VALIDATE_EVENT = "_wpf_validate";
	private static final String HIDDEN_INPUT_NAME = "_wpf_dyn_validation";
	
	/**
	 * Event attribute name from the TriggerEvent input, default "onblur"; it may hold several
	 * comma-separated events.
	 */
	private String triggerEvent;
	private boolean wholeForm;
	/**
	 * Set only in whole-form mode; it is the base passed to IDGenerator inside the generated JSP
	 * id expressions.
	 */
	private String submitterBaseID;	

	/**
	 * Error locations of every wired element, all refreshed by the single whole-form submitter.
	 */
	private PageLocationList refreshLocations = new PageLocationList();
	/**
	 * Page and node of the first element that has both nodes; the submitter is placed relative to
	 * them.
	 */
	private Page submitterPage = null;
	private IXml firstElement = null;
	/**
	 * Readable name of the first element processed, which may be a container; used as the prefix
	 * of every generated builder call name.
	 */
	private String name = null;
	
	public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs)
	{	
		super.doBuilderCall(genContext, helper, builderCall, builderInputs);						
		triggerEvent = builderInputs.getString("TriggerEvent", "onblur");
		String mode = builderInputs.getString("Mode", "Individual");
		// A null mode or any value other than "Individual" selects whole-form mode, e.g. "Form"
		// gives wholeForm = true.
		wholeForm = mode == null || !mode.equals("Individual");		
		if (wholeForm)
		{
			// Obtained before elements are processed, because processElement embeds
			// getSubmitterID, which needs submitterBaseID.
			submitterBaseID = IDGenerator.getUniqueRegenID(
				helper.getWebApp(), 
				"wpf_dyn_val");
		}					
		// Must come after the fields above are set, since processElement reads wholeForm,
		// triggerEvent and submitterBaseID.
		locateAndProcessElements();
	}	
	
	protected void locateAndProcessElements()
	{
		// Runs before the whole-form step, which depends on firstElement, submitterPage and
		// refreshLocations being set by processElement.
		super.locateAndProcessElements();
		
		if (wholeForm)
		{
			PageLocation submitterLoc = null;
			// Walks up from the first element's node to the nearest enclosing form; if there is
			// none, it stops at the topmost ancestor, whose parent is null.
			for (IXml container = firstElement; container != null; container = container.getParentElement())
			{
				if (container.getName().equalsIgnoreCase("form") || container.getParentElement() == null)
				{
					submitterLoc = PageLocationConstructor.createPageLocation(submitterPage, container);
					submitterLoc = PageLocationConstructor.addInsert(submitterLoc, "InsideTop", HIDDEN_INPUT_NAME);
					break;
				}
			}
			// No element with both a node and an error node was found, so firstElement stayed null
			// and there is nothing to wire.
			if (submitterLoc == null)
			{
				return;
			}
			
			HiddenInput setter = new HiddenInput(builderCall, genContext);
			setter.setPageLocation(submitterLoc);
			setter.setName(HIDDEN_INPUT_NAME);
			setter.invokeBuilder();			
			
			// Bound to onclick so that both the element handlers and the initializer can fire it
			// by calling .onclick().
			buildFormSubmitter(submitterLoc, refreshLocations, "onclick");
			
			AttributeSetter idSetter = new AttributeSetter(builderCall, genContext);
			idSetter.setName(StringUtil.strcat(name, "DynamicValidation"));
			idSetter.setPageLocation(submitterLoc);
			idSetter.setAttributeName("id");
			// Only this call passes true, which emits a getNextID expression; every other
			// reference emits getCurrentID for the same base.
			idSetter.setAttributeValue(getSubmitterID(true));
			idSetter.invokeBuilder();
			
			// The script chains any existing window.onload handler and then clicks the submitter,
			// so the errors are refreshed once on load.
			PageLocation initLoc = PageLocationConstructor.addInsert(submitterLoc, "After", name + "Initializer");
			ClientJavaScript init = new ClientJavaScript(builderCall, genContext);
			init.setPageLocationType("Explicit");
			init.setPageLocation(initLoc);
			init.setScriptSourceType("Explicit");
			String scpt = StringUtil.strcat(
					"(function() { var f = window.onload; window.onload = function() { f && f(); document.getElementById('",
					getSubmitterID(false),
					"').onclick() }})()");
			init.setScript(scpt);
			init.invokeBuilder();
		}
	}
	
	protected void processElement(Element element)
	{
		if (name == null)
		{
			name = element.bestReadableName();
		}
		if (element instanceof Container)
		{
			Container parent = (Container) element;
			List children = parent.getChildren();
			for (Iterator i = children.iterator(); i.hasNext(); )
			{
				processElement((Element) i.next());
			}
			return;
		}
		
		// An element missing either its node or its error node cannot be wired, so it is skipped.
		if (element.getNode() == null || element.getValidateErrorNode() == null)
		{
			return;
		}
		
		PageLocation nodeLoc = PageLocationConstructor.createPageLocation(
			element.getPage(),
			element.getNode());
			
		PageLocation errorLoc = PageLocationConstructor.createPageLocation(
			element.getPage(),
			element.getValidateErrorNode());
			
		if (wholeForm)
		{
			if (firstElement == null || submitterPage == null)
			{
				submitterPage = element.getPage();
				firstElement = element.getNode();
			}
			
			refreshLocations.addPageLocation(errorLoc);
			
			// &quot; is used because the script becomes an HTML attribute value.
			String script = StringUtil.strcat(
				"document.getElementById(&quot;", getSubmitterID(false),
				"&quot;).onclick()");
				
			// E.g. with trigger "onblur" the element gets
			// onblur="document.getElementById(...).onclick()", which routes it through the shared
			// submitter.
			AttributeSetter idSetter = new AttributeSetter(builderCall, genContext);				
			idSetter.setName(StringUtil.strcat(name, "DynamicValidation"));
			idSetter.setPageLocation(nodeLoc);
			idSetter.setAttributeName(triggerEvent);
			idSetter.setAttributeValue(script);
			idSetter.invokeBuilder();			
		}
		else
		{
			// Individual mode: the element submits by itself and refreshes only its own error
			// location.
			buildFormSubmitter(nodeLoc, errorLoc, triggerEvent);
		}
	}
	
	/**
	 * Builds a form action that shows the current page and refreshes errorLoc; in whole-form mode
	 * errorLoc is the whole refreshLocations list.
	 */
	protected void buildFormSubmitter(PageLocation nodeLoc, PageLocation errorLoc, String trigger)
	{
		// Several events or onchange are routed through the _wpf_validate attribute via a script handler
		boolean useIndirectEventHandler = 
			trigger.indexOf(',') > 0 || trigger.indexOf("onchange") >= 0;
			
		HTMLEventAction evt = new HTMLEventAction(builderCall, genContext);				
		evt.setPageLocation(nodeLoc);
		evt.setName(StringUtil.strcat(name, "Submitter"));										
		evt.setActionType("form");
		evt.setEventName(useIndirectEventHandler ? WPF_VALIDATE_EVENT : trigger);			
		evt.setAction("_valvatia_show_current_page");
		evt.setPostActionBehavior("RefreshLocation");
		evt.setRefreshPageLocation(errorLoc);			
		evt.invokeBuilder();
		
		if (useIndirectEventHandler)
		{
			evt = new HTMLEventAction(builderCall, genContext);				
			evt.setPageLocation(nodeLoc);
			evt.setName(StringUtil.strcat(name, "SubmitterScript"));										
			evt.setActionType("script");
			evt.setEventName(trigger);
						
			// The script action, bound to the real trigger events, evaluates the stored
			// _wpf_validate attribute text inside a function wrapper, so the form action runs on
			// each listed event.
			evt.setScript("eval(&quot;(function () { &quot; + this.getAttribute(&quot;" + WPF_VALIDATE_EVENT + "&quot;) + &quot; })()&quot;)");
			
			evt.invokeBuilder();
		}
	}

	/**
	 * Returns a JSP expression, not a literal id; e.g. with base b and create false it yields <%=
	 * IDGenerator.getCurrentID(webAppAccess, "b") %>.
	 */
	protected String getSubmitterID(boolean create)
	{
		String meth = create ? "Next" : "Current";
		return StringUtil.strcat(
			"<%= IDGenerator.get",
			meth,
			"ID(webAppAccess, \"",
			submitterBaseID,
			"\") %>");
	}	
			
	/**
	 * WebApp-phase entry: during Construction it defers this call to PostConstruction, and in any
	 * other phase it does nothing.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp,
							  BuilderCall builderCall, BuilderInputs builderInputs)
	{
		if (genContext.getGenerationPhase().equals("Construction")) {
			genContext.deferBuilderCall("PostConstruction", builderCall);
		} 
		else {
			return;
		}

	}	
}

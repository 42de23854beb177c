/*
 * Generates a section of a page that loads on demand, tracking which sections are loaded by key in
 * a generated Hashtable variable. handleConstruction adds hidden generated methods that read and
 * write per-key loaded flags, enables Dojo on all pages, and for the "event" load rule declares an
 * event whose handler runs a wrapper action. handlePage links the lazy-load support script for
 * other rules. handleControl wraps the target element in a div and adds an optional wait page, a
 * timer or client event trigger, visibility setters keyed on the loaded flag, and an onchange
 * action that runs the wrapper built by buildWrapperAction. The generated method names are fields
 * set in handleConstruction and read by handleControl and buildWrapperAction, so construction has
 * to run first.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.webapp.api.ClientEventHandler;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.TimedAction;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.List;

public class LazyLoadBuilder extends BaseWebAppControlBuilder {
	/**
	 * Theme override key: registered at design time in handleConstruction, and used in
	 * handleControl to look up the wait page URL when UseTheme is set.
	 */
	private static final String WAIT_PAGE_THEME_OVERRIDE = "LazyLoad_WaitPage";
	/**
	 * Input name that carries the section key into the wrapper action; handleControl maps it to
	 * the UniqueKey value, while the event case maps it to the event's key argument.
	 */
	private static final String WPF_LAZY_LOAD_KEY = "wpf_lazy_load_key";

	/**
	 * Names of the builder inputs read by handleControl, handlePage and handleConstruction.
	 */
	public interface Constants {
		String Name = "Name";
		String PageLocation = "PageLocation";
		String Action = "Action";
		String InputMappings = "InputMappings";
		String UniqueKey = "UniqueKey";
		String WaitPage = "WaitPage";
		String LoadRule = "LoadRule";
		String LoadEventName = "LoadEventName";
		String CheckInterval = "CheckInterval";
		String UseTheme = "UseTheme";
	}

	/**
	 * Base names only: handleConstruction prefixes each with the Name input and passes it through
	 * generateUniqueName before use.
	 */
	public static final String IS_LOADED_METHOD = "IsLazyLoadSectionLoaded";
	public static final String SET_LOADED_METHOD = "SetLazyLoadSectionLoaded";
	public static final String CLEAR_LOAD_STATUS_METHOD = "ClearLazyLoadStatus";
	public static final String IS_LOADED_HASHTABLE = "lazyLoadLoadedSections";

	/**
	 * Unique generated names assigned in handleConstruction; they are embedded in JSP expressions,
	 * method bodies and action lists, so they must be set before handleControl or
	 * buildWrapperAction run.
	 */
	private String isLoadedMethod;
	private String setLoadedMethod;
	private String clearLoadMethod;
	private String isLoadedHashtable;
	private String waitPageName;

	protected void handleControl(Page page, IXml el) {
		String name = builderInputs.getString(Constants.Name, null);
		String action = builderInputs.getString(Constants.Action, null);
		IXml inputMappings = builderInputs.getXml(Constants.InputMappings,
				null);
		String uniqueKey = builderInputs.getString(Constants.UniqueKey, null);
		String waitPage = builderInputs.getString(Constants.WaitPage, null);
		String loadRule = builderInputs.getString(Constants.LoadRule, null);
		String loadEventName = builderInputs.getString(
				Constants.LoadEventName, null);
		String checkInterval = builderInputs.getString(Constants.CheckInterval,
				null);
		boolean useTheme = builderInputs.getBoolean(Constants.UseTheme, false);

		// A null Name or UniqueKey becomes "", so names built by concatenation, such as name +
		// "Timer", never contain the text "null".
		if (name == null)
			name = "";
		if (uniqueKey == null)
			uniqueKey = "";

		// get the mappings and add the unique key
		IXml mappings = inputMappings == null ? XmlUtil.create("Mappings"):inputMappings.cloneElement();
		// The key mapping is appended after any user mappings, and buildWrapperAction reads
		// mappings by position. With two user mappings and a three-argument action, the third
		// argument therefore takes its value from the key input.
		IXml keyMapping = mappings.addChildElement("Mapping");
		keyMapping.setText("Name", WPF_LAZY_LOAD_KEY);
		keyMapping.setText("Value", uniqueKey);
		
		// Built now so the onchange action at the end of this method can name it.
		String wrappedAction = buildWrapperAction(action, uniqueKey, mappings);

		// Insert a wrapper <div>
		IXml wrapper = XmlUtil.create("div");
		// The div is placed before el first so that it takes el's position, and el is then added
		// as its child.
		el.getParentElement().insertBefore(wrapper, el);
		wrapper.addChildElement(el);

		// mark the wrapper for lazy loading until the section is loaded
		if(StringUtil.isEmpty(loadRule) || !"event".equals(loadRule)) {
			// Evaluated per request: the class is "wpf_lazy_load" until isLoadedMethod returns
			// true for the key, and empty after that.
			String derivedClass = 
					"<%= ((Boolean)webAppAccess.callMethod(\""+isLoadedMethod+"\"," +
							webApp.generateIndirectReference(uniqueKey, "String") +
							"))" +
							".booleanValue() ? \"\" : \"wpf_lazy_load\" %>";
			wrapper.setAttribute("class", derivedClass);
			
		}
					

		// wrapperLoc covers the whole div and baseLoc only the original element. The wait page
		// goes after the element, and the timer goes inside the bottom of the wrapper.
		PageLocation wrapperLoc = PageLocationConstructor.createPageLocation(
				page, wrapper);
		PageLocation baseLoc = PageLocationConstructor.createPageLocation(page,
				el);

		PageLocation altLoc = PageLocationConstructor.addInsert(baseLoc,
				"After", name + "Alternate");
		PageLocation triggerLoc = PageLocationConstructor.addInsert(wrapperLoc,
				"InsideBottom", name + "Timer");

		// With UseTheme, the themed value replaces the WaitPage input even when the theme supplies
		// nothing.
		if (useTheme)
			waitPage = Theme.getString(webApp, name,
					WAIT_PAGE_THEME_OVERRIDE, null);

		// insert wait page
		if (!StringUtil.isEmpty(waitPage)) {
			// The wait page is imported as a hidden page with JSP code and absolute URLs, then
			// inserted at altLoc beside the content.
			waitPageName = webApp.generateUniqueName(name + "LazyLoadWaitPage");
			ImportedPage pg = new ImportedPage(builderCall, genContext);
			pg.setName(waitPageName);
			pg.setURL(waitPage);
			pg.setUseJSPCode(true);
			pg.setAbsoluteURLs(true);
			pg.invokeBuilder();
			webApp.getPage(waitPageName).setHidden(true);

			InsertedPage ins = new InsertedPage(builderCall, genContext);
			ins.setPageLocation(altLoc);
			ins.setPage(waitPageName);
			ins.invokeBuilder();
		}

		// client script call case
		if (!StringUtil.isEmpty(loadRule) && !loadRule.equals("auto")) {
			ClientEventHandler hdlr = new ClientEventHandler(builderCall, genContext);
			hdlr.setPageLocation(wrapperLoc);
			hdlr.setEvent(loadEventName);
			hdlr.setActionType("Link");
			hdlr.setIsModelAction(true);
			hdlr.setAction(page.getName());
			hdlr.setPostActionBehavior("RefreshLocation");
			hdlr.setRefreshPageLocation(wrapperLoc);
			hdlr.setRenderOuterPage(true);
			hdlr.invokeBuilder();
		}
		// automatic case		
		else {
			// A one-shot timer fires after 1 ms and calls wpf_lazy_load.activate with the check
			// interval; duplicate calls are disallowed.
			TimedAction timer = new TimedAction(builderCall, genContext);
			timer.setPageLocation(triggerLoc);
			timer.setRepeat(false);
			timer.setInterval("1");
			timer.setUnits("Milliseconds");
			timer.setActionType("Script");
			// check the interval
			if(StringUtil.isEmpty(checkInterval) || 
					!checkInterval.matches("^[0-9]+$"))
				checkInterval = "500";
			timer.setScript("wpf_lazy_load.activate("+checkInterval+")");
			timer.getBuilderInputs().setBoolean("AllowDuplicateCalls", false);
			timer.invokeBuilder();
		}

		// visibility setters
		// hide the contents if the section has not been loaded
		VisibilitySetter vis = new VisibilitySetter(builderCall, genContext);
		vis.setPageLocation(baseLoc);
		vis.setFirstValue("${MethodCall/" + isLoadedMethod + "(" + uniqueKey
				+ ")}");
		vis.setSecondValue("false");
		vis.setComparisonType("HideWhenEqual");
		vis.invokeBuilder();

		// hide the wait page & trigger if the section has been loaded
		vis = new VisibilitySetter(builderCall, genContext);
		vis.setFirstValue("${MethodCall/" + isLoadedMethod + "(" + uniqueKey
				+ ")}");
		vis.setSecondValue("true");
		vis.setComparisonType("HideWhenEqual");
		if (!StringUtil.isEmpty(waitPage)) {
			vis.setPageLocation(altLoc);
			vis.invokeBuilder();
		}
		vis.setPageLocation(triggerLoc);
		vis.invokeBuilder();

		// add the onchange handler that runs the wrapped action for non-event cases
		if(StringUtil.isEmpty(loadRule) || !"event".equals(loadRule)) {
			HTMLEventAction act = new HTMLEventAction(builderCall, genContext);
			act.setPageLocation(wrapperLoc);
			act.setEventName("onchange");
			act.setActionType("Link");
			act.setIsModelAction(true);
			act.setAction(wrappedAction);
			act.setEarlyArgumentEvaluation(true);
			act.setInputMappings(mappings);
			act.setPostActionBehavior("RefreshLocation");
			act.setRefreshPageLocation(wrapperLoc);
			act.setRenderOuterPage(true);
			act.invokeBuilder();
		}

	}
	
	/**
	 * Invokes the builder named by its class through the generic API below, applied to all pages.
	 */
	private void invokeDojoEnable() {
		DojoEnableAPI enabler = new DojoEnableAPI(builderCall,genContext,
				"com.valvatia.builders.webapp.DojoEnableBuilder");
		enabler.getBuilderInputs().setString("PageName", "AllPages");
		enabler.invokeBuilder();
	}
	
	// generic builder API used to invoke the Dojo enable builder
	private static class DojoEnableAPI extends BaseBuilderAPI {
		public DojoEnableAPI(BuilderCall bcall, GenContext gc, String builderID) {
			super(bcall, gc, builderID);
		}
	}

	
	/**
	 * Method builds a wrapper ActionList that will be called by the wpf_lazy_load
	 * javascript.  It will mark the section as loaded and call the lazy-load
	 * action.
	 * @param theAction
	 * @param key
	 * @param inputMappings
	 * @return the name of the ActionList
	 */
	protected String buildWrapperAction(String theAction, String key, IXml inputMappings) {
		// Without an action, the list is named from "lazyLoad" and only sets the loaded flag.
		boolean haveAction = !StringUtil.isEmpty(theAction);
		String wrapperActionName = webApp.generateUniqueName(haveAction ? theAction:"lazyLoad");
		ActionList actionList = webApp.addActionList(wrapperActionName);
		actionList.setHidden(true);
		// The first entry calls the generated setter with the key from the wrapper's inputs and
		// true, so the section counts as loaded before the wrapped action runs.
		ActionListAction setLoadedAction = 
			actionList.addMethodAction(setLoadedMethod);
		setLoadedAction.addArgumentSource(webApp.generateIndirectReference(
				"${Inputs/"+WPF_LAZY_LOAD_KEY+"}", "String"));
		setLoadedAction.addArgumentSource("true");
		
		if(!haveAction)
			return wrapperActionName;
		
		// this gets the method info of the action
		MethodInfoHelper methInfo = new MethodInfoHelper(webApp, theAction);
		String[] types = methInfo.getArgumentTypes();
		int nArgs = types.length;
		
		ActionListAction call;
		
		// An existing webapp method is added as a method action; any other name is added as a
		// plain action.
		if(webApp.getMethod(theAction) != null) {
			call = actionList.addMethodAction(theAction);			
		} else {
			call = actionList.addAction(theAction);
		}
		
		// add the sources from the mappings
		List mappings = inputMappings.getChildren();
		// Argument i uses mapping i's Name; arguments beyond the mappings get an element with no
		// Name child. A null type defaults to String and the java.lang. prefix is dropped, so
		// "java.lang.Integer" becomes "Integer".
		for(int i = 0; i < nArgs; i++) {
			IXml mapping;
			if(i < mappings.size()) {
				mapping = (IXml)mappings.get(i);				
			}
			else {
				mapping = XmlUtil.create("Empty");
			}
			String name = mapping.getText("Name");
			String type = types[i];
			if(type == null) type =	"String";
			String defaultPkg = "java.lang.";
			if(type.startsWith("java.lang.")) {
				type = type.substring("java.lang.".length());
			}
						
			// Each argument is the named input, converted to the argument's type by
			// generateIndirectReference.
			String ref = StringUtil.strcat("${Inputs/", name, "}");
			String value = webApp.generateIndirectReference(ref, type);
			
			call.addArgumentSource(value);
		}
		
		return wrapperActionName;
	}

	/**
	 * Links the support script that defines wpf_lazy_load for every rule except "event", which is
	 * driven by the declared event instead.
	 */
	protected void handlePage(Page page) {
		String loadRule = builderInputs.getString(Constants.LoadRule, null);
		
		if(StringUtil.isEmpty(loadRule) || !"event".equals(loadRule)) {		
			// add the script control
			ClientJavaScript scpt = new ClientJavaScript(builderCall, genContext);
			scpt.setPageName(page.getName());
			scpt.setPageLocationType("Implicit");
			scpt.setScriptSourceType("Link");
			scpt.setScriptExternalLocation("/factory/clientjavascript/lazyload/support.js");
			scpt.invokeBuilder();
		}
	}
	
	public void handleConstruction() {
		String name = builderInputs.getString(Constants.Name, null);
		String action = builderInputs.getString(Constants.Action, null);
		IXml inputMappings = builderInputs.getXml(Constants.InputMappings,
				null);
		String uniqueKey = builderInputs.getString(Constants.UniqueKey, null);
		String loadRule = builderInputs.getString(Constants.LoadRule, null);
		String loadEventName = builderInputs.getString(
				Constants.LoadEventName, null);
		
		boolean useTheme = builderInputs.getBoolean(Constants.UseTheme, false);

		if (name == null)
			name = "";
		if (uniqueKey == null)
			uniqueKey = "";

		// The theme override is registered only at design time; handleControl still reads the
		// theme value whenever UseTheme is set.
		if (useTheme && genContext.isDesignTime())
			Theme.addThemeOverride(webApp, name, WAIT_PAGE_THEME_OVERRIDE);

		// Add methods here and generate names
		isLoadedMethod = webApp.generateUniqueName(name + IS_LOADED_METHOD);
		setLoadedMethod = webApp.generateUniqueName(name + SET_LOADED_METHOD);
		clearLoadMethod = webApp.generateUniqueName(name + CLEAR_LOAD_STATUS_METHOD);
		isLoadedHashtable = webApp.generateUniqueName(name + IS_LOADED_HASHTABLE);
		
		

		// The generated check turns a null or empty key into "" and reports true when the
		// Hashtable holds any entry for the key.
		Method m = webApp.addMethod(isLoadedMethod);
		m.setReturnType("boolean");
		m.addArgument("key", "String");
		CodeFormatter cf = new CodeFormatter();
		cf.addLine("{");
		cf.addLine("key = !StringUtil.isEmpty(key) ? key : \"\";");
		cf.addLine("return ((Hashtable)webAppAccess.getVariables()" +
				".getObject(\"" + isLoadedHashtable + "\"))" +
				".get(key) != null;");
		cf.addLine("}");
		m.setBody(cf.toString());
		m.addImport("java.util.Hashtable");
		m.addImport("com.valvatia.util.StringUtil");
		m.setHidden(true);

		// The generated setter stores a Boolean under the same normalized key, so the check and
		// the setter agree on the empty-key case.
		m = webApp.addMethod(setLoadedMethod);
		m.setReturnType("void");
		m.addArgument("key", "String");
		m.addArgument("loaded", "boolean");
		cf = new CodeFormatter();
		cf.addLine("{");
		cf.addLine("key = !StringUtil.isEmpty(key) ? key : \"\";");
		cf.addLine("((Hashtable)webAppAccess.getVariables()" +
				".getObject(\"" + isLoadedHashtable + "\"))" +
				".put(key, new Boolean(loaded));");
		cf.addLine("}");
		m.setBody(cf.toString());
		m.setHidden(true);
		
		// The clear method is left visible and empties the table, resetting every key this builder
		// tracks at once.
		m = webApp.addMethod(clearLoadMethod);
		cf = new CodeFormatter();
		cf.addLine("{");
		cf.addLine("((Hashtable)webAppAccess.getVariables()" +
				".getObject(\"" + isLoadedHashtable + "\"))" +
				".clear();");
		cf.addLine("}");
		m.setBody(cf.toString());
		m.setHidden(false);

		// The Hashtable that all three generated methods cast and use, created as a hidden
		// linked-object variable.
		Variable ljo = webApp.addLinkedObjectVariable(isLoadedHashtable,
				"java.util.Hashtable");
		ljo.setHidden(true);

		// do the dojo importing here
		invokeDojoEnable();
		
		// handle events here
		if(loadRule != null && "event".equals(loadRule)) {
			IXml args = XmlUtil.create("Arguments");
			IXml arg = args.addChildElement("Argument");
			arg.setText("Name", "key");
			arg.setText("Type", "String");				
			EventDeclaration decl = new EventDeclaration(builderCall,genContext);
			decl.setName(loadEventName);
			decl.setEventName(loadEventName);
			decl.setClientSideDelivery(true);
			// The client-side prefix joins Name, "lazy_load" and the runtime instance ID, so each
			// webapp instance receives its own events.
			decl.setClientSideEventPrefix("${Java/\""+name+
					"lazy_load\" + webAppAccess.getInstanceID()}");
			decl.setServerDelivery(true);
			decl.invokeBuilder();
			
			// map the event's key argument into the wrapper action inputs
			IXml mappings = inputMappings == null ? XmlUtil.create("Mappings"):inputMappings.cloneElement();
			IXml keyMapping = mappings.addChildElement("Mapping");
			keyMapping.setText("Name", WPF_LAZY_LOAD_KEY);
			keyMapping.setText("Value", "${Arguments/key}");
			String wrappedAction = buildWrapperAction(action, uniqueKey, mappings);
			
			// Runs the wrapper action when the declared event is delivered on the server.
			EventHandler hdlr = new EventHandler(builderCall, genContext);
			hdlr.setName(loadEventName);
			hdlr.setEventName(loadEventName);
			hdlr.setActionName(wrappedAction);
			hdlr.invokeBuilder();
		}
	}
}

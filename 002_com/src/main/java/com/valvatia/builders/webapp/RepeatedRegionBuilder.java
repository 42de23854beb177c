/*
 * Wraps a page element in JSP scriptlets that repeat it once per item of a source list through a
 * RepeatedRegion object. handleControl inserts a start scriptlet before the element. It covers
 * region setup, optional filter, skip, start and max, optional loop and counter variables, and the
 * while head. An end scriptlet goes after the element, and the element and variables are then
 * recorded as page and web app metadata. In the Construction phase, doBuilderCall defers a second
 * call to Process and then runs the base-class generation. That Process call only clears the
 * metadata, unless a config property preserves it.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageDomainObject;
import com.valvatia.webapp.util.JSPUtils;

public class RepeatedRegionBuilder extends BaseWebAppControlBuilder implements IExemplar
{
	
	protected void handlePage(Page page)
	{
		JSPUtils.addImportsDirective(page, "com.valvatia.builders.webapp.methods.RepeatedRegion");
	}

	/**
	 * The begin and end nodes become siblings of the element, so the element needs a parent; the
	 * page root has none, hence the search below.
	 */
	protected void handleControl(Page page, IXml element)
	{
		IXml parent = element.getParentElement();
		// Children that are HTMLContent with a non-empty _PageHeader attribute are skipped, and
		// the first other child becomes the repeated element. If there is no such child, element
		// stays the root, parent stays null and an error is reported.
		if (parent == null) {
			// special case: at the top of the page, skip <?xml and doctype nodes
			IXml child = element.getFirstChildElement();
			while (child != null) {
				if ("HTMLContent".equals(child.getName())) {
					String hdr = child.getAttribute("_PageHeader");
					if (hdr != null && hdr.length() > 0) {
						child = child.getNextSiblingElement();
						continue;
					}
				}
				// else it is our first compound node
				element = child;
				break;
			}
			parent = element.getParentElement();
			if (parent == null) {
				String msg = Messages
						.getString("RepeatedRegionBuilder.Cannot_process_these_page_contents_-_need_a_top-level_node_to_repeat_5");
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
				return;
			}
		}
		String id = getBuilderInputs().getString("Name", null);
		if (id == null || id.length() == 0)
		{
			id = "repeat";
		}
		// Made unique on the page, so two regions both defaulting to "repeat" get distinct Java
		// identifiers.
		id = JSPUtils.getUniqueJavaIdentifier(page, id);

		// For the most part do the parameters to this control.
		String sourceList = getBuilderInputs().getString("SourceList", "");
		sourceList = generateIndirectReference(sourceList, "Object");

		String loopVar = getBuilderInputs().getString("LoopVariable", null);
		String countVar = getBuilderInputs().getString("CountVariable", null);

		String start = generateIndirectReference(builderInputs.getString("StartIndex", null), "String");
		String max = generateIndirectReference(builderInputs.getString("MaxIndex", null), "String");
		String skip = generateIndirectReference(builderInputs.getString("SkipCount", null), "String");

		String filterList = getBuilderInputs().getString("FilterElements", null);
		filterList = generateIndirectReference(filterList, "Object");

		// The leading brace scopes the region and the local Variable declarations to this block;
		// the second brace in endScript closes it.
		String startScript = StringUtil.strcat("<% {\nRepeatedRegion ", id, " = new RepeatedRegion();\n",
				id, ".setSourceList(", sourceList, ");\n");

		// Each optional setter is emitted only when its expression is non-null and non-empty.
		if (filterList != null && filterList.length() > 0)
		{
			startScript = StringUtil.strcat(startScript, 	id, ".setFilter(", filterList, ");\n");
		}

		if (skip != null && skip.length() > 0)
		{
			startScript = StringUtil.strcat(startScript, 	id, ".setSkip(", skip, ");\n");
		}

		if (start != null && start.length() > 0)
		{
			startScript = StringUtil.strcat(startScript, 	id, ".setStartCount(", start, ");\n");
		}
		if (max != null && max.length() > 0)
		{
			startScript = StringUtil.strcat(startScript, 	id, ".setMaxCount(", max, ");\n");
		}


		Variable vLoop = null;
		// The loop variable is created as Object only when the web app lacks one of that name. An
		// existing variable keeps its type, and that type chooses the fetch code below.
		if (!StringUtil.isEmpty(loopVar))
		{
			vLoop = getVariable(loopVar, "Object");
			makeRequestScoped(vLoop);
			vLoop.putProperty(LOOP_VARIABLE_PROPERTY, "true");
			startScript = StringUtil.strcat(startScript, "Variable ", loopVar, "=", JSPUtils.WPF_VARIABLES,
			".getVariable(\"", loopVar, "\");\n");
		}
		Variable vCount = null;
		if (!StringUtil.isEmpty(countVar))
		{
			vCount = getVariable(countVar, "Integer");
			makeRequestScoped(vCount);
			vCount.putProperty(COUNTER_VARIABLE_PROPERTY, "true");
			startScript = StringUtil.strcat(startScript, "Variable ", countVar, "=", JSPUtils.WPF_VARIABLES,
						".getVariable(\"", countVar, "\");\n");
		}
		startScript = StringUtil.strcat(startScript, "while (", id,
				".hasNext()) {\n");
				
		if (vLoop != null)
		{
			// Use the generic getCurrentObject accessor method unless the
			// Variable is explicitly of string the XMLData type
			String fetchMethod = "getCurrentObject";
			// An XMLData loop variable uses getCurrentItem(). Other types use getCurrentObject()
			// wrapped as ${Java/...} and converted to the variable's type by
			// generateIndirectReference.
			if (vLoop.getType().equals("XMLData"))
				fetchMethod = "getCurrentItem";
			String fetchCode = StringUtil.strcat(
				"${Java/", id, ".", fetchMethod, "()}");
			fetchCode = generateIndirectReference(fetchCode, vLoop.getType());
			startScript = StringUtil.strcat(startScript,
				loopVar, ".setValue(", fetchCode, ");\n");
		}
		if (vCount != null)
		{
			String countCode;
			// An Integer counter receives the boxed index directly; any other type goes through
			// the same conversion as the loop variable.
			if (vCount.getType().equals("Integer"))
			{
				countCode = StringUtil.strcat("new Integer(", id, ".getCurrentIndex())");
			}
			else
			{
				countCode = StringUtil.strcat(
					"${Java/",
					"new Integer(", id, ".getCurrentIndex())}");
				countCode =	generateIndirectReference(countCode, vCount.getType());
			}
			startScript = StringUtil.strcat(startScript, countVar, ".setValue(", countCode, ");\n");
		}
		startScript = StringUtil.strcat(startScript, "%>");

		IXml beginCodeNode = XmlUtil.createRawTextElement(startScript);
		parent.insertBefore(beginCodeNode, element);

		// Advances the region, closes the while, then closes the outer block from startScript.
		String endScript = StringUtil.strcat("<% ", id, ".next(); }\n} %>");
		IXml endCodeNode = XmlUtil.createRawTextElement(endScript);
		IXml sibling = element.getNextSiblingElement();
		// With no next sibling, appending places the end node last, i.e. right after element.
		if (sibling == null)
		{
			parent.addChildElement(endCodeNode);
		}
		else
		{
			parent.insertBefore(endCodeNode, sibling);
		}

		addRepeatedRegionMetadata(page, element, vLoop, vCount);		

		// At design time, the page domain object records the inserted nodes as the bounds of this
		// control.
		if (genContext.isDesignTime())
		{
			PageDomainObject pdo = getDomainObjectForBuilderCall(page.getName(), builderCall.getBuilderCallID(),element);
			if (pdo != null)
			{
				pdo.setControlSetBegin(beginCodeNode);
				pdo.setControlSetEnd(endCodeNode);
			}
		}
	}
	
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation) {
		if (genContext.getGenerationPhase().equals("Construction")) {
			genContext.deferBuilderCall("Process", builderCall);
		} else if (genContext.getGenerationPhase().equals("Process")) {
			if (!BSConfig.getPropertyBoolean("valvatia.RepeatedRegion.preserveMetadata", false)) {
				removeRepeatedRegionMetadata();
			}
			return;
		}
		super.doBuilderCall(genContext, webApp, builderCall, builderInputs, pageLocation);
	}

	public static final String LOOP_VARIABLE_PROPERTY =
		"valvatia.isRepeatedRegionLoopVariable";
	public static final String COUNTER_VARIABLE_PROPERTY =
		"valvatia.isRepeatedRegionCounterVariable";
	public static final String REPEATED_REGIONS_PROPERTY =
		"valvatia.RepeatedRegions";
	public static final String REPEATED_REGION_LOOP_VARIABLES =
		"valvatia.RepeatedRegionLoopVariables";
	public static final String REPEATED_REGION_COUNTER_VARIABLES =
		"valvatia.RepeatedRegionCounterVariables";

	private void addRepeatedRegionMetadata(
		Page page,
		IXml element,
		Variable loop,
		Variable count) {
		// A per-page set of repeated elements, created on first use.
		java.util.Set regions =
			(java.util.Set) page.getProperty(REPEATED_REGIONS_PROPERTY);
		if (regions == null) {
			regions = new java.util.HashSet();
			page.putProperty(REPEATED_REGIONS_PROPERTY, regions);
		}
		regions.add(element);
		addVariableUseMetadata(element, loop, REPEATED_REGION_LOOP_VARIABLES);
		addVariableUseMetadata(
			element,
			count,
			REPEATED_REGION_COUNTER_VARIABLES);
	}

	/**
	 * Maps the region element to its variable in a web-app-wide map stored under property; a null
	 * variable adds nothing.
	 */
	private void addVariableUseMetadata(
		IXml element,
		Variable var,
		String property) {
		if (var == null) {
			return;
		}
		java.util.Map vars = (java.util.Map) webApp.getProperty(property);
		if (vars == null) {
			vars = new java.util.HashMap();
			webApp.putProperty(property, vars);
		}
		vars.put(element, var);
	}

	/**
	 * Empties the existing set and maps in place, so they stay attached to the pages and web app
	 * but hold no entries.
	 */
	private void removeRepeatedRegionMetadata() {
		java.util.Iterator i = webApp.getPages();
		while (i.hasNext()) {
			Page page = (Page) i.next();
			java.util.Collection coll =
				(java.util.Collection) page.getProperty(
					REPEATED_REGIONS_PROPERTY);
			if (coll != null) {
				coll.clear();
			}
		}
		java.util.Map map =
			(java.util.Map) webApp.getProperty(
				REPEATED_REGION_LOOP_VARIABLES);
		if (map != null) {
			map.clear();
		}
		map =
			(java.util.Map) webApp.getProperty(
				REPEATED_REGION_COUNTER_VARIABLES);
		if (map != null) {
			map.clear();
		}
	}

	/**
	 * Reuses an existing variable of that name regardless of its type; otherwise adds one with the
	 * given type.
	 */
	private Variable getVariable(String name, String type) {
		Variable var = webApp.getVariable(name);
		if (var == null) {
			var = webApp.addVariable(name, type);
		}
		return var;
	}
	
	/**
	 * When the config flag is true the variable keeps its current persistence; otherwise it is
	 * limited to request scope.
	 */
	private void makeRequestScoped(Variable var) {
		if (BSConfig.getPropertyBoolean("valvatia.repeated.region.SessionScopedVariables", false)) {
			return;
		}
		var.setPersistFlag(Variable.PERSIST_REQUEST_SCOPE);
	}

	public Object newInstance()
	{
		return new RepeatedRegionBuilder();
	}
}

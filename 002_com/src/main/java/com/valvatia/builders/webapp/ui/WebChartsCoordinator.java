/*
 * Drives the editor inputs of a chart builder. On initialization it looks up each named input into
 * a holder, caches the current style, type, data and action values, and copies values from older
 * inputs (WebAppAction, StyleSource, ColumnsToInclude/ColumnsToSkip) into the current ones. It
 * then fills the column and localized resource pick lists and sets which controls are visible.
 * Later, processInputChange compares each changed input with its cached value and reruns only the
 * matching update, returning whether the editor should refresh. Column names come from the schema
 * of a variable, or of a data service output parameter, named by the chart data reference.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.LocalizedResourceBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.structures.PageVariableAssociator;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.webapp.util.MethodInfoHelper;
import com.valvatia.webapp.util.ReferenceGenerator;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class WebChartsCoordinator extends WebAppBaseCoordinator {

	/**
	 * Axis names that must each have a row in the AxisTable input; translateOldToNew adds a
	 * default row for any name not already present.
	 */
	private static String[] allAxis = new String[] { "axis", "xAxis",
			"yAxis", "yAxis2", "topYAxis", "topYAxis2", "zAxis" };

	/**
	 * Filled by initializeInputs; every other method reads inputs through this holder, so none of
	 * them may run before initialization.
	 */
	InputDefinitions defs = new InputDefinitions();

	/**
	 * Last seen values, compared by processInputChange so that a change event carrying an
	 * unchanged value does no work; lastChartData is also reused when the data source format
	 * switches to rowsetrow.
	 */
	String lastChartStyle = null;
	String lastChartType = null;
	String lastChartData = null;
	String lastAction = null;

	public String initializeInputs(boolean isNewBuilderCall) {

		String s = super.initializeInputs(isNewBuilderCall);

		defs.ChartType = context.findInputDefinition("ChartType");
		defs.ChartData = context.findInputDefinition("ChartData");

		defs.DialUpperLimit = context.findInputDefinition("DialUpperLimit");
		defs.DialValue = context.findInputDefinition("DialValue");
		defs.DialRanges = context.findInputDefinition("DialRanges");

		defs.AxisTable = context.findInputDefinition("AxisTable");

		defs.HasAction = context.findInputDefinition("HasAction");
		defs.ActionType = context.findInputDefinition("ActionType");
		defs.Action = context.findInputDefinition("Action");
		defs.ActionInputs = context.findInputDefinition("ActionInputs");
		defs.JavaScriptAction = context.findInputDefinition("JavaScriptAction");
		defs.EarlyArgumentEvaluation = context
				.findInputDefinition("EarlyArgumentEvaluation");

		defs.DataSourceFormat = context.findInputDefinition("DataSourceFormat");

		defs.ChartStyle = context.findInputDefinition("ChartStyle");
		defs.CustomStyle = context.findInputDefinition("CustomStyle");

		defs.LabelStyle = context.findInputDefinition("LabelStyle");
		defs.LabelPattern = context.findInputDefinition("LabelPattern");

		defs.XAxisTag = context.findInputDefinition("XAxisTag");
		defs.ColumnListType = context.findInputDefinition("ColumnListType");
		defs.ColumnList = context.findInputDefinition("ColumnList");

		defs.ExcludeBadColumns = context
				.findInputDefinition("ExcludeBadColumns");

		defs.LocalizedResource = context.findInputDefinition("LocalizedResource");
		defs.LocalizedPrefix = context.findInputDefinition("LocalizedPrefix");

		// The values are cached before translateOldToNew runs, so a style or type it rewrites
		// still differs from the cache, and the next change event for that input runs its update.
		lastChartStyle = defs.ChartStyle.getString();
		lastChartType = defs.ChartType.getString();
		lastChartData = defs.ChartData.getString();
		lastAction = defs.Action.getString();

		translateOldToNew();

		loadColumnsIntoColumnList(lastChartData);

		// Visibility is computed after translation, because translation can change ChartType,
		// CustomStyle, ColumnListType and DataSourceFormat, and the visibility rules read all of
		// them.
		updateHiddenActionControls();
		updateHiddenTransformControls();
		updateControlVisibility();
		populateLocalizedDataList();

		return s;
	}

	private void translateOldToNew() {

		DynamicBuilderInputDefinition webAppAction = context
				.findInputDefinition("WebAppAction");
		// Only an ActionType of "WebAppAction" is converted: the old action name moves to Action,
		// the type becomes "action", and early argument evaluation is switched on.
		if (webAppAction != null && webAppAction.getString() != null) {
			if ("WebAppAction".equals(defs.ActionType.getString())) {
				defs.Action.setString(webAppAction.getString());
				defs.ActionType.setString("action");
				defs.EarlyArgumentEvaluation.setBoolean(true);
			}

		}

		// style source/data/var

		DynamicBuilderInputDefinition styleSourceInput = context
				.findInputDefinition("StyleSource");
		DynamicBuilderInputDefinition styleFileInput = context
				.findInputDefinition("StyleData");
		DynamicBuilderInputDefinition styleVarInput = context
				.findInputDefinition("StyleVariable");
		// A style is built only while ChartStyle is still empty. Source "file" takes the StyleData
		// text; otherwise a non-empty StyleVariable name becomes a reference, e.g. "myStyle" gives
		// "${Variables/myStyle}".
		if (styleSourceInput.getString() != null) {
			String newstyle = null;
			String chartstyle = defs.ChartStyle.getString();
			if (chartstyle == null) {
				if (styleSourceInput.getString().equals("file")
						&& styleFileInput != null) {
					newstyle = styleFileInput.getString();
				} else if ((styleVarInput != null)) {
					String varname = styleVarInput.getString();
					if (varname != null && varname.length() > 0) {
						newstyle = "${Variables/" + varname + "}";
					}

				}
			}
			if (newstyle != null) {
				// A converted style turns CustomStyle on and resets the chart type to "bar".
				defs.ChartStyle.setString(newstyle);
				defs.CustomStyle.setString(String.valueOf(true));

				// reset chart type to bar
				defs.ChartType.setString("bar");

			}
		}


		// Runs only when ColumnList is empty, so an existing column list is never overwritten.
		IXml columns = defs.ColumnList.getXml();
		if (columns == null) {
			DynamicBuilderInputDefinition includeColumnsInput = context
					.findInputDefinition("ColumnsToInclude");
			DynamicBuilderInputDefinition excludeColumnsInput = context
					.findInputDefinition("ColumnsToSkip");
			if (defs.ColumnListType != null) {
				String collisttype = defs.ColumnListType.getString();
				boolean collisttypeHasValue = collisttype != null ? collisttype
						.length() > 0 : false;
				String commacols = null;
				if ((excludeColumnsInput != null)
						&& "exclude".equals(collisttype)) {

					commacols = excludeColumnsInput.getString();
					if ((commacols != null) && commacols.length() > 0
							&& collisttypeHasValue) {
						defs.ColumnListType.setString("exclude");
					}
				} else if ((includeColumnsInput != null)
						&& "include".equals(collisttype)) {

					commacols = includeColumnsInput.getString();
					if ((commacols != null) && commacols.length() > 0
							&& collisttypeHasValue) {

						defs.ColumnListType.setString("include");

					}
				} else if (!collisttypeHasValue) {
					defs.ColumnListType.setString("all");
				}

				// The comma list is split and trimmed into column elements, e.g. "a, b" gives
				// <column>a</column><column>b</column>. StringTokenizer skips empty tokens, so
				// "a,,b" gives two columns, and an empty string gives an empty list.
				if (commacols != null) {
					StringTokenizer toker = new StringTokenizer(commacols, ",");
					IXml top = XmlUtil.create("top");
					while (toker.hasMoreElements()) {
						String tok = toker.nextToken().trim();
						top.addChildWithText("column", tok);

					}
					defs.ColumnList.setXml(top);
				}
			}
		}

		// new axis table

		Map existing = new TreeMap();

		IXml existingValue = defs.AxisTable.getXml();
		if (existingValue != null) {

			List children = existingValue.getChildren("Input");
			for (Iterator iterator = children.iterator(); iterator.hasNext();){
				IXml i = (IXml) iterator.next();
				if (i.getText("Axis") != null) {
					existing.put(i.getText("Axis"), i);
				}

			}
		}

		// The table is replaced only when at least one axis is missing; a table that is already
		// complete is left exactly as it is.
		boolean needsNew = false;
		for (int i = 0; i < allAxis.length; i++) {

			if (!existing.containsKey(allAxis[i])) {
				needsNew = true;
				IXml inputxml = XmlUtil.create("Input");
				inputxml.addChildWithText("Axis", allAxis[i]);
				inputxml.addChildWithText("MultiLine", "style");
				inputxml.addChildElement("FormatPattern");
				inputxml.addChildElement("ParsePattern");
				inputxml.addChildElement("ScaleMin");
				inputxml.addChildElement("ScaleMax");
				existing.put(allAxis[i], inputxml);
			}
		}

		if (needsNew) {
			existingValue = XmlUtil.create("top");
			for (Iterator iterator = existing.values().iterator(); iterator
					.hasNext();) {
				IXml input = (IXml) iterator.next();
				existingValue.addChildElement(input);

			}
			defs.AxisTable.setXml(existingValue);

		}

		// default the label settings to "style" when unset

		{
			String dataformat = defs.DataSourceFormat.getString();

			// translate the old rowcol format
			if ("rowcol".equals(dataformat)) {
				// "rowcol" is stored under its current name, "rowsetrow", which the visibility and
				// column code test for.
				defs.DataSourceFormat.setString("rowsetrow");

			}

			setDefaultIfNullOrEmpty("LabelPlacement", "style");
			setDefaultIfNullOrEmpty("LabelStyle", "style");
			setDefaultIfNullOrEmpty("LabelMultiline", "style");
			setDefaultIfNullOrEmpty("LabelDecoration", "style");

		}

	}

	/**
	 * Looks the input up by name on each call and does nothing if no such input exists.
	 */
	private void setDefaultIfNullOrEmpty(String idName,
			String defaultValue) {
		DynamicBuilderInputDefinition input = context
				.findInputDefinition(idName);
		if (input != null) {
			String s = input.getString();
			if ((s == null) || s.length() == 0) {
				input.setString(defaultValue);
			}
		}

	}

	/**
	 * Returns false only when no branch matches. That includes an unchanged ChartStyle, ChartType,
	 * ChartData or Action: its guarded branch is skipped, no later branch tests that name, and so
	 * the final else runs.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition idChanged) {
		boolean needsRefresh = true;

		String changed = idChanged.getName();

		if ("CustomStyle".equals(changed)) {
			updateStyleDataInputs(idChanged.getBoolean());
			updateControlVisibility();

		} else if ("ChartStyle".equals(changed)
				&& (lastChartStyle == null || !lastChartStyle
						.equals(idChanged.getString()))) {
			updateControlVisibility();
			lastChartStyle = idChanged.getString();
		} else if ("ChartType".equals(changed)
				&& (lastChartType == null || !lastChartType
						.equals(idChanged.getString()))) {
			lastChartType = idChanged.getString();
			updateControlVisibility();
		} else if ("ChartData".equals(changed)
				&& (lastChartData == null || !lastChartData
						.equals(idChanged.getString()))) {
			// Columns are reloaded before the cache is updated; the DataSourceFormat branch reuses
			// this cached reference later.
			loadColumnsIntoColumnList(idChanged.getString());
			lastChartData = idChanged.getString();
		} else if ("LabelStyle".equals(changed)) {
			updateControlVisibility();
		} else if ("HasAction".equals(changed)
				|| "ActionType".equals(changed)) {
			updateHiddenActionControls();
		} else if ("Action".equals(changed)
				&& (lastAction == null || !lastAction.equals(idChanged
						.getString()))) {
			lastAction = idChanged.getString();
			updateActionControls();
		} else if ("DataSourceFormat".equals(changed)) {
			updateHiddenTransformControls();
			String format = idChanged.getString();
			// Switching to rowsetrow reloads the column lists from the cached chart data, since
			// the lists are only used in that format.
			if ("rowsetrow".equals(format)) {
				// force reload
				loadColumnsIntoColumnList(lastChartData);
			}

		} else if ("ColumnListType".equals(changed)) {
			updateHiddenTransformControls();
		} else {
			needsRefresh = false;
		}

		return needsRefresh;
	}

	private void updateStyleDataInputs(boolean customStyle) {

		return;

	}

	/**
	 * Always returns true. A dial chart hides the data and transform inputs and shows the dial
	 * inputs instead. ColumnList shows only for rowsetrow, a non-dial chart and a list type other
	 * than "all". LabelPattern shows only for label style "pattern".
	 */
	private boolean updateControlVisibility() {

		boolean isDial = "dial".equals(defs.ChartType.getString());
		boolean customStyle = defs.CustomStyle.getBoolean();

		defs.ChartStyle.setVisible(customStyle);

		defs.ChartStyle.setRequired(customStyle);

		defs.DialRanges.setVisible(isDial);
		defs.DialValue.setVisible(isDial);
		defs.DialUpperLimit.setVisible(isDial);

		defs.ChartData.setVisible(!isDial);
		defs.ChartData.setRequired(!isDial);

		String transform = defs.DataSourceFormat.getString();

		boolean rowset = "rowsetrow".equals(transform);

		boolean allColumns = "all".equals(defs.ColumnListType
				.getString());

		defs.DataSourceFormat.setVisible(!isDial);
		defs.ExcludeBadColumns.setVisible(!isDial);

		defs.XAxisTag.setVisible(rowset && !isDial);
		defs.ColumnListType.setVisible(rowset && !isDial);
		defs.ColumnList.setVisible(rowset && !isDial && !allColumns);

		String labelstyle = defs.LabelStyle.getString();
		defs.LabelPattern.setVisible("pattern".equals(labelstyle));

		return true;

	}

	/**
	 * A ChartStyle holding "${" is resolved to a variable. The variable's value is parsed as XML
	 * text, and if that fails it is read as a file path. Any other style text is read as a file
	 * path. Returns null for an empty style or unreadable XML, and reports "dialChart" as "dial".
	 */
	private String getTypeFromStyleData() {

		String styleData = defs.ChartStyle.getString();

		if ((styleData == null) || (styleData.length() == 0)) {
			return null;
		}

		IXml styleXml = null;

		String type = null;

		if (styleData.indexOf("${") >= 0) {
			String varname = ReferenceGenerator.parseVariableName(styleData);
			if (varname != null) {
				Variable v = getWebApp().getVariable(varname);

				// test direct from the variable
				if (v != null) {
					if (v.getValue() != null) {

						try {
							styleXml = XmlUtil.parseXml(v.getValue()
									.toString());
						} catch (IOException ioe) {

						}
					}

					if (styleXml == null) {
						try {
							// If the value is null, this call throws, and the catch leaves
							// styleXml null.
							styleXml = readXmlFromFile(v.getValue().toString());
						} catch (Exception e) {
						}
					}
				}

			}

		} else {
			styleXml = readXmlFromFile(styleData);
		}

		if (styleXml != null) {
			type = getValvatiaChartType(styleXml);
		}

		// a dial chart is reported as 'dial' so it is a separate option
		if ("dialChart".equals(type)) {
			type = "dial";
		}

		return type;

	}

	/**
	 * For a frameChart with exactly one elements child, returns that child's lowercased shape
	 * attribute, or "bar" if it has none. For example, shape="Line" gives "line". Any other root,
	 * including a frameChart with two elements children, yields the root element name.
	 */
	private String getValvatiaChartType(IXml styleXml) {
		String type = null;
		if (styleXml == null) {
			return type;
		}

		if (styleXml.getName().equals("frameChart")) {
			List children = styleXml.getChildren("elements");
			if ((children.size() == 1)) {
				IXml elements = (IXml) children.get(0);

				if (elements.getAttribute("shape") != null) {
					type = elements.getAttribute("shape").toLowerCase();
				} else {
					type = "bar";
				}
			}
		}

		if (type == null) {
			// not a frame chart, use the element name
			type = styleXml.getName();

		}

		return type;

	}

	/**
	 * A relative name gets "//" prepended before the HTML root directory, e.g. "styles/a.xml"
	 * becomes root + "//styles/a.xml". Any failure, such as a missing file or a parse error,
	 * returns null.
	 */
	private IXml readXmlFromFile(String filename) {
		if ((filename == null) || (filename.length() == 0)) {
			return null;
		}

		IXml xml = null;

		try {

			// resolve the file against the HTML root directory

			if (!(filename.startsWith("/") || filename.startsWith("\\"))) {
				filename = "//" + filename;
			}

			filename = BSConfig.getHtmlRootDir() + filename;

			File file = new File(filename);

			xml = XmlUtil.parseXml(new FileReader(file));
		} catch (Exception e) {
		}

		return xml;
	}

	/**
	 * Adds "" at the front of the resource list so the first choice is blank. The label list is a
	 * copy with the same entries. The saved selection is kept only if it names a variable that has
	 * the "Localized Resource Variable" property; otherwise it is cleared to "".
	 */
	private void populateLocalizedDataList() {

		List localizedResources = null;
		String initialval = defs.LocalizedResource.getString();
		if (getWebApp() != null) {
			localizedResources = LocalizedResourceBuilder
					.findLocalizedResources(getWebApp());
		}
		if (localizedResources != null && localizedResources.size() > 0) {
			// empty first entry
			localizedResources.add(0, "");
			List readable = new ArrayList(localizedResources);
			defs.LocalizedResource.setArgument("listDataObject",
					localizedResources);
			defs.LocalizedResource.setArgument("listLabelsObject", readable);

			// need to check out the selected resource.
			Variable v = getWebApp().getVariable(initialval);
			if (v == null
					|| (v.getProperty("Localized Resource Variable") == null)) {
				initialval = "";
			}
			if (initialval != null) {
				defs.LocalizedResource.setString(initialval);
			}

		} else {
			// With no resources found, both list arguments are set to empty strings rather than
			// lists.
			defs.LocalizedResource.setArgument("listDataObject", "");
			defs.LocalizedResource.setArgument("listLabelsObject", "");

		}
	}

	/**
	 * When HasAction is off, every action control, ActionType included, is hidden. A "JavaScript"
	 * type shows only JavaScriptAction; any other type shows Action, ActionInputs and
	 * EarlyArgumentEvaluation.
	 */
	private void updateHiddenActionControls() {

		boolean hasAction = defs.HasAction.getBoolean();
		defs.ActionType.setVisible(hasAction);

		String actionType = defs.ActionType.getString();

		boolean isJavaScript = "JavaScript".equals(actionType);
		defs.JavaScriptAction.setVisible(hasAction && isJavaScript);

		defs.Action.setVisible(hasAction && !isJavaScript);
		defs.ActionInputs.setVisible(hasAction && !isJavaScript);
		defs.EarlyArgumentEvaluation.setVisible(hasAction && !isJavaScript);

	}

	/**
	 * Rebuilds ActionInputs from scratch, so mappings entered for the previous action are lost.
	 * Each argument of the selected method gets a row named by its 1-based position with an empty
	 * value, e.g. two arguments give ArgumentSource1 and ArgumentSource2.
	 */
	private void updateActionControls() {

		// build up a mapping xml structure
		IXml inputs = XmlUtil.create("top");

		if (defs.Action.getString() != null) {

			MethodInfoHelper methodInfo = new MethodInfoHelper(getWebApp(),
					defs.Action.getString());

			for (int i = 0; i < methodInfo.getArgumentTypes().length; i++) {
				String name = "ArgumentSource" + Integer.toString(i + 1);
				String type = methodInfo.getArgumentTypes()[i];
				IXml input = inputs.addChildElement("InputMapping");
				input.addChildWithText("Name", name);
				input.addChildWithText("Value", "");
			}

		}

		defs.ActionInputs.setXml(inputs);
	}

	/**
	 * refresh the visibility of the data transform controls
	 */
	private void updateHiddenTransformControls() {
		updateControlVisibility();

	}

	/**
	 * Only references containing "${" are resolved; anything else leaves values empty, which
	 * clears both pick lists. A variable reference uses that variable's schema. Otherwise, for a
	 * data service, the first IN_OUT or OUTPUT parameter is used, and the search stops there even
	 * if that parameter has no variable name.
	 */
	private void loadColumnsIntoColumnList(String chartdata) {

		String values = "";
		if ((chartdata != null) && (chartdata.indexOf("${") >= 0)) {
			chartdata = DataServiceUtils.getVariablePath(
					getWebApp(), chartdata);
			String name = ReferenceGenerator
					.parseVariableName(chartdata);

			if (name != null) {
				values = getColumnListValues(name);
			} else if (DataServiceUtils.isDataService(chartdata)) {
				ServiceOperation op = DataServiceUtils.getServiceOperation(
						getWebApp(), chartdata);
				if (op != null) {
					// use the first parameter with direction 1 or 2
					for (Iterator it = op.getParameters(); it.hasNext();) {
						ServiceParameter param = (ServiceParameter) it.next();
						if ((param.getDirection() == ServiceParameter.IN_OUT) ||
								(param.getDirection() == ServiceParameter.OUTPUT)) {
							String pvname = param.getVariableName();
							if (pvname != null)
								values = getColumnListValues(pvname);
							break;
						}
					}
				}

			}
		}

		// The same comma list feeds two editors: the listData of ColumnList's nested cell editor
		// and the listData of XAxisTag's editor.
		populateComboList(defs.ColumnList, values, "cellEditors",
				"Editor/Argument/Editor/Argument[@name='listData']");
		populateComboList(defs.XAxisTag, values, "editor",
				"Argument[@name='listData']");

	}

	/**
	 * Finds listData under the named argument by the given XPath, writes the comma list as its
	 * text, and stores the argument back. If listData is not found, the input is left unchanged.
	 */
	private void populateComboList(DynamicBuilderInputDefinition input,
			String values, String argname, String xpath) {
		Map args = input.getArguments();

		IXml node = (IXml) args.get(argname);

		IXml listData = node.findElement(xpath);
		if (listData != null) {
			listData.setText(values);
			input.setArgument(argname, node);
		}

	}

	/**
	 * Splits the name at the first '/', e.g. "rows/Row/Item" gives the variable "rows" and the
	 * path "Row/Item". The path is walked down the data definition, skipping its first segment
	 * when that equals the root's name. Lookup exceptions are swallowed.
	 */
	private String getColumnListValues(String varname) {

		String offset = null;
		String values = "";

		int pos = varname.indexOf('/');
		if (pos != -1) {
			offset = varname.substring(pos + 1);
			varname = varname.substring(0, pos);
		}

		Variable v = getWebApp().getVariable(varname);

		if ((v != null) && (v.getSchemaPath() != null)) {

			DataDefinitionElement dataDef = null;
			try {
				dataDef = PageVariableAssociator.getDataDefinition(getWebApp(),
						v);

				if ((dataDef != null) && (offset != null)) {

					String[] names = StringUtil.tokenize(offset, "/", false);
					int i = 0;
					if (dataDef.getName().equals(names[0]))
						i = 1;
					for (; (dataDef != null) && (i < names.length); i++) {
						dataDef = dataDef.findDDChild(names[i]);
					}

				}

			} catch (Exception e) {

			}

			// Columns are listed only when the container has exactly one child and that child is
			// itself a container; its leaf names are joined, each followed by a comma, e.g.
			// "id,name,". Every other shape yields "".
			if ((dataDef != null) && (dataDef instanceof DataDefinitionContainer)) {
				DataDefinitionContainer ddc = (DataDefinitionContainer) dataDef;

				List children = ddc.getChildren();
				if (children.size() == 1) {
					if (children.get(0) instanceof DataDefinitionContainer) {

						ddc = (DataDefinitionContainer) children.get(0);
						children = ddc.getChildren();
						for (Iterator iterator = children.iterator(); iterator
								.hasNext();) {
							DataDefinitionElement element = (DataDefinitionElement) iterator
									.next();
							if (element instanceof DataDefinitionLeaf) {
								values = values + element.getName() + ",";
							}

						}
					}
				} else {
					values = "";
				}
			}
		}

		return values;
	}

	/**
	 * Handles to the builder inputs, each found by the matching name in initializeInputs and
	 * shared by all update methods.
	 */
	static class InputDefinitions {

		DynamicBuilderInputDefinition ChartType;
		DynamicBuilderInputDefinition ChartData;

		DynamicBuilderInputDefinition DialUpperLimit;
		DynamicBuilderInputDefinition DialValue;
		DynamicBuilderInputDefinition DialRanges;

		DynamicBuilderInputDefinition AxisTable;

		DynamicBuilderInputDefinition HasAction;
		DynamicBuilderInputDefinition ActionType;
		DynamicBuilderInputDefinition DataSourceFormat;

		DynamicBuilderInputDefinition ChartStyle;
		DynamicBuilderInputDefinition CustomStyle;
		DynamicBuilderInputDefinition LabelStyle;

		DynamicBuilderInputDefinition LabelPattern;
		DynamicBuilderInputDefinition XAxisTag;
		DynamicBuilderInputDefinition ColumnListType;
		DynamicBuilderInputDefinition ColumnList;

		DynamicBuilderInputDefinition ExcludeBadColumns;
		DynamicBuilderInputDefinition LocalizedResource;
		DynamicBuilderInputDefinition LocalizedPrefix;

		DynamicBuilderInputDefinition JavaScriptAction;
		DynamicBuilderInputDefinition Action;
		DynamicBuilderInputDefinition ActionInputs;
		DynamicBuilderInputDefinition EarlyArgumentEvaluation;

	}

}

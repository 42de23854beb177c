package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;

import java.util.List;

/**
 * Puts a chart image at a page location. The chart helper, a linked object named
 * name + "builderHelper", reads this call's inputs; at request time the page asks it for the
 * chart's image spec and has the chart server turn the spec into the image's URL.
 */
public class WebChartsBuilder extends BaseWebAppControlBuilder
{
	/**
	 * The clicked element's column and row, by label and index, and "rowData", the source row
	 * itself, which the click helper looks up from the index. rowData is not passed in the
	 * action, so it does not come last, where the argument list would end with a comma.
	 */
	public static final String[] webChartMacros = {"rowData", "colLabel", "colIndex", "rowLabel", "rowIndex"};

	/** Inputs the helper reads as they are. */
	private static final String[] PROPERTIES = {"CustomStyle", "DialRanges", "ImageType", "Is3D", "ActionType",
		"WebAppAction", "HasLegend", "Popup", "ColumnListType", "ColumnList", "ChartType", "AxisTable",
		"DataSourceFormat", "LabelPlacement", "LabelStyle", "LabelMultiline", "LabelDecoration", "LogData",
		"LocalizedResource", "LocalizedPrefix", "StyleSource", "StyleData", "StyleVariable", "ExcludeBadColumns"};

	/** Inputs the helper resolves at request time, as they may be references. */
	private static final String[] REFERENCES = {"ChartStyle", "DialValue", "DialUpperLimit", "ChartTitle",
		"JavaScriptAction", "XAxisTag", "LabelPattern", "ColumnsToInclude", "ColumnsToSkip"};

	protected void handleConstruction()
	{
		String name = builderInputs.getString("Name", "chart");
		BuilderHelperUtil util = new BuilderHelperUtil(webApp, name + "builderHelper",
			"com.valvatia.builders.webapp.methods.WebChartsHelper", builderInputs);
		util.setHelperProperty("Name", name);
		for (int i = 0; i < PROPERTIES.length; i++)
			util.setHelperProperty(PROPERTIES[i]);
		util.setHelperProperty("HasAction", builderInputs.getString("HasAction", "false"));
		for (int i = 0; i < REFERENCES.length; i++)
			util.addIndirectReference(REFERENCES[i], "String");
		util.addIndirectReference("ChartData", "IXml");
		util.addIndirectReference("ChartWidth", "Object");
		util.addIndirectReference("ChartHeight", "Object");
		// the helper looks these up by position or axis name
		IXml columns = builderInputs.getXml("ColumnList", null);
		if (columns != null)
		{
			List list = columns.getChildren();
			for (int i = 0; i < list.size(); i++)
				util.addIndirectReference("ColumnName_" + i, ((IXml) list.get(i)).getText(), "String");
		}
		IXml axes = builderInputs.getXml("AxisTable", null);
		if (axes != null)
		{
			List list = axes.getChildren();
			for (int i = 0; i < list.size(); i++)
			{
				IXml axis = (IXml) list.get(i);
				String axisName = axis.getText("Axis");
				util.addIndirectReference("AxisFormat_" + axisName, axis.getText("FormatPattern"), "String");
				util.addIndirectReference("AxisParse_" + axisName, axis.getText("ParsePattern"), "String");
				util.addIndirectReference("AxisScaleMin_" + axisName, axis.getText("ScaleMin"), "String");
				util.addIndirectReference("AxisScaleMax_" + axisName, axis.getText("ScaleMax"), "String");
			}
		}
		IXml ranges = builderInputs.getXml("DialRanges", null);
		if (ranges != null)
		{
			List list = ranges.getChildren();
			for (int i = 0; i < list.size(); i++)
				util.addIndirectReference("DialRange_" + i, ((IXml) list.get(i)).getText("value"), "String");
		}
	}

	protected void handleControl(Page page, IXml element)
	{
		String name = builderInputs.getString("Name", "chart");
		String server = JSPUtils.getUniqueJavaIdentifier(page, name + "ChartServer");
		JSPUtils.insertCodeBefore(element, "<% com.gp.api.jsp.MxServerComponent " + server
			+ " = new com.gp.api.jsp.MxServerComponent(); %>");
		element.setName("img");
		element.setAttribute("src", "<%= " + server + ".getImageURL((com.gp.api.jsp.MxChartDescription) webAppAccess.callMethod(\""
			+ name + "builderHelper.generateChart\", " + server + ")) %>");
	}
}

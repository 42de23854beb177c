/*
 * Turns builder inputs into a chart image description for the server charting component, and
 * handles the click requests such charts send back. generateChart first copies every input into
 * the instance fields through getHelperProperties, and the other instance methods read those
 * fields, so they see whatever the last generateChart call stored. A widget style comes from
 * inline XML, a file, a per-type entry in a shared properties file, or the old-style inputs, and
 * is then overlaid with 3D, legend, click action, title, popup, axis and data label settings. The
 * data becomes a COL/ROW model, either built for dial charts or transformed from a table, and the
 * style XML and model text are set on the description. callWebAppMethod receives the clicked cell
 * values placed in the URL by createWebAppActionURL, stores them in a variable and runs the named
 * action.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.builders.webapp.WebChartsBuilder;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.JSPSupport;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.gp.api.jsp.MxChartDescription;
import com.gp.api.jsp.MxServerComponent;
import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.MxDecoratedTextStyle;
import com.gp.api.styles.MxPopupStyle;
import com.gp.api.styles.MxStandardConstants;
import com.gp.api.styles.MxTextStyle;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.axis.MxAxisStyle;
import com.gp.api.styles.chart.MxChartStyle;
import com.gp.api.styles.chart.MxGanttStyle;
import com.gp.api.styles.format.MxFormatStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class WebChartsHelper extends BuilderHelper
{
	/**
	 * Cache shared by all instances, loaded from charttypes.properties on the first
	 * getFilePathForStyle call. If loading fails, an empty Properties object is still cached, so
	 * the file is never read again and every lookup returns null.
	 */
	static Properties chartprops = null;

	/**
	 * These fields hold the inputs read by the last getHelperProperties call; each generateChart
	 * call overwrites them.
	 */
	String name;
	String charttype;
	String chartstyle;
	boolean customstyle;
	String dialvalue;
	String dialupperlimit;
	IXml dialranges;
	IXml chartdata;
	String charttitle;
	String imagetype;
	Object chartwidth;
	Object chartheight;
	String is3d;
	String hasaction;
	String actiontype;
	String javascript;
	String webappaction;
	boolean excludebadcolumns;
	IXml axistable;
	String haslegend;
	String popup;
	String datasourceformat;
	String xaxistag;
	String yaxistag;
	String columnlisttype;
	IXml columnlist;
	String labelplacement;
	String labelstyle;
	String labelmultiline;
	String labeldecoration;
	String labelpattern;
	String logdata;
	String localizedresource;
	String localizedprefix;

	String stylesource;
	String styledata;
	String stylevariable;
	String columnstoinclude;
	String columnstoskip;

	/**
	 * Plain inputs come from getProperty and the rest from getIndirectValue. The String casts
	 * require those inputs to hold strings; only ChartStyle is converted with toString.
	 * Boolean.valueOf gives false for null or any text other than "true" in any case, so
	 * CustomStyle and ExcludeBadColumns default to off.
	 */
	private void getHelperProperties(WebAppAccess webAppAccess)
	{
		name = (String)getProperty(webAppAccess, "Name");
		Object o = getIndirectValue(webAppAccess, "ChartStyle");
		chartstyle = (o != null ? o.toString() : null);
		customstyle = Boolean.valueOf((String) getProperty(webAppAccess, "CustomStyle")).booleanValue();
		dialvalue = (String)getIndirectValue(webAppAccess, "DialValue");
		dialupperlimit = (String)getIndirectValue(webAppAccess, "DialUpperLimit");
		dialranges = (IXml)getProperty(webAppAccess, "DialRanges");
		charttitle = (String)getIndirectValue(webAppAccess, "ChartTitle");
		imagetype  = (String)getProperty(webAppAccess, "ImageType");
		is3d = (String)getProperty(webAppAccess, "Is3D");
		hasaction = (String)getProperty(webAppAccess, "HasAction");
		actiontype = (String)getProperty(webAppAccess, "ActionType");
		javascript = (String)getIndirectValue(webAppAccess, "JavaScriptAction");
		webappaction = (String)getProperty(webAppAccess, "WebAppAction");
		haslegend = (String)getProperty(webAppAccess, "HasLegend");
		popup = (String)getProperty(webAppAccess, "Popup");
		xaxistag = (String)getIndirectValue(webAppAccess, "XAxisTag");
		columnlisttype = (String)getProperty(webAppAccess, "ColumnListType");
		columnlist = (IXml)getProperty(webAppAccess, "ColumnList");
		chartwidth = getIndirectValue(webAppAccess, "ChartWidth");
		chartheight = getIndirectValue(webAppAccess, "ChartHeight");
		charttype = (String)getProperty(webAppAccess, "ChartType");
		chartdata = (IXml)getIndirectValue(webAppAccess, "ChartData");
		axistable = (IXml)getProperty(webAppAccess, "AxisTable");
		datasourceformat = (String)getProperty(webAppAccess, "DataSourceFormat");
		labelplacement = (String)getProperty(webAppAccess, "LabelPlacement");
		labelstyle = (String)getProperty(webAppAccess, "LabelStyle");
		labelmultiline = (String) getProperty(webAppAccess, "LabelMultiline");
		labeldecoration = (String)getProperty(webAppAccess, "LabelDecoration");
		labelpattern = (String)getIndirectValue(webAppAccess, "LabelPattern");
		logdata = (String)getProperty(webAppAccess, "LogData");
		localizedresource = (String)getProperty(webAppAccess, "LocalizedResource");
		localizedprefix = (String)getProperty(webAppAccess, "LocalizedPrefix");
		stylesource = (String)getProperty(webAppAccess, "StyleSource");
		styledata = (String)getProperty(webAppAccess, "StyleData");
		stylevariable = (String)getProperty(webAppAccess, "StyleVariable");
		columnstoinclude = (String)getIndirectValue(webAppAccess, "ColumnsToInclude");
		columnstoskip = (String)getIndirectValue(webAppAccess, "ColumnsToSkip");
		excludebadcolumns = Boolean.valueOf((String)getProperty(webAppAccess, "ExcludeBadColumns")).booleanValue();
	}

	/**
	 * Returns -1 for null or unparsable input, so callers treat any non-positive result as "not
	 * set". An IXml contributes its text and anything else its toString, trimmed. For example,
	 * "300" gives 300, "250.7" fails the integer parse and truncates to 250, and "abc" gives -1.
	 */
	private int getAsInteger(Object o)
	{
		int v = -1;
		if (o == null)
			return v;
		String s = "";
		if (o instanceof IXml)
		{
			s = ((IXml) o).getText();
		}
		else
		{
			s = o.toString();
		}
		if (s != null)
			s = s.trim();
		try
		{
			v = Integer.valueOf(s).intValue();
		}
		catch (Exception e)
		{
			// failed
		}
		// The double parse is tried only when the integer parse left the -1 default; a genuine
		// "-1" also reaches it and yields -1 again.
		if (v == -1)
		{
			try
			{
				v = (int)Double.valueOf(s).doubleValue();
			}
			catch (Exception e)
			{
				// failed
			}
		}
		return v;
	}


	/**
	 * Only a missing style file read through the first file branch throws FileNotFoundException
	 * out of this method. The old-style path in handleOldStyleInputs swallows it instead.
	 */
	public Object generateChart(WebAppAccess webAppAccess, MxServerComponent serverComponent) throws FileNotFoundException
	{
		getHelperProperties(webAppAccess);
		String filepath = null;
		IXml	styleXml = null;

		// A custom style takes priority over the chart type. Its text is either a full XML style
		// or a path relative to the HTML root.
		if(customstyle && chartstyle != null)
		{
			try
			{
				styleXml = XmlUtil.parseXml(chartstyle);
			}
			catch(java.io.IOException ioe)
			{
				// not XML, so treat the style as a file path
				filepath = chartstyle;
			}
		}
		else if(charttype != null)
		{
			// load chart style form styles file
			filepath = getFilePathForStyle(charttype);
		}

		// The description is filled in step by step; any part not set here keeps whatever
		// newImageSpec supplied.
		MxChartDescription chart = serverComponent.newImageSpec();
		//
		// width and height
		int w = getAsInteger(chartwidth);
		// Width and height apply only when positive, so unparsable or missing sizes (-1) leave the
		// defaults. Only the height is capped: 3500 becomes 2000.
		int h = getAsInteger(chartheight);
		if (w > 0)
		{
			chart.width = w;
		}
		if (h > 0)
		{
			// limit height
			if (h > 2000)
				h = 2000;
			chart.height = h;
		}
		//
		// image type
		if (imagetype != null && imagetype.length() > 0 && !"style".equals(imagetype))
		{
			chart.type = imagetype;
		}
		//
		// chart style: get from file or from XML
		MxWidgetStyle widgetStyle = null;
		if (styleXml != null)
		{
			// The parsed IXml is serialized back to text because MxWidgetStyle.read is given a
			// string here.
			widgetStyle = MxWidgetStyle.read(styleXml.toString(), null);
		}
		else if (filepath != null)
		{
			InputStream chartInput = null;
			try
			{
				// The path is appended to the HTML root directory. getFilePathForStyle guarantees
				// a leading separator for paths it returns, e.g. "/styles/bar.xml".
				chartInput = new FileInputStream(new File(BSConfig.getHtmlRootDir() + filepath));
				widgetStyle = MxWidgetStyle.read(chartInput, null);
			}
			finally
			{
				if (chartInput != null)
				{
					try
					{
						chartInput.close();
					}
					catch (Exception e)
					{
						LogEvent.writeLogEntryMsgWithThrowable(2, 4,
							"Unable to close chart style input stream", e);
					}
				}
			}
		}
		// This fallback is reached when there was no custom style or chart type, or when the style
		// could not be read into a widget style.
		if (widgetStyle == null)
			widgetStyle = handleOldStyleInputs(webAppAccess);
		//
		// chart style seetings
		MxChartStyle chartStyle = null;
		// 3D, legend and click action settings exist only on chart styles; other widget styles
		// skip this block.
		if (widgetStyle instanceof MxChartStyle)
			chartStyle = (MxChartStyle) widgetStyle;
		if (chartStyle != null)
		{
			// 3d settings
			if ("true".equals(is3d) || "false".equals(is3d))
			{
				chartStyle.is3D = "true".equals(is3d);
			}
			// legend
			if ("true".equals(haslegend) || "false".equals(haslegend))
			{
				chartStyle.legend.isVisible = ("true".equals(haslegend));
			}
			// click action
			addClickAction(webAppAccess, chartStyle);
		}
		// title
		if (widgetStyle != null && charttitle != null && charttitle.length() > 0)
		{
			widgetStyle.title.text.value = charttitle;
		}
		// popup options
		if (widgetStyle != null && "mouseover".equals(popup))
			widgetStyle.popup.showOn = MxPopupStyle.Popup.MOUSEOVER;
		else if (widgetStyle != null && "mousedown".equals(popup))
			widgetStyle.popup.showOn = MxPopupStyle.Popup.MOUSEDOWN;
		else if (widgetStyle != null && "disabled".equals(popup))
			widgetStyle.popup.showOn = MxPopupStyle.Popup.DISABLED;
		//
		// axis setting
		addAxesToInputTable(webAppAccess, widgetStyle);
		//
		// data label settings
		addDataLabelSettings(webAppAccess, widgetStyle);
		//
		// data:  special processing for dial charts
		IXml transformeddata = null;
		// Missing data gets an empty element and the rowsetrow format, so the transform below
		// still runs and produces an empty XML model.
		if(chartdata == null)
		{
			transformeddata = XmlUtil.create("empty");	// Provide a default
			datasourceformat = "rowsetrow"; // Default datasourceformat
		}
		else
		{
			transformeddata = chartdata;
		}
		// Dial charts ignore the supplied data and the data format; their model is built from the
		// dial inputs.
		if ("dial".equals(charttype))
		{
			transformeddata = getDialModel(webAppAccess);
		}
		//
		// data:  transform if necessary
		else if(transformeddata != null && (datasourceformat != null && datasourceformat.length() > 0))
		{
			transformeddata = transformData(webAppAccess, transformeddata);
		}
		//
		// data:  debug log data
		if (logdata != null && logdata.equals("true"))
		{
			LogCategory info = LogCategory.getInfoLevelInstance("valvatia.system.debugTracing");
			if(info != null)
			{
				info.info("Chart Data:\n" + ((transformeddata != null) ? transformeddata.toString() : "null"));
			}
		}

		// The description receives the style as XML text, so every change above must be made
		// before this call.
		if(widgetStyle != null)
		{
			chart.style = widgetStyle.toXML();
		}
		// data
		try
		{
			// A model is set whenever transformeddata is non-null; a NullPointerException while
			// converting it is ignored and leaves the model unset.
			if(transformeddata != null)
			{
				chart.model = transformeddata.toString();
			}
		}
		catch (NullPointerException npe)
		{
			// ignore the chart data if it cannot be converted
		}
		return chart;
	}


	//===========================================================================
	//
	// handle the old style inputs: style from a variable or a style file
	//
	private MxWidgetStyle handleOldStyleInputs(WebAppAccess webAppAccess)
	{
		// A style variable's value is used through toString, so it may hold XML text or an
		// element. Any other stylesource reads the StyleData path under the HTML root.
		MxWidgetStyle widgetStyle = null;
		if (stylesource != null && stylesource.equals("variable"))
		{
			// A missing variable leaves the result null, and generateChart then continues with no
			// style.
			Variable var = webAppAccess.getVariables().getVariable(stylevariable);
			if (var != null)
			{
				widgetStyle = MxWidgetStyle.read(var.getValue().toString(), null);
			}
		}
		else
		{
			InputStream chartInput = null;
			try
			{
				// Unlike generateChart, this path catches FileNotFoundException, so a missing
				// legacy style file yields null instead of an exception.
				chartInput = new FileInputStream(new File(BSConfig.getHtmlRootDir() + styledata));
				widgetStyle = MxWidgetStyle.read(chartInput, null);
			}
			catch (FileNotFoundException e)
			{
				// style file not found; no style is returned
			}
			finally
			{
				if (chartInput != null)
				{
					try
					{
						chartInput.close();
					}
					catch (Exception e)
					{
						LogEvent.writeLogEntryMsgWithThrowable(2, 4,
							"Unable to close chart style input stream", e);
					}
				}
			}
		}

		return widgetStyle;
	}


	/**
	 * Maps a chart type to a style file path through entries named
	 * "com.valvatia.webcharts.<type>.file". It returns null when the properties could not be
	 * loaded or have no entry for the type.
	 */
	public static String getFilePathForStyle(String type)
	{
		if (chartprops == null)
		{
			// The properties are loaded into a local object and published only after loading ends,
			// so a failed load still caches a (possibly empty) object.
			Properties props = new Properties();
			InputStream chartInput = null;
			try
			{
				String proppath = BSConfig.getHomedir() + "/factory/samples/WebCharts/charttypes.properties";
				File file = new File(proppath);
				chartInput = new FileInputStream(file);
				props.load(chartInput);
			}
			catch (Exception e)
			{
				// failed to open properties
			}
			finally
			{
				if(chartInput != null)
				{
					try
					{
						chartInput.close();
					}
					catch (Exception e)
					{
						LogEvent.writeLogEntryMsgWithThrowable(2, 4,
							"Unable to close chart style input stream", e);
					}
				}

			}


			// Assigned even after a failed load, which prevents repeated attempts to open the
			// file.
			chartprops = props;
		}
		if (chartprops != null)
		{
			// Keys are lowercased, so type "Bar" looks up "com.valvatia.webcharts.bar.file".
			String propname = "com.valvatia.webcharts." + type + ".file";
			String path = chartprops.getProperty( propname.toLowerCase() );
			if (path != null)
			{
				// A relative path gets a leading slash, so "styles/bar.xml" becomes
				// "/styles/bar.xml" and joins cleanly onto the HTML root directory.
				if(!path.startsWith("/") && !path.startsWith("\\"))
				{
					return "/" + path;
				}
				return path;
			}
		}
		return null;
	}

	//===========================================================================
	//
	// method to call when doing actions on a web page
	//
	public Object callWebAppMethod(WebAppAccess webAppAccess)
	{
		String varName = webAppAccess.getRequestInputs().getInputValue("varName");
		String actionName = webAppAccess.getRequestInputs().getInputValue("actionName");
		// Without varName only the action is run. With it, the variable must hold colIndex,
		// colLabel, rowIndex and rowLabel elements, because each lookup result is used directly.
		if (varName != null)
		{
			IXml value = webAppAccess.getVariables().getXmlElement(varName, "colIndex");
			value.setText(webAppAccess.getRequestInputs().getInputValue("colIndex"));
			value = webAppAccess.getVariables().getXmlElement(varName, "colLabel");
			value.setText(webAppAccess.getRequestInputs().getInputValue("colLabel"));
			value = webAppAccess.getVariables().getXmlElement(varName, "rowIndex");
			value.setText(webAppAccess.getRequestInputs().getInputValue("rowIndex"));
			value = webAppAccess.getVariables().getXmlElement(varName, "rowLabel");
			value.setText(webAppAccess.getRequestInputs().getInputValue("rowLabel"));
		}

		return webAppAccess.processAction(actionName);
	}

	//===========================================================================
	//
	// dial model structure
	//
	private IXml getDialModel(WebAppAccess webAppAccess)
	{
		IXml model = XmlUtil.create("XML");
		model.setAttribute("type", "default");
		IXml row1 = model.addChildElement("ROW");
		// Missing dial values default to "0", and the fields themselves are overwritten, so later
		// reads in this call also see "0".
		if (dialvalue == null)
			dialvalue = "0";
		if (dialupperlimit == null)
			dialupperlimit = "0";
		row1.setAttribute("col0", dialvalue);
		if (dialranges != null)
		{
			int count = 0;
			List ranges = dialranges.getChildren();
			IXml row2 = model.addChildElement("ROW");
			for (Iterator it = ranges.iterator(); it.hasNext(); )
			{
				IXml n = (IXml) it.next();
				IXml col = XmlUtil.create("COL");
				String label = n.getText("label");
				String labellookup = label;
				// Localization looks up the label, with the optional prefix, as an XML-safe
				// element name in the resource variable's XML. Any lookup failure keeps the
				// original label.
				if (localizedresource != null && localizedresource.length() >= 0)
				{
					// localize the label
					try
					{
						Variable resvar = webAppAccess.getVariables().getVariable(localizedresource);
						if (resvar != null)
						{
							IXml localdata = (IXml) resvar.getValue();
							if (localdata != null)
							{
								if (localizedprefix != null && localizedprefix.length() > 0)
								{
									labellookup = localizedprefix + label;
								}
								String key = StringUtil.getSafeXMLName(labellookup);
								if (key != null)
								{
									IXml x = localdata.findElement(key);
									if (x != null)
										label = x.getText();
								}
							}
						}
					}
					catch (Exception e)
					{
					}
				}
				col.setText(label);
				// Inserting each COL before the first ROW keeps all COLs ahead of the ROWs, in
				// range order.
				model.insertBefore(col, row1);
				//
				// if we are on the 1st column of tick marks, add limit to list
				if (count == 1)
					row1.setAttribute("col" + count, dialupperlimit);
				else if (count > 1)
					row1.setAttribute("col" + count, "0");
				//
				// get the location of the crossover point
				String percent = (String)getIndirectValue(webAppAccess, "DialRange_" + count);
				// The post-increment makes count the index of the next range for the following
				// loop pass.
				row2.setAttribute("col" + count++, percent);
			}
			return model;
		}

		// Without ranges the model has one COL labelled "empty" and only the value ROW.
		IXml col = XmlUtil.create("COL");
		col.setText("empty");
		model.insertBefore(col, row1);
		return model;
	}


	//===========================================================================
	//
	// add the click action to the chart style
	//
	private void addClickAction(WebAppAccess webAppAccess, MxChartStyle chartStyle)
	{
		// Only when hasaction is "true". ActionType "JavaScript" uses the script text,
		// "WebAppAction" uses a server round trip, and any other value builds a call to a page
		// function named "<name>OnClick".
		if ("true".equals(hasaction))
		{
			if ("JavaScript".equals(actiontype))
			{
				chartStyle.elements.action = createJavaScript(webAppAccess);
			}
			else if ("WebAppAction".equals(actiontype))
			{
				chartStyle.elements.action = createWebAppActionURL(webAppAccess);
			}
			else
			{
				// do the old style callback
				chartStyle.elements.action = createActionURL(webAppAccess);
			}
		}
	}

	private String createJavaScript(WebAppAccess webAppAccess)
	{
		// The script text is used as given, prefixed with "javascript:", so the input must be a
		// complete script expression.
		return "javascript:" + javascript;
	}

	private String createWebAppActionURL(WebAppAccess webAppAccess)
	{
		// The URL calls callWebAppMethod through the page object named "<name>builderHelper",
		// passing the click variable and action name as request inputs.
		String methodWrapper = name + "builderHelper.callWebAppMethod";
		// The $(...) placeholders are left for the chart to fill in with the clicked cell when the
		// action fires. callWebAppMethod reads them back as colLabel, colIndex, rowLabel and
		// rowIndex.
		String[] args = {"varName", name + "ClickValues",
						 "actionName", webappaction,
						 "colLabel", "$(colLabel)",
						 "colIndex", "$(colIndex)",
						 "rowLabel", "$(rowLabel)",
						 "rowIndex", "$(rowIndex)"};

		String url = JSPSupport.getActionURL(webAppAccess, methodWrapper, args);

		// these are in the $() so they don't get replaced right off the bat
		// try decoding these so they work.
		url = StringUtil.replace(url, "%24%28rowIndex%29", "$(rowIndex)");
		url = StringUtil.replace(url, "%24%28colIndex%29", "$(colIndex)");
		url = StringUtil.replace(url, "%24%28rowLabel%29", "$(rowLabel)");
		url = StringUtil.replace(url, "%24%28colLabel%29", "$(colLabel)");
		url = StringUtil.replace(url, "%24(rowIndex)", "$(rowIndex)");
		url = StringUtil.replace(url, "%24(colIndex)", "$(colIndex)");
		url = StringUtil.replace(url, "%24(rowLabel)", "$(rowLabel)");
		url = StringUtil.replace(url, "%24(colLabel)", "$(colLabel)");

		return url;
	}


	private String createActionURL(WebAppAccess webAppAccess)
	{
		// Produces "javascript:<name>OnClick( '$(m1)',  '$(m2)' ...)" with one quoted placeholder
		// per macro in WebChartsBuilder.webChartMacros, skipping "rowData".
		StringBuffer url = new StringBuffer();
		url.append("javascript:").append(name).append("OnClick(");
		for (int i = 0; i < WebChartsBuilder.webChartMacros.length; i++)
		{
			String macro = WebChartsBuilder.webChartMacros[i];
			if(!"rowData".equals(macro))
			{
				url.append(" '$(").append(macro).append(")'");
				if(i < WebChartsBuilder.webChartMacros.length-1)
				{
					url.append(", ");
				}
			}
		}
		url.append(")");
		return url.toString();
	}



	//===========================================================================

	//
	// axis settings
	//
	private void addAxesToInputTable(WebAppAccess webAppAccess, MxWidgetStyle widgetStyle)
	{
		if (axistable == null)
		{
			return;
		}

		try
		{
			// get indirect attributes for this control
			getIndirectAxisSettings(webAppAccess);

			// Only children named "Input" are applied here, although getIndirectAxisSettings
			// updates every child of the axis table.
			List inputs = axistable.getChildren("Input");
			for (Iterator it = inputs.iterator(); it.hasNext(); )
			{
				IXml input = (IXml) it.next();
				String axisname = input.getText("Axis");

				Class css = widgetStyle.getClass();
				try
				{
					// The Axis text must name a public field of the concrete style class, because
					// getField finds only public members. An unknown name throws and is logged,
					// and the loop moves on to the next axis.
					Field field = css.getField(axisname);
					if (field != null)
					{
						// The field's type picks the settings applied. A standard axis gets scale,
						// format, parse and multiline settings; a Gantt X axis gets multiline and
						// label format; a Gantt Y axis gets only multiline.
						Object o = field.get(widgetStyle);
						if (o instanceof MxAxisStyle)
						{
							MxAxisStyle axis = (MxAxisStyle) o;
							if (axis != null)
							{
								addAxisSettings(axis, input);
							}
						}
						else if (o instanceof MxGanttStyle.GanttXAxisStyle)
						{
							MxGanttStyle.GanttXAxisStyle axis = (MxGanttStyle.GanttXAxisStyle) o;
							if (axis != null)
							{
								addTextSettings(axis, input);
								String formatpattern = input.getText("FormatPattern");
								if (formatpattern != null && formatpattern.length() > 0)
								{
									axis.labelFormat.pattern = formatpattern;
									// Setting the format style to PATTERN is what makes the
									// charting component use the pattern string just assigned.
									axis.labelFormat.style = MxFormatStyle.Style.PATTERN;
								}
							}
						}
						else if (o instanceof MxGanttStyle.GanttYAxisStyle)
						{
							MxGanttStyle.GanttYAxisStyle axis = (MxGanttStyle.GanttYAxisStyle) o;
							if (axis != null)
							{
								addTextSettings(axis, input);
							}
						}
					}
				}
				catch (Exception e)
				{
					LogEvent.writeLogEntryMsgWithThrowable(3, 4,
						"Unable to find axis for chart:" + axisname, e);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Only "true" or "false" change the multiline flag; any other text leaves it unchanged.
	 */
	private void addTextSettings(MxTextStyle textStyle, IXml values)
	{
		String multiline = values.getText("MultiLine");
		if (multiline != null && multiline.length() > 0)
		{
			if ("true".equals(multiline))
				textStyle.isMultiline = true;
			else if("false".equals(multiline))
				textStyle.isMultiline = false;
		}
	}

	/**
	 * Each non-empty input overrides the style and empty or missing ones keep it. Unlike
	 * addTextSettings, any non-empty MultiLine value other than "true" turns multiline off.
	 */
	private void addAxisSettings(MxAxisStyle axisStyle, IXml values)
	{
		String multiline = values.getText("MultiLine");
		String formatpattern = values.getText("FormatPattern");
		String parsepattern = values.getText("ParsePattern")  ;
		String scalemin = values.getText("ScaleMin");
		String scalemax = values.getText("ScaleMax");

		if (scalemin != null && scalemin.length() > 0)
		{
			axisStyle.scaleMin = String.valueOf(scalemin);
		}
		if (scalemax != null && scalemax.length() > 0)
		{
			axisStyle.scaleMax = String.valueOf(scalemax);
		}
		if (formatpattern != null && formatpattern.length() > 0)
		{
			axisStyle.labelFormat.pattern = formatpattern;
			axisStyle.labelFormat.style = MxFormatStyle.Style.PATTERN;
		}
		if (parsepattern != null && parsepattern.length() > 0)
		{
			axisStyle.parseFormat.pattern = parsepattern;
			axisStyle.parseFormat.style = MxFormatStyle.Style.PATTERN;
		}
		if (multiline != null && multiline.length() > 0)
		{
			axisStyle.labelStyle.isMultiline = "true".equals(multiline);
		}
	}


	//===========================================================================

	//
	// data label settings
	//
	private void addDataLabelSettings(WebAppAccess webAppAccess, MxWidgetStyle widgetStyle)
	{
		try
		{
			Class css = widgetStyle.getClass();
			Field field = css.getField("dataLabels");
			if (field != null)
			{
				Object o = field.get(widgetStyle);
				MxDataLabelStyle dataLabelStyle = (MxDataLabelStyle) o;
				if (dataLabelStyle != null)
				{
					setLabelStyle(dataLabelStyle, labelstyle);
					setLabelPlacement(dataLabelStyle, labelplacement);
					setLabelMultiline(dataLabelStyle, labelmultiline);
					setLabelDecoration(dataLabelStyle, labeldecoration);
					// The pattern text is applied only in "pattern" label mode, matching the
					// PATTERN style set by setLabelStyle.
					if (labelpattern != null && "pattern".equals(labelstyle))
					{
						dataLabelStyle.pattern.value = labelpattern;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * Maps the label style input to a data label mode; null or unknown values keep the style's
	 * current mode.
	 */
	private static void setLabelStyle(MxDataLabelStyle labelStyle, String style)
	{
		if ("none".equals(style))
			labelStyle.style = MxDataLabelStyle.DataLabels.NONE;
		else if ("value".equals(style))
			labelStyle.style = MxDataLabelStyle.DataLabels.VALUE;
		else if ("row".equals(style))
			labelStyle.style = MxDataLabelStyle.DataLabels.ROWLABEL;
		else if ("column".equals(style))
			labelStyle.style = MxDataLabelStyle.DataLabels.COLUMNLABEL;
		else if ("pattern".equals(style))
			labelStyle.style = MxDataLabelStyle.DataLabels.PATTERN;
	}


	/**
	 * Only "outside" and "inside" are recognized; other values keep the current placement.
	 */
	private static void setLabelPlacement(MxDataLabelStyle labelStyle, String placement)
	{
		if ("outside".equals(placement))
			labelStyle.placement = MxDataLabelStyle.Placement.OUTSIDE;
		else if ("inside".equals(placement))
			labelStyle.placement = MxDataLabelStyle.Placement.INSIDE;
	}

	private static void setLabelMultiline(MxDataLabelStyle labelStyle, String multi)
	{
		// the data label style is set through its text style
		if ("true".equals(multi))
			((MxTextStyle) labelStyle).isMultiline = true;
		else if ("false".equals(multi))
			((MxTextStyle) labelStyle).isMultiline = false;
	}

	/**
	 * Maps decoration names to constants; note that "simple" selects BORDER. Unknown names leave
	 * the decoration unchanged.
	 */
	private static void setLabelDecoration(MxDataLabelStyle labelStyle, String decoration)
	{
		if ("none".equals(decoration))
			((MxDecoratedTextStyle) labelStyle).decoration.style = MxStandardConstants.Decoration.NONE;
		else if ("simple".equals(decoration))
			((MxDecoratedTextStyle) labelStyle).decoration.style = MxStandardConstants.Decoration.BORDER;
		else if ("double".equals(decoration))
			((MxDecoratedTextStyle) labelStyle).decoration.style = MxStandardConstants.Decoration.DOUBLE;
		else if ("bevel".equals(decoration))
			((MxDecoratedTextStyle) labelStyle).decoration.style = MxStandardConstants.Decoration.BEVEL;
		else if ("thinround".equals(decoration))
			((MxDecoratedTextStyle) labelStyle).decoration.style = MxStandardConstants.Decoration.THINROUND;
		else if ("round".equals(decoration))
			((MxDecoratedTextStyle) labelStyle).decoration.style = MxStandardConstants.Decoration.ROUND;
		else if ("shadow".equals(decoration))
			((MxDecoratedTextStyle) labelStyle).decoration.style = MxStandardConstants.Decoration.SHADOW;
		else if ("roundshadow".equals(decoration))
			((MxDecoratedTextStyle) labelStyle).decoration.style = MxStandardConstants.Decoration.ROUNDSHADOW;
		else if ("frameopened".equals(decoration))
			((MxDecoratedTextStyle) labelStyle).decoration.style = MxStandardConstants.Decoration.FRAMEOPENED;
		else if ("frameclosed".equals(decoration))
			((MxDecoratedTextStyle) labelStyle).decoration.style = MxStandardConstants.Decoration.FRAMECLOSED;
		else if ("frametopbottom".equals(decoration))
			((MxDecoratedTextStyle) labelStyle).decoration.style = MxStandardConstants.Decoration.FRAMETOPBOTTOM;
	}


	/**
	 * Overwrites the text of the i-th child of the column list, in place, with the ColumnName_<i>
	 * input. This lets indirect inputs rename the listed columns before transformData reads them.
	 */
	private void getIndirectColumnNames(WebAppAccess app)
	{
		if (columnlist != null)
		{
			List columns = columnlist.getChildren();
			for (int i = 0; i < columns.size(); i++)
			{
				IXml col = (IXml) columns.get(i);
				String indirectName = (String)getIndirectValue(app, "ColumnName_" + i);
				col.setText(indirectName);
			}
		}
	}


	/**
	 * For each axis entry, reads the AxisFormat_, AxisParse_, AxisScaleMin_ and AxisScaleMax_
	 * inputs suffixed with the axis name. Non-empty values are written into the entry in place,
	 * where addAxisSettings later picks them up.
	 */
	private void getIndirectAxisSettings(WebAppAccess app)
	{
		if (axistable != null)
		{
			List axes = axistable.getChildren();
			for (int i = 0; i < axes.size(); i++)
			{
				IXml axis = (IXml) axes.get(i);
				String axisName = axis.getText("Axis");

				String formatpattern = (String)getIndirectValue(app, "AxisFormat_" + axisName);
				String parsepattern = (String)getIndirectValue(app, "AxisParse_" + axisName);
				String scalemin = (String)getIndirectValue(app, "AxisScaleMin_" + axisName);
				String scalemax = (String)getIndirectValue(app, "AxisScaleMax_" + axisName);
				String indirectName = (String)getIndirectValue(app, "ColumnName_" + i);

				if (formatpattern != null && formatpattern.length() > 0)
				{
					axis.setText("FormatPattern", formatpattern);
				}
				if (parsepattern != null && parsepattern.length() > 0)
				{
					axis.setText("ParsePattern", parsepattern);
				}
				if (scalemin != null && scalemin.length() > 0)
				{
					axis.setText("ScaleMin", scalemin);
				}
				if (scalemax != null && scalemax.length() > 0)
				{
					axis.setText("ScaleMax", scalemax);
				}
			}
		}
	}


	//===========================================================================
	//
	// if the caller has a table of data, we need to transform it into the chart friendly
	// format using XML model
	//
	//===========================================================================
	public IXml transformData(WebAppAccess app, IXml tableData)
	{
		// For any format other than rowsetrow or rowcol, the result stays the original uncloned
		// table, and localizeLabels then changes it in place.
		IXml result = tableData;

		List cols = null;

		// boolean:  do we include items of exclude items from list
		boolean includelist = true;

		// clone
		tableData = tableData.cloneElement();

		// get overridden column list names
		getIndirectColumnNames(app);

		// column list processing
		if (columnlisttype != null)
		{
			if (columnlisttype.equals("include"))
			{
				// The comma-separated inputs are used only when there is no column list at all. An
				// existing column list without "column" children yields an empty list, which keeps
				// every column.
				cols = getListControlXmlAsList(columnlist);
				if (cols == null)
				{
					cols = getCommaSeparatedAsList(columnstoinclude);
				}
			}
			else if (columnlisttype.equals("exclude"))
			{
				cols = getListControlXmlAsList(columnlist);
				if (cols == null)
				{
					cols = getCommaSeparatedAsList(columnstoskip);
				}
				includelist = false;
			}
			else if (columnlisttype.equals("all"))
			{
				// "all", a null list type or any unrecognized type leave cols null, so every
				// column is kept.
				cols = null;
			}
		}

		// transform
		if ("rowsetrow".equals(datasourceformat))
		{
			result = transformRowsetRowData(tableData, xaxistag, cols, includelist,excludebadcolumns);
		}
		else if ("rowcol".equals(datasourceformat))
		{
			// Both formats share the same transform; the choice between x-axis and field-name mode
			// depends only on xaxistag.
			result = transformRowsetRowData(tableData, xaxistag, cols, includelist,excludebadcolumns);
		}

		// localize column values using resource data
		localizeLabels(app, result, localizedresource, localizedprefix);

		return result;
	}



	/**
	 * Replaces the text of each COL and ROW with the resource entry whose element name is the
	 * XML-safe form of the prefix plus the text. Texts without an entry are kept. The same,
	 * modified element is returned, and any exception leaves the changes made so far.
	 */
	public static IXml localizeLabels(WebAppAccess webAppAccess, IXml chartdata, String localizedResource, String prefix)
	{
		if (chartdata == null)
		{
			return null;
		}

		if (localizedResource == null || localizedResource.length() == 0)
		{
			return chartdata;
		}

		try
		{
			Variable resvar = webAppAccess.getVariables().getVariable(localizedResource);
			IXml localdata = null;
			if (resvar != null)
			{
				localdata = (IXml) resvar.getValue();
			}
			if (localdata != null)
			{
				List cols = chartdata.getChildren("COL");
				for (Iterator it = cols.iterator(); it.hasNext(); )
				{
					IXml col = (IXml) it.next();
					String propname = col.getText();
					if (prefix != null && prefix.length() > 0)
					{
						propname = prefix + propname;
					}
					String key = StringUtil.getSafeXMLName(propname);
					if (key != null)
					{
						IXml x = localdata.findElement(key);
						if (x != null)
						{
							col.setText(x.getText());
						}
					}
				}
				// Rows
				List rows = chartdata.getChildren("ROW");
				for (Iterator it = rows.iterator(); it.hasNext(); )
				{
					IXml row = (IXml) it.next();
					String propname = row.getText();
					if (prefix != null && prefix.length() > 0)
					{
						propname = prefix + propname;
					}
					String key = StringUtil.getSafeXMLName(propname);
					if (key != null)
					{
						IXml x = localdata.findElement(key);
						if (x != null)
						{
							row.setText(x.getText());
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return chartdata;
	}


	//
	// List Control Functions
	//
	private static List getListControlXmlAsList(IXml xml)
	{
		// Returns null only for a null list; a list without "column" children gives an empty list.
		if (xml == null)
			return null;
		List cols = new ArrayList();
		List columns = xml.getChildren("column");
		for (Iterator it = columns.iterator(); it.hasNext(); )
		{
			IXml col = (IXml) it.next();
			cols.add(col.getText());
		}
		return cols;
	}


	/**
	 * Always returns a list. Tokens are trimmed and StringTokenizer skips empty ones, so "a, b,,c"
	 * gives [a, b, c].
	 */
	private static List getCommaSeparatedAsList(String columlist)
	{
		List cols = new ArrayList();
		if (columlist != null && columlist.length() > 0)
		{
			StringTokenizer toker = new StringTokenizer(columlist, ",");
			while (toker.hasMoreElements())
			{
				cols.add(toker.nextToken().trim());
			}
		}
		return cols;
	}


	// see if string is in the given list to include or exclude
	private static boolean isInList(List list, String value)
	{
		// Matching uses exact, case-sensitive equals against column element names.
		return list.indexOf(value) != -1;
	}

	//
	// convert rowset data into format chartbuilder uses locally
	// where Col in model is Col in row in dataset and model ROW is the
	// rows in dataset formatted as
	//
	//	<XML >
	//		<COL>first</COL>
	//		<COL>second</COL>
	//		<ROW col0=".5" col1=".15" />
	//	</XML>
	//
	public static IXml transformRowsetRowData(IXml tableData, String xaxistag, List columns, boolean includelist, boolean skipBadColumns)
	{
		IXml chartData = XmlUtil.create("XML");

		// process each row in result set into chart native format
		IXml rowData = tableData.getFirstChildElement();

		// For example, with xaxistag "month" and rows (month=Jan, sales=5) and (month=Feb,
		// sales=7), the result is COL Jan, COL Feb and ROW "sales" with col0=5 and col1=7.
		boolean makeXAxis = (xaxistag != null && xaxistag.length() > 0);

		IXml firstRow = null;
		// loop through each row in the data
		int rowIndex = 0;
		while (rowData != null)
		{
			Iterator itCol = rowData.getChildren().iterator();

			// In include mode the listed fields are moved, in list order, ahead of the rest, so
			// the output columns follow the list order. This removes children from rowData, so
			// callers must pass a copy they can change.
			if (includelist && columns != null)
			{
				// ensure properties are in correct order
				List orderedXml = new ArrayList();
				for (Iterator it = columns.iterator(); it.hasNext(); )
				{
					IXml c = rowData.findElement(it.next().toString());
					if (c != null)
					{
						orderedXml.add(c);
						rowData.removeChildElement(c);
					}
				}
				//
				// any other elements remain in the list
				for (Iterator it = rowData.getChildren().iterator(); it.hasNext(); )
				{
					orderedXml.add(it.next());
				}
				itCol = orderedXml.iterator();
			}

			IXml lastTransformRow = null;

			// loop through all columns in this row
			int colIndex = 0;
			while (itCol.hasNext())
			{
				IXml colData = (IXml) itCol.next();
				// column name and value
				String colName = colData.getName();
				String colValue = colData.getText();

				// if the list includes columns by default, when can skip the check
				// if the list is in exclude mode, then we need to skip the check, but
				// when there are no items in the list, we cant check against an empty list
				// because the indexOf method will always return -1 on empty lists always
				// indicating a false condition
				boolean setHasName = includelist;

				// if the list is not empty
				if (columns != null && !columns.isEmpty())
				{
					// check whether the column is in the list
					setHasName = isInList(columns, colName);
				}

				if (makeXAxis)
				{
					if (xaxistag.equals(colName))
					{
						// create column with node value
						IXml col = XmlUtil.create("COL");
						col.setText(colValue);
						// The category label is placed ahead of the first ROW so that all COLs
						// stay before the ROWs; the x-axis value is never blanked as a bad value.
						chartData.insertBefore(col, firstRow);
					}
					else
					{
						// create attribute column names
						if ((skipBadColumns && isBad(colValue)))
						{
							colValue = "";
						}
						if (setHasName == includelist)
						{
							// Reuses the ROW already created for this field name by an earlier
							// source row, so each series collects one attribute per source row.
							IXml row = chartData.findElement("[ROW=" + colName + "]");
							// add the row
							if (row == null)
								row = chartData.addChildWithText("ROW", colName);
							lastTransformRow = row;
							if (firstRow == null)
								firstRow = row;
							// Here the attribute index is the source row position, so each source
							// row supplies one point of every series.
							row.setAttribute("col" + rowIndex, colValue);

						}
					}
				}
				else
				{
					if (setHasName == includelist)
					{
						if ((skipBadColumns && isBad(colValue)))
						{
							colValue = "";
						}
						// create the column
						IXml col = chartData.findElement("[COL=" + colName + "]");
						if (col == null)
						{
							col = XmlUtil.create("COL");
							chartData.insertBefore(col, firstRow);
						}
						// set the column name
						col.setText(colName);

						// check if a new row should be created
						String rowName = rowData.getText();
						IXml row = null;
						// A source row without its own text reuses the ROW made for its earlier
						// fields. lastTransformRow is reset for each source row, so its first kept
						// field starts a new ROW.
						if (rowName == null || rowName.length() == 0)
						{
							row = lastTransformRow;
						}
						else
						{
							rowName = rowName.trim();
							// Source rows with the same trimmed text merge into one ROW, and later
							// values overwrite earlier attributes with the same index.
							row = chartData.findElement("[ROW=" + rowName + "]");
						}
						if (row == null)
						{
							// add new row
							row = chartData.addChildElement("ROW");
						}

						lastTransformRow = row;
						if (firstRow == null)
							firstRow = row;

						// colIndex counts the kept fields only, so attribute names follow the COL order.
						row.setAttribute("col" + colIndex, colValue);
						colIndex++;
						if (rowName != null && rowName.length() > 0)
						{
							row.setText(rowName);
						}
					}
				}
			}
			rowData = rowData.getNextSiblingElement();
			rowIndex++;
		}
		return chartData;
	}

	/**
	 * Any value Double.parseDouble rejects counts as bad, including null and the empty string.
	 * Values such as "1e3" or " 5 " count as numeric.
	 */
	private static boolean isBad(String value)
	{
		boolean result = false;
		try
		{
			double x = Double.parseDouble(value);
		}
		catch (Exception e)
		{
			result = true;
		}
		return result;
	}
}

// Stand-in for the chart style of a chart server's API (a renderer, not served).
package com.gp.api.styles.chart;

import com.gp.api.styles.MxDataLabelStyle;
import com.gp.api.styles.MxWidgetStyle;
import com.gp.api.styles.axis.MxAxisStyle;

/**
 * The style of a chart: 3D or flat, its legend, its axes, its data labels, and the action of
 * its elements.
 */
public class MxChartStyle extends MxWidgetStyle
{
	public static class Legend
	{
		public boolean isVisible = true;
	}

	public static class Elements
	{
		/** the URL or script run when an element is clicked */
		public String action;
	}

	public boolean is3D = false;
	public Legend legend = new Legend();
	public Elements elements = new Elements();
	public MxAxisStyle xAxis = new MxAxisStyle();
	public MxAxisStyle yAxis = new MxAxisStyle();
	public MxDataLabelStyle dataLabels = new MxDataLabelStyle();
}

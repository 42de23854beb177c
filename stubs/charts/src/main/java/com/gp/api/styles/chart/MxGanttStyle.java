// Stand-in for the Gantt chart style of a chart server's API (a renderer, not served).
package com.gp.api.styles.chart;

import com.gp.api.styles.MxTextStyle;
import com.gp.api.styles.format.MxFormatStyle;

/**
 * The style of a Gantt chart: a time axis and a task axis.
 */
public class MxGanttStyle extends MxChartStyle
{
	public static class GanttXAxisStyle extends MxTextStyle
	{
		public MxFormatStyle labelFormat = new MxFormatStyle();
	}

	public static class GanttYAxisStyle extends MxTextStyle
	{
	}

	public GanttXAxisStyle timeAxis = new GanttXAxisStyle();
	public GanttYAxisStyle taskAxis = new GanttYAxisStyle();
}

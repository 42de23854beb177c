package com.valvatia.builders.webapp;

/**
 * The web charts builder as its helpers see it: the names of the chart values that a click on a
 * chart element hands on. The chart fills "$(name)" for each of them into the element's action,
 * and the click helper reads them back as request inputs.
 */
public class WebChartsBuilder
{
	/**
	 * The clicked element's column and row, by label and index, and "rowData", the source row
	 * itself, which the click helper looks up from the index. rowData is not passed in the
	 * action, so it does not come last, where the argument list would end with a comma.
	 */
	public static final String[] webChartMacros = {"rowData", "colLabel", "colIndex", "rowLabel", "rowIndex"};
}

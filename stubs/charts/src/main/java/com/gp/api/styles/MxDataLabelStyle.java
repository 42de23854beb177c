// Stand-in for the data label style of a chart server's API (a renderer, not served).
package com.gp.api.styles;

/**
 * The labels shown at the data points of a chart.
 */
public class MxDataLabelStyle extends MxDecoratedTextStyle
{
	/** what a label shows; PATTERN shows the pattern */
	public enum DataLabels { NONE, VALUE, ROWLABEL, COLUMNLABEL, PATTERN }

	public enum Placement { OUTSIDE, INSIDE }

	public DataLabels style = DataLabels.NONE;
	public Placement placement = Placement.OUTSIDE;
	public MxText pattern = new MxText();
}

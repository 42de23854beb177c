// Stand-in for the axis style of a chart server's API (a renderer, not served).
package com.gp.api.styles.axis;

import com.gp.api.styles.MxTextStyle;
import com.gp.api.styles.format.MxFormatStyle;

/**
 * A value axis: its scale, the format of its labels and of the values it parses.
 */
public class MxAxisStyle
{
	public String scaleMin;
	public String scaleMax;
	public MxFormatStyle labelFormat = new MxFormatStyle();
	public MxFormatStyle parseFormat = new MxFormatStyle();
	public MxTextStyle labelStyle = new MxTextStyle();
}

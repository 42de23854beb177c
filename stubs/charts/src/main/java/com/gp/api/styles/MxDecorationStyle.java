// Stand-in for the decoration style of a chart server's API (a renderer, not served).
package com.gp.api.styles;

/**
 * The frame of a text box.
 */
public class MxDecorationStyle
{
	public MxStandardConstants.Decoration style = MxStandardConstants.Decoration.NONE;
}

// Stand-in for the decorated text style of a chart server's API (a renderer, not served).
package com.gp.api.styles;

/**
 * A text style with a frame.
 */
public class MxDecoratedTextStyle extends MxTextStyle
{
	public MxDecorationStyle decoration = new MxDecorationStyle();
}

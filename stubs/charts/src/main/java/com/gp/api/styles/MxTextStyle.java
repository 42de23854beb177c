// Stand-in for the text style of a chart server's API (a renderer, not served).
package com.gp.api.styles;

/**
 * How a text is shown.
 */
public class MxTextStyle
{
	public boolean isMultiline = false;
	public MxText text = new MxText();
}

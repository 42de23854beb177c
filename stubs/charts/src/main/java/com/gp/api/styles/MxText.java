// Stand-in for a text value of a chart server's styles (a renderer, not served).
package com.gp.api.styles;

/**
 * A text shown on a chart.
 */
public class MxText
{
	public String value;
}

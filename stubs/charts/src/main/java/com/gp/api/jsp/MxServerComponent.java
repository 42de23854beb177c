// Stand-in for the server component of a chart server's JSP API (a renderer, not served).
package com.gp.api.jsp;

/**
 * The chart server as a page sees it; it hands out the image specs that a page fills.
 */
public class MxServerComponent
{
	public MxChartDescription newImageSpec()
	{
		return new MxChartDescription();
	}
}

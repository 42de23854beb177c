// Stand-in for the image spec of a chart server's JSP API (a renderer, not served).
package com.gp.api.jsp;

/**
 * What a chart image is to be made of: its size and image type, its style (XML, as
 * MxWidgetStyle.toXML writes it) and its data model (XML).
 */
public class MxChartDescription
{
	public int width = 400;
	public int height = 300;
	public String type = "png";
	public String style;
	public String model;
}

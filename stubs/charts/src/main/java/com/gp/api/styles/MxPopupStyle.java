// Stand-in for the popup style of a chart server's API (a renderer, not served).
package com.gp.api.styles;

/**
 * When the popup of a data point shows.
 */
public class MxPopupStyle
{
	public enum Popup { MOUSEOVER, MOUSEDOWN, DISABLED }

	public Popup showOn = Popup.MOUSEOVER;
}

// Stand-in for the format style of a chart server's API (a renderer, not served).
package com.gp.api.styles.format;

/**
 * How values are formatted: by their default form or by a pattern.
 */
public class MxFormatStyle
{
	public enum Style { DEFAULT, PATTERN }

	public Style style = Style.DEFAULT;
	public String pattern;
}

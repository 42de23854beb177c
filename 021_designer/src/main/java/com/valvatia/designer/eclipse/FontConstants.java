/*
 * Holds the preference key strings for bold and italic default fonts.
 */
package com.valvatia.designer.eclipse;

public class FontConstants {

	public static final String DEFAULT_FONT_BOLD = "defaultFont.bold";
    public static final String DEFAULT_FONT_ITALICS = "defaultFont.italics";
	
}

/*
 * Reads and writes integer outline-page settings, such as column widths, in one named section of
 * the plugin's dialog settings.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.eclipse.DesignerUIPlugin;

import org.eclipse.jface.dialogs.IDialogSettings;

public class DesignerSettings {

	private static final String SECTION_OUTLIINE = "Outline_Page"; //$NON-NLS1
	public static final String OUTLIINE_COLUMN_ONE_WIDTH = "Outline_Col_One_Width"; //$NON-NLS-1$
	public static final String OUTLIINE_COLUMN_TWO_WIDTH = "Outline_Col_Two_Width"; //$NON-NLS-1$
	public static final String OUTLIINE_COLUMN_THREE_WIDTH = "Outline_Col_Three_Width"; //$NON-NLS-1$
	
	/**
	 * Fetched once at class load, so the plugin's default instance must exist before this class is
	 * first used.
	 */
	static IDialogSettings settings = DesignerUIPlugin.getDefault().getDialogSettings();
	
	static int getOutlineSettingsInt(String key) {
		// Stays -1 when the section, or a valid integer under the key, is missing.
		int retVal = -1;
		IDialogSettings outSection = settings.getSection(SECTION_OUTLIINE);
		if (outSection != null) {
			try {
				retVal = outSection.getInt(key);
			} catch (Exception e) {
			}
		}
		return retVal;
	}
	static void setOutlineSettingsInt(String key, int value) {
		IDialogSettings outSection = settings.getSection(SECTION_OUTLIINE);
		// Created on first write.
		if (outSection == null) {
			outSection =  settings.addNewSection(SECTION_OUTLIINE);
		}
		outSection.put(key, value);
	}
}

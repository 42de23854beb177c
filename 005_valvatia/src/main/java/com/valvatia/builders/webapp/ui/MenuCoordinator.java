/*
 * Fills the choice list of the "MenuThemeFile" input with the names of the theme files in the
 * menuthemes preferences folder under the HTML root, with the ".xml" cut off. The folder is
 * scanned again on each initializeInputs call, and the method always returns null.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class MenuCoordinator extends WebAppBaseCoordinator {

	public String initializeInputs(boolean isNewBuilderCall) {

		DynamicBuilderInputDefinition def = context.findInputDefinition("MenuThemeFile");
		def.setArgument("ListDataObject", getThemes());

		return null;
	}

	/**
	 * Returns an empty list when the folder is missing, is not a directory, or holds no ".xml"
	 * files. Otherwise each name is cut at its first ".xml", so "blue.xml" gives "blue" and
	 * "a.xml.xml" gives "a".
	 */
	private List getThemes() {
		List list = new ArrayList();

		String sysDir = BSConfig.getHtmlRootDir();
		File f = new File(sysDir + "//WEB-INF//factory//preferences//menuthemes");
		if (!f.exists()) {
			return list;
		}
		if (!f.isDirectory()) {
			return list;
		}
		String[] themeFiles = f.list(new ThemeFilenameFilter());
		if (themeFiles.length == 0) {
			return list;
		}
		int i = 0;
		while (i < themeFiles.length) {
			String name = themeFiles[i++];
			int pos = name.indexOf(".xml");
			if (pos != -1) {
				list.add(name.substring(0, pos));
			}
		}
		return list;
	}

	class ThemeFilenameFilter implements FilenameFilter {

		public boolean accept(File dir, String name) {
			if (name.endsWith(".xml")) {
				return true;
			}
			return false;
		}

	}

}

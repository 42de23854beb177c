/*
 * Supplies the menu theme picker with its choices: initializeInputs finds the MenuThemeFile input
 * and sets its ListDataObject argument to the names of the .xml files in the menuthemes
 * preferences directory under the HTML root, with the extension removed.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class MenuCoordinator extends WebAppBaseCoordinator
{
	public String initializeInputs(boolean bNewBuilderCall)
	{
		// load the themes from the "factory" directory.
		DynamicBuilderInputDefinition def = context.findInputDefinition("MenuThemeFile");
		def.setArgument("ListDataObject",getThemes());
		return null;
	}


	private List getThemes()
	{
		ArrayList list = new ArrayList();
		String url = BSConfig.getHtmlRootDir();
		StringBuffer themeDir = new StringBuffer(String.valueOf(url)).append("//WEB-INF//factory//preferences//menuthemes");
		File f = new File(themeDir.toString());
		if (f.exists() && f.isDirectory())
			{
			String themes[] = f.list(new ThemeFilenameFilter());
			if (themes.length != 0)
			{
				int i = 0;
				while(i < themes.length)
				{
					String name = themes[i++];
					// Cuts at the first ".xml", so "blue.xml" gives "blue"; the filter has already
					// kept only names ending in .xml, so j is never -1 here.
					int j = name.indexOf(".xml");
					if (j != -1)
					list.add(name.substring(0,j));
				}
				return list;
			}
		}

		// A missing directory or one with no theme files yields an empty list rather than null.
		return list;
	}


	class ThemeFilenameFilter implements FilenameFilter {
		public boolean accept(File dir, String name)
		{
			if (name.endsWith(".xml"))
			return true;
			return false;
		}
	}

}

/*
 * Lets the Theme input be picked from the portlet themes directory under the HTML root; when a
 * path there is picked, it is stored relative to that directory and ImportedPageName and
 * SelectedButtonList are prefilled from the loaded theme data. getThemeDir supplies both the
 * picker's starting path and the prefix that is stripped. The dump methods print input names and
 * values to standard output.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.PortletContainer;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

import java.io.File;
import java.util.Iterator;

public class PortletContainerCoordinator extends WebAppBaseCoordinator
{

	public PortletContainerCoordinator()
	{
	}

	/**
	 * This method is called at the time the coordinator is created and should
	 * be used to initialize any inputs for the coordinator.
	 */
	public String initializeInputs(boolean isNewBuilderCall)
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition("Theme");
		def.setArgument("InitialPath", getThemeDir());

		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		if (changed == null)
		{
			return false;
		}

		if ("Theme".equals(changed.getName()))
		{
			String val = changed.getString();
			String themeDir = getThemeDir();
			// Only paths under the theme directory are rewritten; a value that is already relative
			// falls through and returns false.
			if (val != null && val.startsWith(themeDir))
			{
				// change the name of the theme to be relative.
				val = val.substring(themeDir.length() + 1);
				// The stored value drops the theme directory and the separator after it, e.g.
				// "/web/factory/portlet/themes/blue" with theme dir "/web/factory/portlet/themes"
				// becomes "blue".
				changed.setString(val);

				// Prefill the imported page name and the button list from the theme.
				try
				{
					IXml themeData = PortletContainer.loadTheme(null, val);
					IXml htmlNode = themeData.findElement("//ImportedHTMLPage");
					String htmlFile = htmlNode.getText();
					DynamicBuilderInputDefinition def = context.findInputDefinition("ImportedPageName");
					def.setString(htmlFile);
					IXml buttonList = themeData.findElement("//ButtonList");
					String buttons = null;
					// Joins each button Name with commas, e.g. buttons A then B give "A,B"; an
					// empty button list leaves the value null.
					for (IXml btn = buttonList.getFirstChildElement(); btn != null; btn = btn.getNextSiblingElement())
					{
						String name = btn.getText("Name");
						if (buttons == null)
						{
							buttons = name;
						}
						else
						{
							buttons = buttons + "," + name;
						}
					}
					def = context.findInputDefinition("SelectedButtonList");
					def.setString(buttons);
				}
				catch (Exception ignore)
				{
				}
				;
				// Returns true once the path was made relative, even if loading the theme failed
				// and the prefill was skipped or left partial.
				return true;
			}

		}
		return false;
	}

	public void terminate()
	{
	}

	private String getThemeDir()
	{
		String dir = com.valvatia.BSConfig.getHtmlRootDir();
		char sep = File.separatorChar;
		// Adds a separator only when the root lacks one, so with / as separator a root of "/web"
		// or "/web/" both yield "/web/factory/portlet/themes".
		if (dir.charAt(dir.length() - 1) != sep)
			dir += sep;
		dir += "factory" + sep + "portlet" + sep + "themes";
		return dir;
	}

	public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def)
	{
		Object value = "null";
		// Type codes 2, 0, 1 and 3 are read with the boolean, string, XML and object getters; any
		// other type prints "null".
		if (def.getType() == 2)
		{
			value = new Boolean(def.getBoolean());
		}
		else if (def.getType() == 0)
		{
			value = def.getString();
		}
		else if (def.getType() == 1)
		{
			value = def.getXml();
		}
		else if (def.getType() == 3)
		{
			value = def.getObject();
		}

		System.out.println(debugMessage + " name: " + def.getName() + " value: " + value);
	}

	public void dumpInputs(String debugMessage)
	{
		System.out.println(debugMessage);
		Iterator i = builderInputDefs.iterator();
		while (i.hasNext())
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
			dumpInput("  ", def);
		}
	}
}

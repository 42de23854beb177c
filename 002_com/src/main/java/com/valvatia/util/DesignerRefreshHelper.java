/*
 * Forwards resource-refresh requests to DesignerContext only if that class could be loaded when
 * this class was initialized; otherwise both overloads do nothing.
 */
package com.valvatia.util;

import com.valvatia.builders.webapp.ui.DesignerContext;

import java.io.File;

public class DesignerRefreshHelper
{
	private static final boolean designerContextAvailable;

	static
	{
		Class clazz = null;
		try
		{
			clazz = Class.forName ("com.valvatia.builders.webapp.ui.DesignerContext");
		}
		catch (Throwable t)
		{
		}
		// Any Throwable during the lookup leaves the flag false.
		designerContextAvailable = clazz != null;
	}

	public static void refreshResource (File file)
	{
		if (designerContextAvailable)
		{
			DesignerContext.refreshResource (file.getPath ());
		}
	}

	public static void refreshResource (String path)
	{
		if (designerContextAvailable)
		{
			DesignerContext.refreshResource (path);
		}
	}
}

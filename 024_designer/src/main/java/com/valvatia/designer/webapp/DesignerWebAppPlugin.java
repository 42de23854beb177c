package com.valvatia.designer.webapp;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class DesignerWebAppPlugin extends AbstractUIPlugin {

	private static DesignerWebAppPlugin plugin;
	FontRegistry fontRegistry = null;
	
	public final static String TRACE_ACTION_SELECTION = "action/selection"; //$NON-NLS-1$		
	/**
	 * The constructor.
	 */
	public DesignerWebAppPlugin() {
		// The shared instance is set here, so getDefault returns null until the platform has
		// constructed the plugin.
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static DesignerWebAppPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the plugin's unique identifier.
	 */
	public static String getUniqueIdentifier() {
		// Before the plugin exists, fall back to the fixed identifier so callers still get a
		// usable id.
		if (getDefault() == null) {
			return "com.valvatia.designer.webapp"; //$NON-NLS-1$
		}
		return getDefault().getBundle().getSymbolicName();
	}
	
	public String getDebugOption(String option) {
		// Option names are scoped by the plugin id, e.g. "action/selection" becomes
		// "com.valvatia.designer.webapp/action/selection".
		return Platform.getDebugOption(
			new StringBuffer("com.valvatia.designer.webapp/").append( //$NON-NLS-1$
				option).toString());
	}
	public void debugOut(String m) {
		if (isDebugging())
			System.out.println(m);
	}
	public void debugOut(String option, String m) {
		if (isDebugging()) {
			String o = getDebugOption(option);
			// Output needs both plugin debugging and the named option set to "true"; a missing
			// option counts as off.
			if (o != null && Boolean.valueOf(o).booleanValue())
				System.out.println(m);
		}
	}
}

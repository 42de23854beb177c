package com.valvatia.designer.core;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;

/**
 * Copies the entries of the platform log into the designer's log4j log (set up by
 * DesignerCorePlugin.initializeLogging), under a logger named after the plug-in that logged them.
 */
public class DesignerLogListener implements ILogListener {

	public void logging(IStatus status, String plugin) {
		Level level = status.matches(IStatus.ERROR) ? Level.ERROR
			: status.matches(IStatus.WARNING) ? Level.WARN : Level.INFO;
		Logger.getLogger(plugin == null ? status.getPlugin() : plugin).log(level, status.getMessage(), status.getException());
		IStatus[] children = status.getChildren();
		for (int i = 0; i < children.length; i++)
			logging(children[i], plugin);
	}
}

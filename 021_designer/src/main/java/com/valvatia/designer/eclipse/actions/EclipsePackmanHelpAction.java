/*
 * Serves the package manager's help requests by mapping each one to a file under the plugin's doc
 * directory and opening it as a file URL with the browser command stored in the plugin
 * preferences. Nothing happens when the help file is absent, or when the command is empty or not
 * an existing file.
 */
package com.valvatia.designer.eclipse.actions;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.packaging.ui.IDisplayPackmanHelpAction;

import java.io.File;

import javax.swing.JFrame;

import org.eclipse.jface.preference.IPreferenceStore;

public class EclipsePackmanHelpAction implements IDisplayPackmanHelpAction {
	JFrame appFrame;
	
	public EclipsePackmanHelpAction(JFrame appFrame) {
		this.appFrame = appFrame;
	}
	
	public void displayPackmanCreateHelp() {
		launchHelp("package_intro.htm");
	}

	public void displayPackmanInstallHelp() {
		launchHelp("package_install.htm");
	}

	public void displayOpenDialogHelp() {
		launchHelp("ui_pm_open.htm");
	}

	public void displayDependencyDialogHelp() {
		launchHelp("package_intro.htm#dependency");
	}

	public void displayHelp(String info) {
		launchHelp(info);
	}

	private void launchHelp(String helpfile) {
		String help = getHelpURL(helpfile);
		if (help != null) {
			launchBrowser(help);
		}
	}
	
	public void launchBrowser(String url) {
		try {
			String target = getBrowserTarget();
			// A missing or empty browser command makes help a silent no-op.
			if (target == null || target.length() < 1 || (new File(target)).exists() == false) {
				return;
			}
			// The array form passes the URL as a single argument, so paths containing spaces are
			// not split.
			Runtime.getRuntime().exec(new String[]{target, url});
		} catch (Exception e) {
			// if the exec fails, there isn't anything else to do
		}
	}

	private String getHelpURL(String helpfile) {
		String helppath = DesignerUIPlugin.getPluginRelativeFileName("doc");
		String path = helppath;
		// Example: doc path ".../doc" and "package_intro.htm#dependency" give
		// ".../doc/package_intro.htm#dependency".
		path += helppath.endsWith("/") ? helpfile : "/" + helpfile;
		String testpath = path;
		// The anchor is stripped only for the existence check; the returned URL keeps it.
		if (testpath.indexOf('#') != -1) {
			testpath = testpath.substring(0, testpath.indexOf('#'));
		}
		if ((new File(testpath)).exists()) {
			path = "file:///" + path;
		} else {
			path = null;
		}
		return path;
	}
	
	private String getBrowserTarget() {
		IPreferenceStore store = DesignerUIPlugin.getDefault().getPreferenceStore();
		return store.getString("valvatia.designer.browserCommand");
	}

}

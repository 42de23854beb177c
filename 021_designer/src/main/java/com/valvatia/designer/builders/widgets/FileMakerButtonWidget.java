package com.valvatia.designer.builders.widgets;

import com.valvatia.BSConfig;
import com.valvatia.designer.builders.BuilderCallEditorActionEvent;
import com.valvatia.designer.builders.WidgetUpdateManager;
import com.valvatia.designer.eclipse.widgets.WidgetEclipseHelper;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Displays a button that opens a file dialog. Used
 * to indicate a file that may not yet exist. The
 * label is configured with the argument "label".
 * By default no confirmation
 * occurs when a file of the chosen name already exists.
 * To add a confirmation step set the argument named
 * "confirmOverwrite" to "true".
 */
public class FileMakerButtonWidget extends ButtonWidget implements IUpdateableWidget {

	/** The file that was selected. */
	private String fileName;
	/** Determines if a confirmation message should be displayed. */
	private boolean confirmOverwrite = false;
	
	private String[] extensions;
	/**
	 * Replaced by the "InitialPath" argument.
	 */
	protected String rootDirectory = BSConfig.getHtmlRootDir();

	public void initializeWidget(BuilderWidgetContext context) {
		super.initializeWidget(context);
		
		String label = (String) getArgumentFromContext("label");
		
		buttonControl.setText(label);
		
		// Registered here and removed again in editorClosed.
		WidgetUpdateManager.getInstance().addWidget(this);
	}
	
	/**
	 * Opens a file dialog.
	 */
	public void widgetSelected(SelectionEvent e) {
		// Reset so the first dialog starts from rootDirectory. A retry starts from the file just
		// refused.
		fileName = null;
		boolean tryAgain = false;
		// Repeats while the user declines to overwrite. Cancelling returns null and ends the loop.
		do {
			tryAgain = false;
			FileDialog dialog = new FileDialog(getControl().getShell(), SWT.SAVE);
			dialog.setFileName(getInitialFilename(fileName));
			dialog.setFilterExtensions(extensions);
			fileName = dialog.open();

			if (confirmOverwrite && fileName != null) {
				// the file may or may not already exist 
				// that may or may not be ok depending upon the builder 
				// being edited.
				File file = new File(fileName);
				if (file.exists()) {
					String title = Messages.getString("FileMakerButtonWidget.Overwrite_1") + " " + file.getName(); //$NON-NLS-1$
					String message = Messages.getString("FileMakerButtonWidget.Overwrite_existing_file__3"); //$NON-NLS-1$
					boolean ok = MessageDialog.openConfirm(getControl().getShell(), title, message);
					if (!ok) {
						tryAgain = true;
					}
				}
			}
		} while (tryAgain);
		
		// Runs even after a cancel, with fileName null.
		super.widgetSelected(e);
	}

	public void setArgument(String name, String value) {
		if (name.equalsIgnoreCase("confirmOverwrite")) {//$NON-NLS-1$
			// Any value but "true", ignoring case, turns confirmation off.
			confirmOverwrite = getBoolean(value, true);
		} else if (name.equalsIgnoreCase("filter")) {//$NON-NLS-1$
			extensions = parseFilterSpec(value);
		} else if (name.equalsIgnoreCase("InitialPath")) //$NON-NLS-1$
		{
			rootDirectory = value.toString();
		}
		super.setArgument(name, value);
	}
	
	public Object getData() {
		return fileName;
	}		
	
	public void setData(Object data) {
		fileName = data == null ? null : data.toString();
	}
	
	public void reinitializeData() {
		WidgetEclipseHelper.refreshResourceNode(fileName);
	}
	
	public void editorClosed(BuilderCallEditorActionEvent thEevent) {
		super.editorClosed(thEevent);
		WidgetUpdateManager.getInstance().removeWidget(this);
	}

	/**
	 * Reads the comma-separated list between the first "(" and the last ")", dropping spaces. For
	 * example, "Html (*.html, *.htm)" gives {"*.html", "*.htm"}. Empty parentheses give {""}.
	 */
	private String[] parseFilterSpec(String filterSpec) {
		String[] exts = new String[0];
		if (filterSpec == null)
			return exts; // cant parse a null
		// I'm making an assumption here - that th filter looks like
		// "filterText (filterSpec)". 
		int openParen = filterSpec.indexOf('(');
		int closeParen = filterSpec.lastIndexOf(')');
		if (openParen < 0 || closeParen < 0)
			return exts; // default to an empty list
		filterSpec = filterSpec.substring(openParen + 1, closeParen); // just get spec
		
		ArrayList extList = new ArrayList();
		String arg = "";
		for (int i = 0;i <= filterSpec.length();i++) {
			// parse spec for comma separated list of filter extensions.
			// spaces are dropped.
			if (i == filterSpec.length() || filterSpec.charAt(i) == ',') {
				extList.add(arg);
				arg = "";
			} else if (filterSpec.charAt(i) != ' '){
				arg += filterSpec.charAt(i);
			}
		}
		exts = new String[extList.size()];
		extList.toArray(exts);
		return exts;
	}

	private static boolean getBoolean(String value, boolean defVal) {
		try {
			return Boolean.valueOf(value).booleanValue();
		} catch (Exception e) {
			return defVal;
		}
	}

	private String getInitialFilename(String lastSelectedFile) {
		String file = lastSelectedFile;
		if (file == null || file.length() == 0) {
			file = rootDirectory + File.separator;
			if (extensions != null && extensions.length > 0)
				file += extensions[0];
			else 
				file += '*';
		} 
		return file;
	}
}

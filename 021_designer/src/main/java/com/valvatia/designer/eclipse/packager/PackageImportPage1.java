package com.valvatia.designer.eclipse.packager;

import com.valvatia.designer.DesignerContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.FileSystemElement;
import org.eclipse.ui.internal.wizards.datatransfer.WizardArchiveFileResourceImportPage1;

/**
 * Zip or pkg import page whose target is always the content directory of the chosen project.
 */
public class PackageImportPage1 extends WizardArchiveFileResourceImportPage1 {

	private static final String STORE_SOURCE_NAMES_ID = "PackageImportPage1.STORE_SOURCE_NAMES_ID"; //$NON-NLS-1$

	private static final String STORE_OVERWRITE_EXISTING_RESOURCES_ID = "PackageImportPage1.STORE_OVERWRITE_EXISTING_RESOURCES_ID"; //$NON-NLS-1$

	private static final String STORE_SELECTED_TYPES_ID = "PackageImportPage1.STORE_SELECTED_TYPES_ID"; //$NON-NLS-1$

	private static final String[] FILE_MASK = { "*.zip", "*.pkg" }; //$NON-NLS-1$ //$NON-NLS-2$
	
	
	/**
	 * @param aWorkbench
	 * @param selection
	 */
	public PackageImportPage1(IWorkbench aWorkbench, IStructuredSelection selection) {
		super(aWorkbench, selection);
		// set the container path. This will be the content directory, even if
		// they select something else
		Object element = selection.getFirstElement();
		// Only a resource selection sets the initial target. The field gets the project's content
		// directory, not the selected folder.
		if (element != null && element instanceof IResource) {
			IResource resource = (IResource) element;
			IProject project = resource.getProject();
			IPath contentdirectory = PackageUtil.getContentDirectory(project);
			setContainerFieldValue(contentdirectory.toString());
		}
		setTitle(Messages.getString("PackageImportPage1.0")); //$NON-NLS-1$
		setDescription(Messages.getString("PackageImportPage1.1")); //$NON-NLS-1$	
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Errors from the parent are ignored so the help ID is still attached.
		try {
			super.createControl(parent);
		} catch (Throwable t) {
		}
		DesignerContext.getInstance().setHelpIDForControl(getControl(), "wpf_archive_import"); //$NON-NLS-1$
	}
	
	/**
	 * The parent's options are replaced by a single overwrite checkbox, which restoreWidgetValues
	 * and saveWidgetValues both use.
	 */
	protected void createOptionsGroup(Composite parent) {
		overwriteExistingResourcesCheckbox = new Button(parent, SWT.CHECK);
		overwriteExistingResourcesCheckbox.setText(Messages.getString("PackageImportPage1.2")); //$NON-NLS-1$
		overwriteExistingResourcesCheckbox.setFont(parent.getFont());
	}

	/**
	 * Only allow selection of a ContentDirectory as a target of our file import!
	 * 
	 * @see org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceImportPage1#queryForContainer(org.eclipse.core.resources.IContainer,
	 *      java.lang.String, java.lang.String)
	 */
	protected IPath queryForContainer(IContainer initialSelection, String msg, String title) {
		// Whatever container is picked, the content directory of its project is returned. A null
		// path from the dialog is passed through.
		IPath path = super.queryForContainer(initialSelection, msg, title);
		if (path != null) {
			IProject project = PackageUtil.getProject(path);
			path = PackageUtil.getContentDirectory(project);
		}
		return path;
	}

	/**
	 * Always return the path for the ContentDirectory!
	 * 
	 * @see org.eclipse.ui.internal.wizards.datatransfer.WizardFileSystemResourceImportPage1#getResourcePath()
	 */
	protected IPath getResourcePath() {
		// Any field value is mapped to its project's content directory made absolute, e.g.
		// proj/src resolves to that absolute directory.
		IPath path = super.getResourcePath();
		if (path != null) {
			IProject project = PackageUtil.getProject(path);
			path = PackageUtil.getContentDirectory(project);
			path = path.makeAbsolute();
		}
		return path;
	}

	/**
	 * Based on the super, but if the input is a pkg then substitute our own entries
	 * 
	 * @see org.eclipse.ui.internal.wizards.datatransfer.WizardArchiveFileResourceImportPage1#getSelectedResources()
	 */
	protected List getSelectedResources() {

		ZipFile zipFile = getSpecifiedZipSourceFile();
		// Matches the suffix "pkg" without the dot and case-sensitively, so "x.PKG" takes the
		// parent's path.
		if (zipFile != null && zipFile.getName().endsWith("pkg")) { //$NON-NLS-1$
			// substitute our own pkg zip entries for all of these
			List zipEntries = new ArrayList(); // replacement list
			Iterator resourcesEnum = super.getSelectedResources().iterator();
			while (resourcesEnum.hasNext()) {
				FileSystemElement fileSystemElement = (FileSystemElement) resourcesEnum.next();
				Object fileObject = fileSystemElement.getFileSystemObject();
				// Elements whose object is not a ZipEntry are dropped from the result.
				if (fileObject instanceof ZipEntry) {
					// replace the zip entry
					PkgZipEntry zipEntry = new PkgZipEntry((ZipEntry) fileObject);
					fileSystemElement.setFileSystemObject(zipEntry);
					// if the zip entry does not start with "meta-inf/" then add
					// it to the enclosing list that we will send back
					if (!zipEntry.getName().startsWith("meta-inf/")) { //$NON-NLS-1$
						zipEntries.add(fileSystemElement);
					}
				}
			}
			return zipEntries;
		} else {
			return super.getSelectedResources();
		}
	}
	
	/*
	 * Overridden to support selection of PKG files as well as ZIP files
	 */
	protected String queryZipFileToImport() {
		FileDialog dialog = new FileDialog(sourceNameField.getShell(), SWT.OPEN);
		dialog.setFilterExtensions(FILE_MASK);
		dialog.setText(Messages.getString("PackageImportPage1.3")); //$NON-NLS-1$
		String currentSourceString = sourceNameField.getText();
		// The dialog opens in the folder of the current source text when it contains a separator.
		int lastSeparatorIndex = currentSourceString.lastIndexOf(File.separator);
		if (lastSeparatorIndex != -1) {
			dialog.setFilterPath(currentSourceString.substring(0, lastSeparatorIndex));
		}
		// Returns null if the dialog is cancelled.
		return dialog.open();
	}
	
	protected void restoreWidgetValues() {
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			String[] sourceNames = settings.getArray(STORE_SOURCE_NAMES_ID);
			// With nothing stored, the overwrite checkbox keeps its default.
			if (sourceNames == null) {
				return; // ie.- no settings stored
			}

			// destination
			for (int i = 0; i < sourceNames.length; i++) {
				sourceNameField.add(sourceNames[i]);
			}

			// options
			overwriteExistingResourcesCheckbox.setSelection(settings
					.getBoolean(STORE_OVERWRITE_EXISTING_RESOURCES_ID));
		}
	}

	/**
	 * Hook method for saving widget values for restoration by the next instance
	 * of this class.
	 */
	protected void saveWidgetValues() {
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			String[] sourceNames = settings.getArray(STORE_SOURCE_NAMES_ID);
			if (sourceNames == null) {
				sourceNames = new String[0];
			}
			// The source history is stored under this page's own key, next to the overwrite flag.
			sourceNames = addToHistory(sourceNames, sourceNameField.getText());
			settings.put(STORE_SOURCE_NAMES_ID, sourceNames);

			// options
			String[] selectedTypesNames = settings.getArray(STORE_SELECTED_TYPES_ID);
			if (selectedTypesNames == null) {
				selectedTypesNames = new String[0];
			}
			settings.put(STORE_OVERWRITE_EXISTING_RESOURCES_ID,
					overwriteExistingResourcesCheckbox.getSelection());
		}
	}
}

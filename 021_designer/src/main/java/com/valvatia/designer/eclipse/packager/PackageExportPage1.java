package com.valvatia.designer.eclipse.packager;

import com.valvatia.designer.DesignerContext;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.internal.wizards.datatransfer.WizardArchiveFileResourceExportPage1;

/**
 * Zip export page that writes through PackageFileExportOperation and adds Select from File and
 * Select Dependencies buttons. Both buttons cast the selection to ItemSelections, so they need the
 * wizard to have wrapped it.
 */
public class PackageExportPage1 extends WizardArchiveFileResourceExportPage1 implements SelectionListener {

	private Button selectFromFile = null;

	private Button selectDependencies = null;

	private IStructuredSelection selection;

	// set from the selection when it contains a resource
	private IProject project = null;

	private static final String STORE_DESTINATION_NAMES_ID = "PackageExportPage1.STORE_DESTINATION_NAMES_ID";

	/**
	 * @param name
	 */
	public PackageExportPage1(String name, IStructuredSelection selection) {
		super(name, selection);
		this.selection = selection;
	}

	/**
	 * Create an instance of this class
	 * 
	 * @param selection
	 */
	public PackageExportPage1(IStructuredSelection selection) {
		super("packageExportPage1", selection);
		this.selection = selection;
		// The project comes from the first selected element only when it is a resource; otherwise
		// it stays null and both extra buttons do nothing.
		project = getCurrentProject(selection);
		setTitle(Messages.getString("PackageExportPage1.4")); //$NON-NLS-1$
		setDescription(Messages.getString("PackageExportPage1.5")); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Errors from the parent are ignored so the help ID is still attached to whatever control
		// exists.
		try {
			super.createControl(parent);
		} catch (Throwable t) {
		}
		DesignerContext.getInstance().setHelpIDForControl(getControl(), "wpf_archive_export"); //$NON-NLS-1$
	}

	/**
	 * Returns the project of the first element if it is a resource and caches it. Otherwise
	 * returns the cached project, which may still be null.
	 */
	private IProject getCurrentProject(IStructuredSelection selection) {
		IProject project = this.project;
		Object element = selection.getFirstElement();
		if (element != null && element instanceof IResource) {
			IResource resource = (IResource) element;
			project = resource.getProject();
			// only store this if we have a resource so that we don't
			// keep messing with it
			this.project = project;
		}
		return project;
	}

	/**
	 * Overrides the parent implementation to store the the destination value in the dialog settings
	 */
	protected void internalSaveWidgetValues() {
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			String[] directoryNames = settings.getArray(STORE_DESTINATION_NAMES_ID);
			if (directoryNames == null) {
				directoryNames = new String[0];
			}

			// The history is stored under this page's own key. restoreWidgetValues treats its
			// first entry as the current destination.
			directoryNames = addToHistory(directoryNames, getDestinationValue());
			settings.put(STORE_DESTINATION_NAMES_ID, directoryNames);
		}
	}

	protected void restoreWidgetValues() {
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			String[] directoryNames = settings.getArray(STORE_DESTINATION_NAMES_ID);
			if (directoryNames == null || directoryNames.length == 0) {
				return;
			}

			// The first stored name becomes the destination. Every name, including the first,
			// fills the drop-down.
			setDestinationValue(directoryNames[0]);
			for (int i = 0; i < directoryNames.length; i++) {
				addDestinationItem(directoryNames[i]);
			}
		}
	}
	
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		Button button = super.createButton(parent, id, label, defaultButton);
		// After the Deselect All button add the Select from File and Select Dependencies buttons
		if (id == IDialogConstants.DESELECT_ALL_ID) {
			// The two buttons are created only when the parent builds Deselect All, so they appear
			// right after it in the button row.
			selectFromFile = new Button(parent, SWT.NO_FOCUS);
			selectFromFile.setText(Messages.getString("PackageExportPage1.0")); //$NON-NLS-1$
			selectFromFile.setToolTipText(Messages.getString("PackageExportPage1.3")); //$NON-NLS-1$
			selectFromFile.addSelectionListener(this);
			setButtonLayoutData(selectFromFile);
			selectDependencies = new Button(parent, SWT.NO_FOCUS);
			selectDependencies.setText(Messages.getString("PackageExportPage1.1")); //$NON-NLS-1$
			selectDependencies.setToolTipText(Messages.getString("PackageExportPage1.2")); //$NON-NLS-1$
			selectDependencies.addSelectionListener(this);
			setButtonLayoutData(selectDependencies);
		}
		return button;
	}

	/**
	 * We always use our own PackageFileExportOperation
	 * 
	 * @see org.eclipse.ui.internal.wizards.datatransfer.WizardArchiveFileResourceExportPage1#finish()
	 */
	public boolean finish() {
		if (!ensureTargetIsValid()) {
			return false;
		}

		// Resources are collected before editors and widget values are saved.
		List resourcesToExport = getWhiteCheckedResources();

		saveDirtyEditors();
		saveWidgetValues();

		// An empty selection keeps the wizard open by returning false after an information dialog.
		if (resourcesToExport.size() > 0) {
			return executeExportOperation(new PackageFileExportOperation(resourcesToExport, this.getDestinationValue()));
		} else {
            MessageDialog.openInformation(getContainer().getShell(), "", "");
            return false;
		}
	}

	/**
	 * Override so use our own implementation of export operation
	 * 
	 * @param op
	 * @return
	 */
	protected boolean executeExportOperation(PackageFileExportOperation op) {
		try {
			// Runs forked and cancelable. Cancelling returns false, and an exception thrown by the
			// operation is shown in an error dialog.
			getContainer().run(true, true, op);
		} catch (InterruptedException ex) {
			return false;
		} catch (InvocationTargetException ex) {
			displayErrorDialog(ex.getTargetException());
			return false;
		}

		// Per-file write errors do not stop the run. They are gathered into this status, and any
		// one of them keeps the wizard open.
		IStatus status = op.getExportStatus();
		if (!status.isOK()) {
			ErrorDialog.openError(getContainer().getShell(), "", null, status); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc) Method declared on WizardDataTransferPage.
	 */
	protected void createOptionsGroup(Composite parent) {
		// This page shows no option controls. The base page's archive format buttons, which its
		// destination check sets, are made in a hidden composite that takes no room.
		Composite formats = new Composite(parent, SWT.NONE);
		GridData data = new GridData();
		data.exclude = true;
		formats.setLayoutData(data);
		formats.setVisible(false);
		super.createFileFormatOptions(formats, parent.getFont());
	}

	/*
	 * (non-Javadoc) Method declared on WizardDataTransferPage.
	 */
	protected String getDestinationLabel() {
		return Messages.getString("PackageExportPage1.6"); //$NON-NLS-1$
	}

	/**
	 * always use ".zip"
	 * 
	 * @see org.eclipse.ui.internal.wizards.datatransfer.WizardArchiveFileResourceExportPage1#getOutputSuffix()
	 */
	protected String getOutputSuffix() {
		return ".zip"; //$NON-NLS-1$
	}

	/**
	 * don't add anything here
	 * 
	 * @param optionsGroup
	 * @param font
	 */
	protected void createFileFormatOptions(Composite optionsGroup, Font font) {
	}

	/**
	 * Override in order to set the file mask for ZIP files
	 * 
	 */
	protected void handleDestinationBrowseButtonPressed() {
		FileDialog dialog = new FileDialog(getContainer().getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.zip" }); //$NON-NLS-1$
		dialog.setText(Messages.getString("PackageExportPage1.7")); //$NON-NLS-1$
		String currentSourceString = getDestinationValue();
		// The dialog opens in the destination's folder, e.g. "C:\out\app.zip" opens in "C:\out".
		// Without a separator it opens in the default folder.
		int lastSeparatorIndex = currentSourceString.lastIndexOf(File.separator);
		if (lastSeparatorIndex != -1) {
			dialog.setFilterPath(currentSourceString.substring(0, lastSeparatorIndex));
		}
		String selectedFileName = dialog.open();

		// A null result means the dialog was cancelled and the destination stays unchanged.
		if (selectedFileName != null) {
			setErrorMessage(null);
			setDestinationValue(selectedFileName);
		}
	}

	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();
		// One listener serves both added buttons, and identity comparison tells them apart.
		if (source == selectDependencies) {
			selectDependencies();
		} else if (source == selectFromFile) {
			selectFromFile();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/*
	 * Select resources based on contents of the specified file!
	 */
	private void selectFromFile() {
		// Get the project containing a selected resource
		IProject project = getCurrentProject(selection);
		// Without a project from a resource selection there is nothing to resolve against, so the
		// button has no effect.
		if (project == null) {
			return;
		}

		// Get the currently selected resources
		List checkedResources = this.getWhiteCheckedResources();

		// Now get the selected file!
		String fileName = getDestinationValue();
		// The destination field's text is used as the input file. Any failure is only printed, and
		// the checks stay as they were.
		List selections;
		try {
			selections = PackageUtil.getSelectionsFromFile(project, checkedResources, fileName);
			addSelections(selections);
		} catch (Throwable e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * select all dependencies of the currently selected resources
	 */
	private void selectDependencies() {
		// Get the project containing a selected resource
		IProject project = getCurrentProject(selection);
		if (project == null) {
			return;
		}

		List checkedResources = this.getWhiteCheckedResources();
		List selections;
		try {
			selections = PackageUtil.getDependencySelections(project, checkedResources);
			addSelections(selections);
		} catch (Throwable e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Throws ClassCastException unless the wizard wrapped the selection in ItemSelections.
	 * setupBasedOnInitialSelections reapplies the replaced selection to the tree checks.
	 */
	private void addSelections(List newSelections) {
		// Cast to our selection processing class
		ItemSelections selection = (ItemSelections) this.selection;

		// Set the structured selection on it
		selection.setStructuredSelection(new StructuredSelection(newSelections));

		// Cause the page to remember that we have
		// changed its selections
		this.setupBasedOnInitialSelections();
	}
}

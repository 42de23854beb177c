package com.valvatia.designer.eclipse.actions;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog box for displaying the content of a task marker.
 *
 */
class BuilderMarkerDialog extends Dialog {
	
	//The task whose contents is to be displayed 
	private IMarker marker = null;
	/** The resource the task is on **/
	private IResource resource = null;
	//initial attributes associated with marker
	private Map initialAttributes = null;
	//To allow the user to dirty the contents
	private boolean dirty;
	
	//Widgets used to display the attributes
	private Text descriptionText;
	private Label severityLabel;
	private Text resourceText;
	private Text folderText;
	private Text locationText;

	/**
	 * Creates a multi-line task dialog for the given task (and its resource).
	 *
	 * @param parentShell the parent shell, or <code>null</code> to create a top-level shell
	 * @param m the task to display.
	 */
	public BuilderMarkerDialog(Shell parentShell, IMarker m) {
		super(parentShell);
		// RESIZE is added so the multi-line description can be enlarged.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		marker = m;
	}
	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);		
		// The title is prefixed with the severity text, which is empty for unknown severities.
		newShell.setText(getStatus() + " " + Messages.getString("ShowMultiLineTask.Title"));
	}
	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		// Widgets must exist before updateDialogFromMarker fills them. Dialog units must be
		// initialized before the width hint below is converted.
		Composite composite = (Composite) super.createDialogArea(parent);
		//initialize the dialog units
		initializeDialogUnits(composite);
		
		//create description labels
		createDescriptionArea(composite);
		
		//Create severity label
		createSeverityArea(composite);
		
	//create resource labels
		createResourceArea(composite);
		
		//Update the dialog's contents
		updateDialogFromMarker();
		return composite;
	}
	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create the OK button for the bar only
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
	/**
	 * Create the description label and text fields
	 */
	private void createDescriptionArea(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label = new Label(composite,SWT.NONE);
		label.setText(Messages.getString("ShowMultiLineTask.description")); //$NON-NLS-1$
		
		int style = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER
					| SWT.READ_ONLY | SWT.H_SCROLL;
		descriptionText = new Text(composite,style);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// 400 horizontal dialog units, converted with the font metrics set by
		// initializeDialogUnits.
		gridData.widthHint = convertHorizontalDLUsToPixels(400);
		descriptionText.setLayoutData(gridData);
	}

	/**
	 * Add a severity label
	 *
	 * @param parent the parent for the dialog composite
	 */
	private void createSeverityArea(Composite parent) {

		Composite composite = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		
		Label label = new Label(composite,SWT.NONE);		
		label.setText(Messages.getString("ShowMultiLineTask.severity")); //$NON-NLS-1$
		
		severityLabel = new Label(composite,SWT.NONE);
	
	}
			
	/**
	 * Create the labels for the resource the task is on
	 * @param parent the parent for the dialog composite
	 */
	private void createResourceArea(Composite parent) {
		
		Composite composite = new Composite(parent,SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
			
		Label resourceLabel = new Label(composite,SWT.NONE);	
		resourceLabel.setText(Messages.getString("ShowMultiLineTask.onResource")); //$NON-NLS-1$
		
		int style = SWT.SINGLE | SWT.BORDER | SWT.WRAP | SWT.READ_ONLY;
		resourceText = new Text(composite,style);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		resourceText.setLayoutData(gridData);
					
		Label folderLabel = new Label(composite,SWT.NONE);		
		folderLabel.setText(Messages.getString("ShowMultiLineTask.inFolder")); //$NON-NLS-1$
		
		folderText = new Text(composite,style);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		folderText.setLayoutData(gridData);
		
			
		Label locationLabel = new Label(composite,SWT.NONE);		
		locationLabel.setText(Messages.getString("ShowMultiLineTask.location")); //$NON-NLS-1$
		
		locationText = new Text(composite,style);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		locationText.setLayoutData(gridData);
	}
	
	/**
	 * Return the string for the task type.
	 * @return java.lang.String
	 */
	private String getStatus() {
		
		// A marker without a severity attribute is shown as a warning.
		int attribute = marker.getAttribute(IMarker.SEVERITY,IMarker.SEVERITY_WARNING);
								
		switch (attribute) {
			case IMarker.SEVERITY_ERROR:
				return Messages.getString("ShowMultiLineTask.error"); //$NON-NLS-1$
			case IMarker.SEVERITY_WARNING:
				return Messages.getString("ShowMultiLineTask.warning"); //$NON-NLS-1$
			case IMarker.SEVERITY_INFO:
				return Messages.getString("ShowMultiLineTask.info"); //$NON-NLS-1$
		}
		
		// Any other severity value gives an empty string, both here and in the title.
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Update the dialogs widgets to reflect the new task
	 */
	private void updateDialogFromMarker() {
				
		// Casts the attribute to String; a missing message shows as empty.
		descriptionText.setText(marker.getAttribute(IMarker.MESSAGE,""));
		
		String sev = getStatus(); 
		
		severityLabel.setText(sev);
						
		resourceText.setText(marker.getResource().getName());
		
		// Folder is the full path minus the leading slash and the last segment. For example,
		// "/proj/src/A.java" gives lastIndexOf 9 and "proj/src". A top-level path such as "/proj"
		// gives index 0 and an empty folder.
		String path = marker.getResource().getFullPath().toString();
		int i = path.lastIndexOf('/');
		if (i == 0)
			path = ""; //$NON-NLS-1$
		else
			path = path.substring(1,i);
		folderText.setText(path);
		
		locationText.setText(marker.getAttribute(IMarker.LOCATION,""));
	}
	/**
	 * Close the dialog
	 */
	protected void okPressed(){	
		
		// Only delegates; nothing is written back to the marker.
		super.okPressed();
	}	

}

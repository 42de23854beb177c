package com.valvatia.designer.eclipse.composites;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Group that represents a pane for selecting a container.
 */
// NOTE that this class is just an extension of the ContainerGroup in which
// We also have a text field for choosing the resource name within the folder
public class ResourceAndContainerGroup extends ContainerGroup
{

	private Text resourceNameField;

	// Resource label
	private static final String RESOURCE_TEXT_LABEL = Messages.getString("ResourceAndContainerGroup.Resource_text_label"); //$NON-NLS-1$

	/** The name of this control for supporting the setFocusOnControl method */
	public static final String CONTROL_NAME_RESOURCE = "resourceNameField"; //$NON-NLS-1$

	/**
	 * Create a new instance of the receiver with the parent parent a label
	 * containerTextLabel and a tree of projects and containers of initial size
	 * 250,320
	 */
	public ResourceAndContainerGroup(Composite parent, String containerTextLabel, String resourceTextlabel, IContainer rootContainer, IContentProvider treeContentProvider)
	{
		// Argument order matters here: 250 goes to selectionPaneHeight and 320 to
		// selectionPaneWidth.
		this(parent, containerTextLabel, resourceTextlabel, rootContainer, treeContentProvider, 250, 320);
	}

	/**
	 * Creates a new instance of the receiver.
	 * 
	 * @param parent
	 *            parent composite
	 * @param containerTextLabel
	 *            label in front of the container name
	 * @param resourceTextLabel
	 *            label in front of the resource name text field
	 * @param treeRoot
	 *            root folder for the shown folder structure
	 * @param treeContentProvider
	 *            content provider for the folder tree
	 * @param selectionPaneHeight
	 *            height of the tree for selecting the folder
	 * @param selectionPaneWidth
	 *            width of the tree for selecting the folder
	 */
	public ResourceAndContainerGroup(Composite parent, String containerTextLabel, String resourceTextLabel, IAdaptable treeRoot, IContentProvider treeContentProvider, int selectionPaneHeight, int selectionPaneWidth)
	{
		//Master construction is done by the super class
		super(parent, SWT.NONE);
		setFont(parent.getFont());
		// The fields are built only after the superclass constructor has run.
		createContents(containerTextLabel, resourceTextLabel, treeRoot, treeContentProvider, selectionPaneHeight, selectionPaneWidth);
	}

	/**
	 * Creates the contents of the composite.
	 * 
	 * @param containerTextLabel
	 *            label in front of the container name
	 * @param resourceTextLabel
	 *            label in front of the resource name text field
	 * @param treeRoot
	 *            root folder for the shown folder structure
	 * @param treeContentProvider
	 *            content provider for the folder tree
	 * @param selectionPaneHeight
	 *            height of the tree for selecting the folder
	 * @param selectionPaneWidth
	 *            width of the tree for selecting the folder
	 */
	public void createContents(String containerTextLabel, String resourceTextLabel, IAdaptable treeRoot, IContentProvider treeContentProvider, int selectionPaneHeight, int selectionPaneWidth)
	{
		//Call the parent class to fill in the first part of the
		// contents (container group)
		super.createContents(containerTextLabel, treeRoot, treeContentProvider, selectionPaneHeight, selectionPaneWidth);
		
		//Now, create the resource composite and fill it with what 
		// we need

		// third group composite
		Composite resourceGroup = new Composite(this, SWT.NONE);

		// create a gridlayout with 2 columns
		GridLayout rLayout = new GridLayout();
		rLayout.numColumns = 2;
		rLayout.marginWidth = 0;
		resourceGroup.setLayout(rLayout);

		// gridData for the third composite
		GridData rGridData = new GridData(GridData.FILL_HORIZONTAL);
		resourceGroup.setLayoutData(rGridData);

		// resource label
		if (resourceTextLabel != null)
		{
			Label rLabel = new Label(resourceGroup, SWT.NONE);
			rLabel.setText(resourceTextLabel);
			rLabel.setFont(this.getFont());
		}

		// resource name field
		resourceNameField = new Text(resourceGroup, SWT.BORDER);
		resourceNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// listeners
		TreeViewer containerTreeViewer = this.getContainerTreeViewer();
		containerTreeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();

				Object sel = selection.getFirstElement();
				// Only files update the fields. Selecting a folder leaves the resource name as it
				// was.
				if (sel instanceof IFile)
				{
					IFile file = (IFile) selection.getFirstElement();
					resourceNameField.setText(file.getName());

					// also set the container name text to the parent of the
					// file
					Text containerNameField = ResourceAndContainerGroup.this.getContainerNameField();
					IContainer container = file.getParent();
					// makeRelative drops the leading slash, so "/proj/folder" becomes
					// "proj/folder".
					containerNameField.setText(container.getFullPath().makeRelative().toString());
				}
			}
		});
	}

	/**
	 * Add a listener to the resource name text field. For convenience. If you
	 * do not want to add a new instance of ModifyListener to every instance of
	 * ResourceAndContainerGroup, create one instance and share it between them.
	 * Then create an instance method that calls your existing listener
	 * 
	 * @param listener
	 *            ModifyListener listens to changes on the resource name field
	 * @throws none
	 */
	public void addResourceModifyListener(ModifyListener listener)
	{
		resourceNameField.addModifyListener(listener);
	}

	/**
	 * @return resourceNameField
	 * @throws none
	 */
	protected Text getResourceNameField()
	{
		return resourceNameField;
	}

	/**
	 * Pre load the resource name field with a String
	 * 
	 * @param s
	 *            The String to prepopulate the resource name field with
	 * @throws none
	 */
	public void setResourceNameText(String s)
	{
		//Null check to make sure we don't set this if the control
		// was not created
        if (resourceNameField != null) {
            resourceNameField.setText(s);
        }
	}

	/**
	 * @return String the resource name
	 * @throws none
	 */
	public String getResourceNameText()
	{
		// Returns null if the field was never created; otherwise the text, trimmed.
		String s = null;
		if (resourceNameField != null)
			{
			s = resourceNameField.getText();
			s = s.trim();
			}
		return s;
	}

	/**
	 * @return validResourceName true if the resource name is valid, 
	 * i.e. its length is at least one character.
	 * @throws none
	 */
	public boolean validateResourceName()
	{
		boolean validResourceName = true;
		String resourceName = resourceNameField.getText();
		// check the resource name format
		if (resourceName == null)
		{
			validResourceName = false;
		}
		else
		{
			// Only an empty name fails this check.
			if (resourceName.length() < 1)
			{
				validResourceName = false;
			}
		}
		return validResourceName;
	}

	/**
	 * Method setFocusOnControl.
	 * 
	 * @param controlSpecifier
	 *            The specifier for the fields to set focus to
	 * @throws none
	 */
	public void setFocusOnControl(String controlSpecifier)
	{
		//Defer to super class to do its own control
		super.setFocusOnControl(controlSpecifier);
		//Now set focus on own controls
		if (controlSpecifier.equals(ResourceAndContainerGroup.CONTROL_NAME_RESOURCE))
		{
			resourceNameField.setFocus();
		}
		
	}

}

package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.composites.ContainerContentProvider;
import com.valvatia.designer.eclipse.composites.ResourceAndContainerGroup;
import com.valvatia.webapp.structures.WebAppImpl;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Last wizard page. It takes a folder inside the models container and a model file name, and is
 * complete only when both have passed validation.
 */
public class NewModelSaveAsPage extends WizardPage
{
	private IStructuredSelection initialSelection = null;
	private ResourceAndContainerGroup rcg = null;
	private IContainer modelsContainer = null;
	/**
	 * These flags cache validation results. The modify listeners clear them, so each check reruns
	 * only after its own field changes.
	 */
	boolean isContainerValid = false;
	boolean isResourceValid = false;
	
	/**
	 * @param selection the selection used to preselect the target folder
	 */
	public NewModelSaveAsPage(IStructuredSelection selection)
	{
		super("NewModelSaveAsPage"); //$NON-NLS-1$
		initialSelection = selection;
		this.setTitle(Messages.getString("NewModelSaveAsPage.Save_New_Model")); //$NON-NLS-1$
		this.setDescription(Messages.getString("NewModelSaveAsPage.Enter_a_name_for_the_new_model")); //$NON-NLS-1$
		this.setMessage(null);
		this.setErrorMessage(null);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		DesignerContext.getInstance().setHelpIDForControl(container, "new_model_wizard"); //$NON-NLS-1$
	
		modelsContainer = EclipseDesignerContext.getValvatiaModelsContainer();
		createResourceAndContainerGroup(container);
		
		setControl(container);	
	}
	
	/**
	 * Set the default directory (based off of the project we're creating)
	 * @param modelsContainer
	 */
	public void updateModelLocation(IContainer modelsContainer)
	{
		// Requires createControl to have run, since the existing control becomes the parent of the
		// rebuilt group.
		this.modelsContainer = modelsContainer;
		isContainerValid = isResourceValid = false;
		Composite container = (Composite) getControl();
		createResourceAndContainerGroup(container);
		container.layout(true);
		container.pack();
	}
	
	/**
	 * 
	 * Create the resource group and initialize it
	 */
	private void createResourceAndContainerGroup(Composite container)
	{
		ContainerContentProvider cp = new ContainerContentProvider(modelsContainer, true);
		// The previous group is disposed so the container never holds two groups.
		if (this.rcg != null)
			this.rcg.dispose();
		rcg = new ResourceAndContainerGroup(container, 
							Messages.getString("NewModelSaveAsPage.Enter_or_select_the_folder"),  //$NON-NLS-1$
							Messages.getString("NewModelSaveAsPage.Model_name"), //$NON-NLS-1$
							modelsContainer, 
							cp);
		// The initial folder is set before the listeners are attached, so setting it does not
		// trigger them.
		setInitialContainerSelection();

		rcg.addContainerModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e) 
			{
				setMessage(null);
				setErrorMessage(null);
				isContainerValid = false;
				// The name is checked only when the folder passes, so the page shows one problem
				// at a time.
				if (validateContainer())
					validateModelName();
				getContainer().updateButtons();
			}
		});

		rcg.addResourceModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e) 
			{
				setMessage(null);
				setErrorMessage(null);
				isResourceValid = false;
				// The folder is checked only when the name passes, mirroring the container
				// listener.
				if (validateModelName())
					validateContainer();
				getContainer().updateButtons();
			}
		});
		
		// set state properly when creating control		
		setPageComplete(validatePage());
	}
	
	/**
	 * 
	 * Will set the container to be the selection or its parent
	 * Will not set selection if not within the modelsContainer
	 * when the wizard is first opened
	 */
	private void setInitialContainerSelection() 
	{
		// Without a models container or an initial selection, nothing is preselected.
		if (modelsContainer == null ||
			initialSelection == null)
			return;

		Object sel = initialSelection.getFirstElement();
		IResource selectedResource = null;
		if (sel instanceof IResource)
			selectedResource = (IResource) sel;
		else
		if (sel instanceof IAdaptable)
			selectedResource = ((IAdaptable) sel).getAdapter(IResource.class);
		
		if (selectedResource != null)
		{
			// A selected file stands for its parent folder.
			if (selectedResource.getType() == IResource.FILE)
				selectedResource = selectedResource.getParent();
			if (!selectedResource.isAccessible())
				selectedResource = null;
		}
		
		// if we have a selected resource, then it must be
		// within the modelsContainer or its children to set
		IContainer toSelect = modelsContainer;
		if (selectedResource != null)
		{	
			// Containment is tested segment by segment, so a sibling such as /P/modelsX is outside.
			if (modelsContainer.getFullPath().isPrefixOf(selectedResource.getFullPath()) &&
				selectedResource instanceof IContainer)
				toSelect = (IContainer) selectedResource;
		}
		// Falls back to the models container itself.
		rcg.setSelectedContainer(toSelect);
	}
	
	/**
	 * Checks the chosen folder and reports any problem on the page.
	 */
	private boolean validateContainer() 
	{
		if (!isContainerValid)
		{
			if (!rcg.validateContainerName())
			{
				String containerNameText = rcg.getContainerNameText();
				// An empty folder name gets a prompt, while a nonempty invalid one gets an error.
				if (containerNameText == null || containerNameText.equals("")) //$NON-NLS-1$
					setMessage(Messages.getString("NewModelSaveAsPage.Specify_a_container_for_the_new_model")); //$NON-NLS-1$
				else
					setErrorMessage(Messages.getString("NewModelSaveAsPage.Specify_a_valid_container_for_the_new_model")); //$NON-NLS-1$
				return false;
			}
	
			// need to enforce that we're in the model folder
			if (modelsContainer != null)
			{
				IPath containerPath = rcg.getContainerFullPath();
				if (containerPath != null)
				{
					if (!modelsContainer.getFullPath().isPrefixOf(containerPath))
					{
						setErrorMessage(Messages.getString("NewModelSaveAsPage.Create_within_Valvatia_container")); //$NON-NLS-1$
						return false;
					}
				}
			}
			
			// The path below the models container must form a Java package name. For example,
			// container /P/models and folder /P/models/a/b give "a/b", which becomes "a.b".
			String containerFullPath = rcg.getContainerFullPath().toString();
			String modelsContainerPath = modelsContainer == null
				? containerFullPath : modelsContainer.getFullPath().toString();
			if (containerFullPath.length() > modelsContainerPath.length())
			{
				String packageName =  containerFullPath.substring(modelsContainerPath.length());
				if (packageName.charAt(0) == '/')
					packageName = packageName.substring(1);
				// Dots are rejected before slashes become dots, because a dot inside a folder name
				// would otherwise read as a package separator.
				if (packageName.indexOf('.')>=0)
				{
					setErrorMessage(Messages.getString("NewModelSaveAsPage.Model_folder_names_may_not_contain_dots")); //$NON-NLS-1$
					return false;
				}
				packageName = packageName.replace('/', '.');
				IStatus status = JavaConventions.validatePackageName(packageName);
				// Only ERROR severity blocks the folder; warnings are accepted.
				if (status.getSeverity() == IStatus.ERROR)
				{
					setErrorMessage(status.getMessage() + Messages.getString("NewModelSaveAsPage.Model_path_must_be_Java_name")); //$NON-NLS-1$
					return false;
				}
			}
			
			isContainerValid = true;
		}
		return true;
	}

	/**
	 * Checks the entered model name and reports any problem on the page.
	 */
	private boolean validateModelName()
	{
		if (!isResourceValid)
		{
			if (!rcg.validateResourceName())
			{
				setMessage(Messages.getString("NewModelSaveAsPage.Enter_a_name_for_the_new_model")); //$NON-NLS-1$
				return false;
			}

			// model name must be a java identifier
			String resourceName = rcg.getResourceNameText();
			String name = resourceName;
			String extension = null;
			// Splits at the last dot. "Foo.model" gives name "Foo" and extension ".model". "Foo"
			// has no extension and is accepted. "Foo." gives extension "." and is rejected.
			int dotPos = resourceName.lastIndexOf("."); //$NON-NLS-1$
			if (dotPos > -1)
			{
				name = name.substring(0, dotPos);
				extension = resourceName.substring(dotPos);
			}
	        if (!WebAppImpl.isValidName(name))
	        {
	            setErrorMessage(Messages.getString("NewModelSaveAsPage.Name_must_be_Java")); //$NON-NLS-1$
	            return false;
	        }

			// must be of .model extension
			if (extension != null && extension.length() > 0 && 
				!extension.equals(".model")) //$NON-NLS-1$
			{
				setErrorMessage(Messages.getString("NewModelSaveAsPage.Model_file_extension_must_be") +  //$NON-NLS-1$
				                ".model"); //$NON-NLS-1$
				return false;
			}
			
			isResourceValid = true;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
	 */
	public boolean isPageComplete()
	{
		// Completion depends only on the cached flags, not on the value passed to setPageComplete.
		return isContainerValid && isResourceValid;
	}

	/**
	 * The container is checked first, and focus goes to the first failing field.
	 */
	private boolean validatePage()
	{
		// if not valid, then set focus on the correct field
		if (!validateContainer())
		{
			rcg.setFocusOnControl("containerNameField"); //$NON-NLS-1$
			return false;
		}
			
		if (!validateModelName())
		{
			rcg.setFocusOnControl("resourceNameField"); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}
	
	/**
	 * Need to update the complete state, whenever the page is made visible.
	 */
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Revalidates each time the page is shown, because updateModelLocation may have replaced
		// the models container.
		setPageComplete(validatePage());
	}
	
	
	/**
	 * Cannot advance to next page.
	 */
	public boolean canFlipToNextPage() 
	{
		// This is the last page, so Next stays disabled.
		return false;
	}

	/**
	 * name for resulting container
	 */
	public String getContainerNameText()
	{
		String s = null;
		// Returns null until createControl has built the group.
		if (rcg != null)
			s = rcg.getContainerNameText();
		return s;
	}
	
	/**
	 * name for resulting model
	 * This is the combination of name + extension
	 */
	public String getResourceNameText()
	{
		String s = null;
		if (rcg != null)
			s = rcg.getResourceNameText();
		return s;
	}
	
}

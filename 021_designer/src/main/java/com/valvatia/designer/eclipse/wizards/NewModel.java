package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.model.CouldNotCreateException;
import com.valvatia.designer.model.ModelAccess;
import com.valvatia.editor.EditableModel;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * This is a new model creation wizard.  Has three pages:<ul>
 * <li>{@link NewModelProjectSelectorPage NewModelProjectSelectorPage} - Selects
 * the project of the model to be created.
 * <li>{@link NewModelBaseModelsPage NewModelBaseModelsPage} - Chose the base
 * model type, one of the available starting templates.
 * <li>{@link NewModelSaveAsPage NewModelSaveAsPage} - Choose where to
 * save the new model.
 * </ul>
 * <p>The list of templates is supplied by {@link com.valvatia.designer.model.ModelAccess#getDerivableStartingTemplates()} and
 * there is only one SaveAs page.  By over-riding "addPages" you could 
 * provide more or other pages, but we don't take any pains to make that
 * easy.
 * 
 */
public class NewModel extends Wizard implements INewWizard {

	private NewModelBaseModelsPage baseModelsPage;
	private NewModelSaveAsPage saveAsPage;
	private IStructuredSelection selection;
	private IWorkbench workbench;
	Collection availableBaseModels;
	String baseModel;
	/**
	 * Set only when the user declines to overwrite an existing model. It lets performFinish keep
	 * the wizard open, while other failures close it.
	 */
	private boolean abortFinish = false;
	private static final String NEW_MODEL_TRACING = "wizards/model/trace"; //$NON-NLS-1$

	/**
	 * Constructor for NewModel.
	 */
	public NewModel() 
	{
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.getString("NewModel.Valvatia_Model")); //$NON-NLS-1$
		
		
		// set the banner image for the wizard page
		URL imageURL = null;
		try
		{
			// The banner is resolved against the plugin install URL. If the URL is malformed,
			// imageURL stays null.
			imageURL = new URL(DesignerUIPlugin.getDefault().getBundle().getEntry("/"), "icons/new_model_wizard.gif"); //$NON-NLS-1$
		}
		catch(MalformedURLException e)
		{
			System.out.println("MalformedURLException:" + e.getMessage()); //$NON-NLS-1$
		}
		ImageDescriptor bannerImage = ImageDescriptor.createFromURL(imageURL);
		setDefaultPageImageDescriptor(bannerImage);
	}

	/**
	 * Creates the new model and opens it in the model editor.
	 */
	public boolean performFinish() 
	{
		// Reset on every attempt so that an earlier declined overwrite does not block this one.
		abortFinish = false;
		IFile newModelFile = null;
		
		// Get the model file name out of the SaveAs page and create the folder(s) and model file
		DesignerContext.getInstance().debugOut(NEW_MODEL_TRACING, Messages.getString("NewModel.Beginning_new_model_creation")); //$NON-NLS-1$
		
		if ( saveAsPage != null )
		{
			IPath containerPath = null;
			String containerText = saveAsPage.getContainerNameText();
			if (containerText != null && containerText.length() > 0)
				containerPath = new Path(containerText).makeAbsolute();

			String modelName = saveAsPage.getResourceNameText();
			// For example, "Main" becomes "Main.model", and "Main.model" is left as is.
			if (!modelName.endsWith(".model")) //$NON-NLS-1$
				modelName = modelName + ".model"; //$NON-NLS-1$
			newModelFile = createContainerAndModel(containerPath, modelName);
			// A cancel or a creation error also returns null but leaves abortFinish false, so the
			// wizard still returns true and closes.
			if (newModelFile == null && abortFinish) // the user has declined overwriting an existing model
				return false;
		}

		// if we have the created file, then open the designer on it
		if ( newModelFile != null )
		{
			DesignerContext.getInstance().debugOut(NEW_MODEL_TRACING, Messages.getString("NewModel.New_model_created") + " " +  //$NON-NLS-1$ //$NON-NLS-2$
						        newModelFile.getFullPath().toOSString() );
						        
			IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

			// Open the new file in the wbs editor - if one is already opened, then close that instant and reopen
			BasicNewResourceWizard.selectAndReveal(newModelFile, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			// An editor already open on this file is closed without saving, so the reopened editor
			// shows the newly created content.
			IEditorPart openEditor = workbenchPage.findEditor(new FileEditorInput(newModelFile));
			if (openEditor != null)
				workbenchPage.closeEditor(openEditor, false);
			try
			{
				workbenchPage.openEditor(new FileEditorInput(newModelFile), "com.valvatia.designer.eclipse.editors.ModelEditor"); //$NON-NLS-1$
			}
			catch (PartInitException e)
			{
				DesignerContext.getInstance().handleException(Messages.getString("NewModel.Unable_to_open_model_editor"), e); //$NON-NLS-1$
			}
		}
		return true;
		
	}

	/**
	 * The worker method. It will create the container and the model
	 * file, asking before an existing file is overwritten, and return
	 * the handle to the newly created file or null.
	 */
	private IFile createContainerAndModel(IPath containerPath, String modelName) 
	{
		final IPath container = containerPath;	// for inner class usage
		final IContainer modelContainer = EclipseDesignerContext.getValvatiaModelsContainer();
		IFile newModelFile = null;
		IPath newFilePath = containerPath.append(modelName);
        final IFile newFileHandle = ResourcesPlugin.getWorkspace().getRoot().getFile(newFilePath);
		// Existence is checked on the local file system, not in the workspace, so a file the
		// workspace has not yet refreshed still triggers the overwrite prompt.
		File fileOnDisk = new File ( newFileHandle.getLocation().toOSString() );
		boolean fileExists = fileOnDisk.exists();
		
		if ( fileExists )
        {
			DesignerContext.getInstance().debugOut(NEW_MODEL_TRACING, Messages.getString("NewModel.Model_file_already_exists") + " " +  //$NON-NLS-1$ //$NON-NLS-2$
				newFileHandle.getFullPath().toOSString() );
			boolean overwrite = MessageDialog.openQuestion(getContainer().getShell(), 
						Messages.getString("NewModel.Model_Already_Exists"),  //$NON-NLS-1$
						newFileHandle.getFullPath().toOSString() + Messages.getString("NewModel.Wish_to_overwrite_existing")); //$NON-NLS-1$
			if ( ! overwrite )
			{
				abortFinish = true;
				return null;
			}
        }
		
		// 2000 work units in total: 1000 for creating the folders and 1000 for the refresh.
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() 
		{
			protected void execute(IProgressMonitor monitor) throws CoreException, InterruptedException, InvocationTargetException
			{
				try 
				{
					monitor.beginTask(Messages.getString("NewModel.Creating_new_model_file"), 2000); //$NON-NLS-1$
					ContainerGenerator generator = new ContainerGenerator(container);
					generator.generateContainer(new SubProgressMonitor(monitor, 1000));
					ModelAccess modelAccess = new ModelAccess();
					File newFile = new File ( newFileHandle.getLocation().toOSString() );
					// The model is written through java.io, so the workspace sees it only after
					// the refreshLocal below.
					EditableModel editableModel = modelAccess.create ( newFile, baseModel);
					initializeModel ( editableModel );
					modelContainer.refreshLocal(IResource.DEPTH_INFINITE,new SubProgressMonitor(monitor,1000));
				} 
				catch (CouldNotCreateException e) 
				{
					// Wrapped so that run rethrows it as an InvocationTargetException; it is
					// unwrapped and reported below.
					throw new InvocationTargetException(e);
				} 
				finally 
				{
					monitor.done();
				}
			}
		};
		
		try 
		{
			// Forked and cancelable, so execute and initializeModel run off the UI thread.
			getContainer().run(true, true, op);
		} 
		catch (InterruptedException e) 
		{
			// On cancel, abortFinish stays false, so performFinish returns true and the wizard
			// closes.
			return null;
		} 
		catch (InvocationTargetException e) 
		{
			Throwable tgt = e.getTargetException();
			// A CouldNotCreateException is reported by itself, while other causes are reported
			// through the wrapper.
			if ( tgt instanceof CouldNotCreateException )
				DesignerContext.getInstance().handleException(Messages.getString("NewModel.Could_not_create_new_model_file"), tgt); //$NON-NLS-1$
			else if ( tgt instanceof CoreException )
				DesignerContext.getInstance().handleException(Messages.getString("NewModel.Error_creating_new_container"), e); //$NON-NLS-1$
			else
				DesignerContext.getInstance().handleException(Messages.getString("NewModel.Internal_error"), e); //$NON-NLS-1$
			return null;
		}
	   	
	   	// Check to see if the creation was successful - and if so, return the handle to the newly created file
		IFile anotherNewFileHandle = null;
		File newFile = new File (newFileHandle.getLocation().toOSString());
		// Re-resolved by file-system location. getFileForLocation returns null for a location
		// outside the workspace.
		anotherNewFileHandle = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(newFile.getPath()));
		// A handle is returned only if the file really exists after the operation.
		if ( newFile.exists())
			newModelFile = anotherNewFileHandle;
		return newModelFile;
	}

	/**
	 * We will accept the selection in the workbench to see if
	 * we can initialize from it.
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) 
	{
		this.workbench = workbench;
		this.selection = selection;
		if ( selection != null )
		{
    		Object element = selection.getFirstElement();
			// Taken only for a resource whose project lacks the designer nature. If no project has
			// the nature, it returns before realizePropertiesForSelection.
			if (element instanceof IResource
					&& getNature((IResource) element, "com.valvatia.designer.ui.nature") == null) //$NON-NLS-1$
			{
				IProject myProject = null;
    			ResourcesPlugin.getPlugin();
                IProject [] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects(); 
                for(int i = 0; i < projects.length; i++ ) {
		            if (getNature(projects[i], "com.valvatia.designer.ui.nature") != null) { //$NON-NLS-1$
                        myProject = projects[i];
                        break;
		            }
                }
                if (myProject != null) {
                    this.selection = selection = new StructuredSelection(new Object[] { myProject });
                }
                else {
		            // Display.getCurrent() is non-null only on the UI thread, so init must be
		            // called there.
		            Display.getCurrent().syncExec(new Runnable () {
    			        public void run() {
                            MessageDialog dialog = new MessageDialog(DesignerUIPlugin.getActiveWorkbenchShell(),
                            Messages.getString("NewModel.1"), //$NON-NLS-1$
				            null, Messages.getString("NewModel.2")+//$NON-NLS-1$
				            Messages.getString("NewModel.3"),//$NON-NLS-1$
				            MessageDialog.WARNING, new String[] {Messages.getString("NewModel.4")}, 0);//$NON-NLS-1$
                            dialog.open();
    			        }
    		        });
                    return;
                }
		    }
		}
		ConfigurationProperties.getInstance().realizePropertiesForSelection(selection);
	}
    
    /**
     * Any exception, such as a closed project or an unknown nature, yields null, which callers
     * treat as the nature being absent.
     */
    private IProjectNature getNature(IResource resource, String nature_name) {
        IProjectNature ret = null; 
        try{
            ret = resource.getProject().getNature(nature_name);
            
        }
        catch ( Exception e) {}
        return ret;
    }




	/**
	 * Called inside the workspace operation on a non-UI thread, after the model file is created
	 * and before the refresh.
	 */
	protected void initializeModel(EditableModel editableModel) 
	{
		// does nothing; subclasses may override
	}
		
	/**
	 * Add a series of pages.  The parent method does nothing, we
	 * add: <ul>
	 * <li>{@link NewModelProjectSelectorPage NewModelProjectSelectorPage} - Selects the project of the model to be created.
	 * <li>{@link NewModelBaseModelsPage NewModelBaseModelsPage} - Chose the base
	 * model type, one of the available starting templates.
	 * <li>{@link NewModelSaveAsPage NewModelSaveAsPage} - Choose where to
	 * save the new model.
	 * </ul>
	 */
	public void addPages() 
	{
		
		// The first wizard page
		addPage ( new NewModelProjectSelectorPage() );
		
		// The second wizard page
		baseModelsPage = new NewModelBaseModelsPage();
		// The field is required later by setProject and canFinish.
		addPage( baseModelsPage );

		// The third wizard page
		addSaveAsPage();
		
	}
	
	/**
	 * Add the SaveAs page to the list.  Do this in a method so subclasses
	 * can over-ride to change the page, no the flow.
	 */
	protected void addSaveAsPage() 
	{
		// The third wizard page
		saveAsPage = new NewModelSaveAsPage ( selection );
		// Uses the selection stored by init, so init must run before addPages.
		addPage( saveAsPage );
	}

	/**
	 * Called by the NewModelBaseModelsPage when the user selects a base 
	 * model from the list.
	 */
	public void setBaseModel(String baseModel)
	{
		this.baseModel = baseModel;
	}

	public String getBaseModel()
	{
		return baseModel;
	}

    
    private IProject project;

    private Composite pageContainer;

    /**
     * @param project The project to set.
     */
    public void setProject(IProject project) {
        // Both pages must already be added, since they are dereferenced here. Each call reloads
        // the starting templates and repoints the save-as page at the models container.
        this.project = project;
    	ConfigurationProperties.getInstance().realizePropertiesForProject(project);

    	availableBaseModels = ModelAccess.getDerivableStartingTemplates();
		baseModelsPage.setAvailableBaseModels(availableBaseModels.toArray());
    	IContainer modelContainer = EclipseDesignerContext.getValvatiaModelsContainer();
		saveAsPage.updateModelLocation(modelContainer);
    }

    /**
     * @return Returns the project.
     */
    public IProject getProject() {
        return project;
    }
    
    /** Can we finish?
     */ 
    public boolean canFinish()
	{
		// The project selector page's completion is not checked; only these two pages are.
		return (
			baseModelsPage.isPageComplete() &&
			saveAsPage.isPageComplete());
	}
    
    /** Get references to the page so that we can capture information from it
     */
     public NewModelSaveAsPage getSaveAsPage() {
         return saveAsPage;
     }
}

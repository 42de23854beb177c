/*
 * Drives a one-page wizard that creates a new profile set and opens it. init builds the
 * ProfileSetAccess, addPages hands it to NewProfilesetPage1, and performFinish reads the page's
 * name, description and optional set to copy. If the name is free, createNewProfileset runs the
 * creation in a forked, cancelable workspace operation, refreshes the profiles container and reads
 * the set back by name. On success the navigator view is refreshed and the set's file is opened in
 * ProfileSetEditor on its second page.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.editors.profiles.ProfileSetEditor;
import com.valvatia.designer.eclipse.views.ProfileSetNavigator;
import com.valvatia.designer.model.DoesNotExistException;
import com.valvatia.designer.profiles.EditableProfileSet;
import com.valvatia.designer.profiles.ProfileSetAccess;
import com.valvatia.designer.profiles.ProfilesetExistsException;
import com.valvatia.designer.profiles.WrappedRuntimeException;
import com.valvatia.profiles.ProfileSetChangedException;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.part.FileEditorInput;

public class NewProfileset extends Wizard implements INewWizard {
	private NewProfilesetPage1 page1;
	/**
	 * Created in init and shared with the page and the creation operation; it stays null until
	 * init runs, so init must come before addPages and performFinish.
	 */
	ProfileSetAccess profileSetAccess = null;
	private boolean abortFinish = false;
	
	/**
	 * Shared message for every failure reported through handleException during creation and
	 * lookup.
	 */
	static final String CREATION_EXCEPTION_MESSAGE = Messages.getString("NewProfileset.Exception_creating_new_Profile_Set");	// $NON-NLS-1$
	private static final String NEW_PROFILESET_TRACING = "wizards/profileset/trace";	// $NON-NLS-1$
		public NewProfileset() {
		super();
		setNeedsProgressMonitor(true);
		this.setWindowTitle(Messages.getString("NewProfileset.New_Profile_Set"));	// $NON-NLS-1$

		/* BEGIN IMAGE */
		URL imageURL = null;
		// If the URL cannot be built the exception is only printed, imageURL stays null, and that
		// null is still passed to createFromURL below.
		try {
			imageURL = new URL(DesignerUIPlugin.getDefault().getBundle().getEntry("/"), "icons/new_profileset_wizard.gif");	// $NON-NLS-3$ // $NON-NLS-2$ // $NON-NLS-1$
		} catch (MalformedURLException e) {
			System.out.println("MalformedURLException:" + e.getMessage());	// $NON-NLS-1$
		}
		ImageDescriptor bannerImage = ImageDescriptor.createFromURL(imageURL);
		this.setDefaultPageImageDescriptor(bannerImage);
		/* END IMAGE */
	}

	public boolean performFinish() {
		
	    DesignerContext.getInstance().debugOut(NEW_PROFILESET_TRACING, Messages.getString("NewProfileset.Beginning_new_profileset_creation"));	// $NON-NLS-1$
		
		String name = page1.getProfilesetName();
		String desc = page1.getProfilesetDesc();
		boolean copyExisting = page1.copyExistingProfileset();
		String existingPSToCopy = null;
		// The source set is read only when the copy option is on; otherwise existingPSToCopy stays
		// null and createNewProfileset receives null as psToCopy.
		if (copyExisting) {
			existingPSToCopy = page1.getProfilesetToCopy();
			DesignerContext.getInstance().debugOut(NEW_PROFILESET_TRACING, Messages.getString("NewProfileset.Copying_existing_profileset") + " " + existingPSToCopy);	// $NON-NLS-3$ // $NON-NLS-1$ // $NON-NLS-2$
		}
				
		// Checked before the workspace operation so a duplicate name keeps the dialog open:
		// returning false from performFinish leaves the wizard up for the user to pick another
		// name.
		if (profileSetAccess.getProfileSetStorageManager().doesProfileSetExist(name)) {
			showAlreadyExistsWarning();
			DesignerContext.getInstance().debugOut(NEW_PROFILESET_TRACING, Messages.getString("NewProfileset.Profileset_already_exists") + " " + name);	// $NON-NLS-3$ // $NON-NLS-1$ // $NON-NLS-2$
			return false;
		} else {
			EditableProfileSet newPS = createNewProfileset(name, desc, existingPSToCopy);
			
			// newPS is null when the operation was cancelled or failed, or the set could not be
			// read back; the wizard still closes because true is returned below.
			if (newPS != null) {
				DesignerContext.getInstance().debugOut(NEW_PROFILESET_TRACING, Messages.getString("NewProfileset.New_profileset_created") + " " + newPS.getName());	// $NON-NLS-3$ // $NON-NLS-1$ // $NON-NLS-2$
				IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				
				// Refresh the Profile Set navigator
				ProfileSetNavigator nav = (ProfileSetNavigator)workbenchPage.findView("com.valvatia.designer.views.profileset.navigator");	// $NON-NLS-1$
				// findView returns null when the navigator is not open on the active page, and
				// then nothing is refreshed.
				if(nav != null)
					nav.refresh();
				
				// Open the new Profile Set in the Profile Set editor, on its second page
				IFile file = ProfileSetEditor.getFileForID(name);
				IEditorInput input = new FileEditorInput(file);
				try {
					IEditorPart editor = workbenchPage.openEditor(input, "com.valvatia.designer.eclipse.editors.profiles.ProfileSetEditor");	// $NON-NLS-1$
					if (editor instanceof ProfileSetEditor) {
						((ProfileSetEditor)editor).gotoPage(1);
					}
				} catch (PartInitException e) {
					// A failure to open the editor is reported but does not stop the wizard from
					// finishing.
					DesignerContext.getInstance().handleException(Messages.getString("NewProfileset.Unable_to_open_Profile_Editor"), e);	// $NON-NLS-1$
				}	
				
			}
		}		
		
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
		// Initialize the Profile Set Access object
		profileSetAccess = new ProfileSetAccess();		
						
	}
	
	// Add the pages to the wizard
	public void addPages() {
		// Set up the 1st page
		page1 = new NewProfilesetPage1(profileSetAccess);
		// canFinish and performFinish dereference page1, so they rely on this having run.
		addPage(page1);
	}
	
	/**
	 * Finish is enabled exactly when page1's overridden isPageComplete reports all three fields
	 * valid.
	 */
	public boolean canFinish() {
		// Only allow finish if the page is complete
		return page1.isPageComplete();
	}
	
	final void showAlreadyExistsWarning() {
		MessageDialog.openWarning(
				this.getContainer().getShell(),
				Messages.getString("NewProfileset.Profile_Set_Already_Exists"),	// $NON-NLS-1$
				Messages.getString("NewProfileset.Already_exists_error"));	// $NON-NLS-1$
	}
	
	/**
	 * Returns the created set, or null on cancel, on an operation failure, or when it cannot be
	 * read back by name.
	 */
	private EditableProfileSet createNewProfileset(final String name,final String desc,final String psToCopy) {
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws
			InterruptedException, CoreException {	
				try {
					// Work is counted as 2000 units; the refresh gets 1000 of them through a
					// SubProgressMonitor, and done() in the finally block completes the rest even
					// if a step throws.
					monitor.beginTask(Messages.getString("NewProfileset.Creating_new_Profile_Set"), 2000);	// $NON-NLS-1$
					try {
						// Each of the three creation exceptions is reported and swallowed, so the
						// container refresh below still runs after a failed creation.
						profileSetAccess.createProfileSet(name, desc, psToCopy);
					} catch (ProfilesetExistsException e) {
						showAlreadyExistsWarning();
					} catch (ProfileSetChangedException pse) {
			            DesignerContext.getInstance().handleException(CREATION_EXCEPTION_MESSAGE, pse);
			        } catch (WrappedRuntimeException re) {
			            DesignerContext.getInstance().handleException(CREATION_EXCEPTION_MESSAGE, re);
			        }

					// Refreshing to infinite depth makes the workspace see files written on disk
					// during creation; skipped when there is no profiles container.
					IContainer profilesContainer = EclipseDesignerContext.getValvatiaProfilesContainer();
					
					if (profilesContainer != null) {						
						profilesContainer.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 1000));
					} 
						
				} finally {
					monitor.done();
				}
			}
		};
		
		EditableProfileSet newPS;
		
		try {
			// Runs forked and cancelable; a cancel surfaces as InterruptedException and an
			// exception thrown from execute as InvocationTargetException.
			this.getContainer().run(true, true, op);
			newPS = null;
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			DesignerContext.getInstance().handleException(CREATION_EXCEPTION_MESSAGE, e);
			return null;
		}
		
		try {
			// The set is read back by name rather than returned by createProfileSet; if the lookup
			// fails the error is reported and newPS keeps the null assigned above.
			newPS = profileSetAccess.get(name);
		} catch (DoesNotExistException e) {
            DesignerContext.getInstance().handleException(CREATION_EXCEPTION_MESSAGE, e);
        } catch (WrappedRuntimeException re) {
            DesignerContext.getInstance().handleException(CREATION_EXCEPTION_MESSAGE, re);
        }
		
		return newPS;
	}
	
}

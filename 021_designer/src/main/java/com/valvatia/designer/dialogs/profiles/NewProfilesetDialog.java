/*
 * Provides a dialog for creating a new profile set from a name, a description and a project, which
 * are entered in a NewProfilesetComposite. A modify listener on each field rechecks that field and
 * the others, and caches the results in three flags. The OK button is enabled only while all three
 * flags are true. On OK, a name that already exists gets a warning and the dialog stays open.
 * Otherwise the set is created in a forked workspace operation, the profiles container and
 * navigator are refreshed, and the set is read back by name. The handler is notified and the
 * dialog closes only if that read-back succeeds.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.composites.NewProfilesetComposite;
import com.valvatia.designer.model.DoesNotExistException;
import com.valvatia.designer.profiles.EditableProfileSet;
import com.valvatia.designer.profiles.ProfileSetAccess;
import com.valvatia.designer.profiles.ProfilesetExistsException;
import com.valvatia.designer.profiles.WrappedRuntimeException;
import com.valvatia.profiles.ProfileSetChangedException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class NewProfilesetDialog extends Dialog {
	
	/**
	 * ok receives the name of the set that was created and read back, and is called just before
	 * the dialog closes. cancel is called just before the dialog closes on Cancel.
	 */
	public interface ActionHandler {
		public void ok(String profileSetName);
		public void cancel();
	}
	private Composite dialogComposite;
	ActionHandler handler;
	NewProfilesetComposite npc = null;
	ProfileSetAccess profileSetAccess = new ProfileSetAccess();
	/**
	 * Cached check results. Each listener clears only its own field's flag before rechecking, so a
	 * flag that became true stays true until that field is edited again.
	 */
	boolean isNameValid = false;
	boolean isDescriptionValid = false;
	boolean isProjectValid = false;
	
	/**
	 * Initial values for the fields. Null or empty leaves the composite's own value.
	 */
	private String psName = null;
	private String psDescription = null;
	public NewProfilesetDialog(Shell parentShell, String profilesetName, String profilesetDescription, ActionHandler ah) {
		super(parentShell);
		handler = ah;
		if(profilesetName != null) {
			psName = profilesetName;
		}
		if(profilesetDescription != null) {
			psDescription = profilesetDescription;
		}
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("NewProfilesetDialog.New_Profile_Set"));
		// Fixed initial size of 400 by 300 pixels.
		newShell.setSize(400, 300);
		
	}

	/**
	 * Kept so that setProjectListEnabled can be called before the dialog area exists.
	 * createDialogArea applies it to the composite once that is built.
	 */
	boolean projectEnabled = true;
	public void setProjectListEnabled(boolean e) {
		projectEnabled = e;
		if(npc != null) {
			npc.setProjectListEnabled(e);
		}
	}
	protected Control createDialogArea(Composite parent) {
		dialogComposite = (Composite) super.createDialogArea(parent);
		npc = new NewProfilesetComposite(dialogComposite, profileSetAccess);
		npc.setProjectListEnabled(projectEnabled);
		// Initial values are set before the modify listeners are attached. They are first checked
		// in createContents, after the OK button exists.
		if(psName != null && psName.length()>0) {
			npc.setNewProfilesetName(psName);
		}
		if(psDescription != null && psDescription.length()>0) {	
			npc.setNewProfilesetDescription(psDescription);
		}
		npc.addNameModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isNameValid = false;
				// The short-circuit order shows at most one warning per edit. The project is
				// checked only if the name passes, and the description only if both pass, which
				// also sets the description flag if it was never set.
				if(validateName() && validateProject()) {
					validateDescription();	
				}
				updateOKButton();
			}
		});
		npc.addDescriptionModifylistener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isDescriptionValid = false;
				// Same pattern as the name listener, with the description as the field being
				// rechecked first.
				if(validateDescription() && validateProject()) {
					validateName();
				}
				updateOKButton();
			}
		});
		npc.addProjectModifyListener(new ModifyListener( ) {
			public void modifyText(ModifyEvent e) {
				isProjectValid = false;
				if(validateProject() && validateName()) {
					validateDescription();
				}
				updateOKButton();
			}
		});
		DesignerContext.getInstance().setHelpIDForControl(dialogComposite,
				"new_profileset");
		
		return dialogComposite;
	}
	
	/**
	 * A taken name gives a warning and keeps the dialog open. Otherwise, if the new set cannot be
	 * read back after creation, the dialog also stays open and the handler is not called.
	 */
	protected void okPressed() {
		String name = npc.getNewProfilesetName();
		String desc = npc.getNewProfilesetDescription();
		// When copying is off, existingPSToCopy stays null and a fresh set is created. When it is
		// on, it holds the name of the selected set to copy.
		boolean copyExisting = npc.copyExistingProfileset();
		String existingPSToCopy = null;
		if(copyExisting) {
			existingPSToCopy = npc.getSelectedExistingPS();
		}
		if (profileSetAccess.getProfileSetStorageManager().doesProfileSetExist(name)) {
			showAlreadyExistsWarning();
			return;
		} else {
			EditableProfileSet newPS = createNewProfileset(name, desc, existingPSToCopy);
			if(newPS != null) {
				if (handler != null)
					handler.ok(name);
				super.okPressed();
			}
		}
	}
	protected void cancelPressed() {
		if (handler != null)
			handler.cancel();
		super.cancelPressed();
	}

	protected Control createContents(Composite parent) {
		// The base class builds the dialog area and the button bar first. So npc and the OK button
		// both exist before the fields are checked and the button state is set.
		Control contents = super.createContents(parent);
		validateProject();
		validateName();
		validateDescription();
		updateOKButton();
		return contents;
	}

	/**
	 * An empty name fails without a warning, so clearing the field only disables OK. A non-empty
	 * name rejected by the composite shows a warning every time this check runs while the flag is
	 * false.
	 */
	private boolean validateName() {
		if (!isNameValid) {
			String psName = npc.getNewProfilesetName();
			if(psName == null || psName.length()==0) return false;
			if (!npc.validateProfilesetName()) {
				MessageDialog
						.openWarning(
								getShell(),
								Messages.getString("NewProfilesetDialog.Invalid_Profile_Set"),
								NewProfilesetComposite.INVALID_NAME_MSG);
				return false;
			}
			isNameValid = true;
		}

		return true;
	}

	private boolean validateDescription() {
		if (!isDescriptionValid) {
			String psDesc = npc.getNewProfilesetDescription();
			if(psDesc == null || psDesc.length()==0) return false;
			if (!npc.validateProfilesetDescription()) {
				MessageDialog
						.openWarning(
								getShell(),
								Messages.getString("NewProfilesetDialog.Invalid_Description"),
								NewProfilesetComposite.INVALID_DESC_MSG);
				return false;
			}
			isDescriptionValid = true;
		}

		return true;
	}
	/**
	 * Unlike name and description, there is no empty-value shortcut: any rejection by the
	 * composite shows the warning.
	 */
	private boolean validateProject() {
		if (!isProjectValid) {
			if (!npc.validateProject()) {
				MessageDialog
						.openWarning(
								getShell(),
								Messages.getString("NewProfilesetDialog.Invalid_Project"),
								Messages.getString("NewProfilesetDialog.Invalid_Project"));
				return false;
			}
			isProjectValid = true;
		}

		return true;
	}
	private void updateOKButton() {
		boolean enabledState = false;
		if (isNameValid && isDescriptionValid && isProjectValid) {
			enabledState = true;
		}
		getButton(OK).setEnabled(enabledState);
	}
	
	/**
	 * Called from okPressed and from inside the workspace operation when creation reports that the
	 * name is taken.
	 */
	final void showAlreadyExistsWarning() {
			MessageDialog
					.openWarning(
							getShell(),
							Messages.getString("NewProfilesetDialog.Profile_Set_Already_Exists"),
							Messages.getString("NewProfilesetDialog.Choose_another_name"));
	}	
	/**
	 * Runs creation as a forked, cancelable workspace operation in the active workbench window,
	 * then reads the set back by name. Returns null on cancel, on a failure wrapped by the run, or
	 * when the read-back fails. Exceptions caught inside the operation are reported there and show
	 * up here only as a failed read-back.
	 */
	private EditableProfileSet createNewProfileset(final String name, final String desc, final String psToCopy) {
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws InterruptedException, CoreException {
				try {
					// Of the 2000 units, 1000 go to the resource refresh below.
					monitor.beginTask(Messages.getString("NewProfilesetDialog.Creating_new_Profile_Set"),2000);
					try {
						profileSetAccess.createProfileSet(name, desc, psToCopy);
					} catch (ProfilesetExistsException e) {
						showAlreadyExistsWarning();
					} catch (ProfileSetChangedException pse) {
						DesignerContext.getInstance().handleException(
								Messages.getString("NewProfilesetDialog.Exception_creating_new_Profile_Set"), pse);
					} catch(WrappedRuntimeException re) {
						DesignerContext.getInstance().handleException(
								Messages.getString("NewProfilesetDialog.Exception_creating_new_Profile_Set"), re);
					}
					// The refresh runs whether or not creation succeeded, so the workspace
					// resources and the navigator match what is now stored.
					IContainer profilesContainer = EclipseDesignerContext.getValvatiaProfilesContainer();
					if (profilesContainer != null) {
						profilesContainer.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 1000));
					}
					DesignerUIPlugin.getDefault().refreshProfileSetNavigator();
				} finally {
					monitor.done();
				}
			}
		};
		EditableProfileSet newPS;
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().run(true, true, op);
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			DesignerContext.getInstance().handleException(Messages.getString("NewProfilesetDialog.Exception_creating_new_Profile_Set"), e); //$NON-NLS-1$
			return null;
		}
		try {
			newPS = profileSetAccess.get(name);
		} catch (DoesNotExistException e) {
			DesignerContext.getInstance().handleException(
					Messages.getString("NewProfilesetDialog.Exception_creating_new_Profile_Set"), e);
			newPS = null;
		} catch (WrappedRuntimeException re) {
			DesignerContext.getInstance().handleException(
					Messages.getString("NewProfilesetDialog.Exception_creating_new_Profile_Set"), re);
			newPS = null;
		}
		
		return newPS;
	}
}

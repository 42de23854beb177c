package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.profiles.EditableProfileSet;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetDescription;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Adds the profile that the NewProfile dialog describes to the edited profile set.
 */
public class NewProfileDialogHandler implements NewProfile.Handler {

	ProfileSetContext context;

	/** Full name of the profile made, null until one is made. */
	private String name = null;

	public NewProfileDialogHandler(ProfileSetContext context) {
		this.context = context;
	}

	public boolean ok(Shell shell, String newname, String parent, boolean container, String[] roles) {
		EditableProfileSet eps = context.getEditableProfileSet();
		int code = eps.addProfile(newname, parent, container, roles);
		if (code != EditableProfileSet.OK) {
			showEditableProfileSetError(shell, code);
			return false;
		}
		ProfileSet set = eps.getProfileSet();
		// Qualified names have the form "parent.short" unless the parent is "Default".
		newname = newname.trim();
		name = (!parent.equals("Default") && parent.length() > 0 && ((ProfileSetDescription) set).useQualifiedProfileNames()) //$NON-NLS-1$
			? parent + "." + newname : newname; //$NON-NLS-1$
		context.setNeedsSave(true);
		return true;
	}

	public void cancel() {
		name = null;
	}

	public boolean profileCreated() {
		return name != null;
	}

	/**
	 * @return the full name of the profile made, or null
	 */
	public String getName() {
		return name;
	}

	public static void showError(Shell shell, String message) {
		MessageDialog.openError(shell, Messages.getString("NewProfile.Profile"), message); //$NON-NLS-1$
	}

	/**
	 * Tells the user why a name code of EditableProfileSet.validateName or addProfile failed.
	 */
	public static void showEditableProfileSetError(Shell shell, int code) {
		String message;
		switch (code) {
			case EditableProfileSet.ERROR_BLANK:
				message = Messages.getString("NewProfileDialogHandler.Name_is_blank"); //$NON-NLS-1$
				break;
			case EditableProfileSet.ERROR_BAD_CHAR:
				message = Messages.getString("NewProfileDialogHandler.Name_has_invalid_characters"); //$NON-NLS-1$
				break;
			case EditableProfileSet.ERROR_EXISTS:
				message = Messages.getString("NewProfileDialogHandler.Name_already_exists"); //$NON-NLS-1$
				break;
			default:
				message = Messages.getString("NewProfileDialogHandler.Could_not_create_the_profile"); //$NON-NLS-1$
		}
		showError(shell, message);
	}
}

/*
 * Reuses the new-profile dialog to edit an existing profile. After the parent class builds its
 * controls, they are filled from the profile found by name in the editable profile set, and the
 * destination list is loaded with the profile's roles. The profile whose short name is Default
 * keeps its name and its parent picker locked.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EditProfile extends NewProfile
{
    String profilename;

    public EditProfile(Shell parentShell, ProfileSetContext context, String profilename, Handler handler)
    {
        super(parentShell,context,handler);
        this.profilename = profilename;
    }
    
	protected Control createDialogArea(Composite parent)
	{
	    Control control = super.createDialogArea(parent);
        ProfileSet pset = context.getEditableProfileSet().getProfileSet();
        Profile profile = pset.getProfile(profilename);
        profileName.setText(profile.getShortName());

        // Case-sensitive match on the short name only.
        boolean isDefault = profile.getShortName().equals("Default");
        
        profileName.setEditable(!isDefault);
        picker.setEnabled(!isDefault);
        
        profileParent.setText(profile.getParent());
        isContainer.setSelection(profile.isContainer());
        header.setText(Messages.getString("EditProfile.Edit_name")); //$NON-NLS-1$
        DesignerContext.getInstance().setHelpIDForControl(control,"edit_profile_dialog");
	    return control;
	}
    protected void popultateLists()
    {
        // Roles are loaded after the parent's lists are populated and shown as their toString
        // values, in the order the profile's iterator gives.
        super.popultateLists();
        ProfileSet pset = context.getEditableProfileSet().getProfileSet();
        Profile profile = pset.getProfile(profilename);
        Vector v = new Vector();
        Iterator it = profile.getRoles();
        while (it.hasNext())
        {
            v.add(it.next().toString());
        }
        listDestination.setInput(v);
    }
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.getString("EditProfile.Edit_Profile")); //$NON-NLS-1$
	}

}

/*
 * Applies an edit-profile dialog's result to the profile set. It validates the new name and parent
 * and rejects a parent that is the profile itself or one of its descendants. It then renames the
 * profile, moves it to the new parent, sets roles and the container flag, and marks the set as
 * needing save with a name-change event. The original name and parent are fixed at construction;
 * after a successful edit that changed the parent, getName gives the new qualified name and
 * parentChanged reports true.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetDescription;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class EditProfileDialogHandler implements NewProfile.Handler
{
    ProfileSetContext context;
    String profilename;
    String profileparent;
    public EditProfileDialogHandler(ProfileSetContext context, String profilename, String profileparent)
    {
        this.context = context;
        this.profilename = profilename;
        this.profileparent = profileparent;
    }

    public boolean ok(Shell shell, String newname, String newparent, boolean container, String[] roles)
    {
        return editProfile(shell, profilename, newname, profileparent, newparent,container, roles);
    }

    public void cancel()
    {

    }
    /**
     * Set only when the parent changes, and then holds the full new name under the new parent.
     */
    private String newname = null;
    
    public boolean parentChanged()
    {
        return newname != null;
    }
    public String getName()
    {
        return newname;
    }
    /**
     * The parameter newname shadows the field, so only the assignment through this.newname records
     * the result. Each failure path shows an error and returns false, which leaves the dialog
     * open.
     */
    private boolean editProfile(Shell shell, String origname, String newname, String origparent, String newparent,boolean container, String[] roles)
    {
        newname = newname.trim();
        int code = context.getEditableProfileSet().validateName(newname, newparent, false);
        // A non-zero validation code is shown as an error.
        if (code != 0)
        {
            NewProfileDialogHandler.showEditableProfileSetError(shell, code);
            return false;
        }
        
        // A profile cannot become its own parent.
        if (newparent.equals(origname))
        {
            MessageDialog.openError(
                    shell,
                    Messages.getString("NewProfile.Profile"), //$NON-NLS-1$
                    Messages.getString("NewProfile.Profile_cannot_be_parent")); //$NON-NLS-1$
            return false;
        }
 
        ProfileSet set = context.getEditableProfileSet().getProfileSet();
        Profile origProfile = set.getProfile(origname);
        // From here origname is the short name, so it can be compared with the short new name.
        origname = origProfile.getShortName();
        
        // Qualified names have the form "parent.short" unless the parent is "Default" or empty. For
        // example, parent "Sales" and short name "East" give "Sales.East".
        String fullname = (!origparent.equals("Default") && origparent.length()>0 && ((ProfileSetDescription)set).useQualifiedProfileNames()) ? origparent + "." + origname : origname;
        // The first fullnewname uses the original parent because the rename keeps the profile
        // under it: with parent Sales, renaming East to West gives Sales.West, which renameParent
        // then moves.
        String fullnewname = (!origparent.equals("Default") && origparent.length()>0 && ((ProfileSetDescription)set).useQualifiedProfileNames()) ? origparent + "." + newname : newname;
        
        // Check to see that parent is not a descendant of this
        Profile possibleParent = set.getProfile(newparent);
        // Walks up from the proposed parent until a lookup finds no profile. Reaching the profile
        // being edited means the move would form a cycle.
        while (possibleParent != null)
        {
            if (possibleParent == origProfile)
            {
                NewProfileDialogHandler.showError(
                        shell,
                        (Messages.getString("EditProfileDialogHandler.Could_not_edit_the_profile")) //$NON-NLS-1$
                        + "\n  " //$NON-NLS-1$
                        + (Messages.getString("EditProfileDialogHandler.Parent_is_child")));
                return false;
            }
            possibleParent = set.getProfile(possibleParent.getParent());
        }
        
        if (!newname.equals(origname))
        {
            try
            {
                // Takes the current full name and the new short name; a ProfileException is
                // reported as the name already existing.
                set.renameProfile(fullname, newname);
            }
            catch (ProfileException pe)
            {
                NewProfileDialogHandler.showError(
                        shell,
                        (Messages.getString("EditProfileDialogHandler.name_exists"))); 
                return false;

            }
        }
 
        if (!newparent.equals(origparent))
        {
            // Moves the profile, found by its renamed full name under the old parent.
            set.renameParent(fullnewname, newparent);
        }
        
        // Recomputed under the new parent, e.g. parent Corp and name West give Corp.West, so the
        // lookup below finds the moved profile.
        fullnewname = (!newparent.equals("Default") && newparent.length()>0 && ((ProfileSetDescription)set).useQualifiedProfileNames()) ? newparent + "." + newname : newname;
        
        if (!newparent.equals(origparent))
        {
            this.newname = fullnewname;
        }
        
        try
        {
            Profile  profile = set.getProfile(fullnewname);
            // Null roles leave the profile's roles unchanged.
            if (roles != null)
            {
                Vector v = new Vector();
                for (int i=0; i<roles.length; i++) v.add(roles[i]);
                profile.setRoles(v);
            }
            profile.setIsContainer(container);
            
            // The event carries the old and new full names.
            context.setNeedsSave(true, new ProfileSetContext.ProfileNameChangeEvent(fullname, fullnewname));

            return true;
        }
        catch (Exception e)
        {
            // Any exception from the final updates is shown with its text; the rename and move
            // done above stay in place.
            NewProfileDialogHandler.showError(
                    shell,
                    (Messages.getString("EditProfileDialogHandler.Could_not_edit_the_profile")) //$NON-NLS-1$
                    + "\n   " //$NON-NLS-1$
                    + e.toString());
            return false;
        }
    }

}

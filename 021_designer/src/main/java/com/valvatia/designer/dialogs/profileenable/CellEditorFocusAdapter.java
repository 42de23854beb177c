/*
 * When an editor control loses focus, this reads the control's value through a CellEditorAction
 * and compares it with the stored value of the named profile entry. If the two differ, it writes
 * the new value into the entry, marks the entry as not inherited and recalculates the profile set.
 */
package com.valvatia.designer.dialogs.profileenable;

import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileValue;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

public class CellEditorFocusAdapter extends FocusAdapter
{
    ProfileSetContext psContext;
    String profileName;
    String entryName;
    CellEditorAction cea;
    public CellEditorFocusAdapter(ProfileSetContext psContext, String profileName, String entryName, CellEditorAction cea)
    {
        this.psContext = psContext;
        this.profileName = profileName;
        this.entryName = entryName;
        this.cea = cea;
    }
    
    public void focusLost(FocusEvent e)
    {
        // The value is read before the name check, so the action runs even when there is nothing
        // to update.
        String newValue = cea.getValue(e);
        if ((profileName != null) && (entryName != null))
        {
            
            Profile profile = psContext.getEditableProfileSet().getProfileSet().getProfile(profileName);
            ProfileValue pv = profile.getValue(entryName);
            
            String currentValue = pv.getData();
            
            // newValue must be non-null here; an unchanged value causes no recalculation and no
            // event.
            if (!newValue.equals(currentValue))
            {
                pv.setInherited(false);
                pv.setData(newValue);
                psContext.calculateProfileValues(true);
                // Passes the current needs-save state back unchanged, together with a recalculated
                // event.
                psContext.setNeedsSave(psContext.needsSave(), new ProfileSetContext.ProfileSetRecalculatedEvent());
            }
        }
    }
    
    
    
}

/*
 * Applies the values from an entry dialog to one profile definition entry and to the default
 * profile's value for it. It then marks the profile set as needing save with a structure-change
 * event and notifies observers.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;

public class EditEntryDialogHandler implements EntryDialog.Handler
{
    ProfileSetContext context;
    ProfileDefEntry entry;
    public EditEntryDialogHandler(ProfileSetContext context, ProfileDefEntry entry)
    {
        this.context = context;
        this.entry = entry;
    }

    public boolean ok(String name, String type, String prompt, String extradata, boolean isruntime, String defaultvalue)
    {
        ProfileSet profileset = context.getEditableProfileSet().getProfileSet();
        Profile defaultprofile = profileset.getDefaultProfile();

        entry.setUIType(type);
        entry.setUIPrompt(prompt);
        entry.setUIExtraData(extradata);
        entry.setIsRuntime(isruntime);

        // The rename happens before the default value lookup below, which uses the new name; it is
        // skipped when the name is unchanged.
        if (!name.equals(entry.getName()))
            profileset.renameDefEntry(entry.getName(), name);
 
        ProfileValue defvalue = defaultprofile.getValue(name);
        defvalue.setData(defaultvalue);
 
        context.setNeedsSave(true, new ProfileSetContext.EntryStructureChangedEvent(this));
        context.notifyObservers();
        // Always accepts, so the dialog closes.
        return true;
    }
    public void cancel()
    {
    }
}

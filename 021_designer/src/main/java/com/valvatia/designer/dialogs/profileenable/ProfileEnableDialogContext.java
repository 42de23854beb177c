/*
 * Bundles what a profile-enable dialog needs: the model context, the action handler, the entity
 * being edited, and the names of the profile set, the profile entry and the generated entry base.
 * All of them are set once in the constructor, and the class itself offers only getters.
 * SmartWidgetDialog reads the entity and the model context from it to build its widget.
 */
package com.valvatia.designer.dialogs.profileenable;

import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.ProfileableEntity;

public class ProfileEnableDialogContext
{
    ModelContext modelContext;
    ProfileEnableDialog.ActionHandler actionHandler;
    ProfileableEntity profileableEntity;
    String profileSetName;
    String profileEntryName;
    String generatedEntyNameBase;
    
    /**
     * Arguments are stored as given, with no null checks, so the getters can return null.
     */
    public ProfileEnableDialogContext(ModelContext mCxt, ProfileEnableDialog.ActionHandler actionHandler, ProfileableEntity profileableEntity, String profileSetName, String profileEntryName, String generatedEntryNameBase )
    {
        modelContext = mCxt;
        this.actionHandler = actionHandler;
        this.profileableEntity =  profileableEntity;
        this.profileSetName =  profileSetName;
        this.profileEntryName =profileEntryName;
        this.generatedEntyNameBase =generatedEntryNameBase;
    }
    
    public ProfileEnableDialog.ActionHandler getActionHandler()
    {
        return actionHandler;
    }
    
    public ModelContext getModelContext()
    {
        return modelContext;
    }
    
    public ProfileableEntity getProfileableEntity()
    {
        return profileableEntity;
    }
    
    public String getProfileEntryName() 
    {
        return profileEntryName;
    }
    public String getProfileSetName()
    {
        return profileSetName;
    }
    
    public String getGeneratedEntyNameBase()
    {
        return generatedEntyNameBase;
    }
}

/*
 * Wraps one call to the builder named by BuilderDefId and exposes its Name and TargetModel inputs
 * as string accessors over the inherited builderInputs store, with getters falling back to null.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/** Simple API for the ModelWizardBuilder builder. */
public class ModelWizard extends BaseBuilderAPI {
   
    public interface BuilderStaticValues {
        static final String BuilderDefId = "com.valvatia.builders.webapp.ModelWizardBuilder";
        
        static final String Name = "Name";
        static final String ModelName = "ModelName";
        static final String TargetModel = "TargetModel";
        static final String SetProfiledInputValues = "SetProfiledInputValues";
        static final String ResetInputsFromProfile = "ResetInputsFromProfile";
    }
    
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
    public void setName(String inValue) { setStringInput(BuilderStaticValues.Name, inValue); }

    public String getTargetModel() { return builderInputs.getString(BuilderStaticValues.TargetModel, null); }
    public void setTargetModel(String inValue) { setStringInput(BuilderStaticValues.TargetModel, inValue); }

    /**
     * Passes the builder id to the superclass with no required inputs. Because
     * initializeBuilderInputs is empty, both getters return null until the matching setter has
     * stored a value.
     */
    public ModelWizard(BuilderCall parentCall, GenContext trace) {
        super (parentCall, trace, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    }
    
    public void initializeBuilderInputs() {
    }
}

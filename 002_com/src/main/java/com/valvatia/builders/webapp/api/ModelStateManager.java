/*
 * Wraps one call to the builder named by BuilderDefId and exposes its Name and ClassName inputs as
 * string getters and setters over the inherited builderInputs store. Each getter passes null as
 * the fallback when nothing is stored.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/** Simple API for the ModelStateManagerBuilder builder. */
public class ModelStateManager extends BaseBuilderAPI {
   
    public interface BuilderStaticValues {
        static final String BuilderDefId = "com.valvatia.builders.webapp.ModelStateManagerBuilder";
        
        static final String Name = "Name";
        static final String Mode = "Mode";
        static final String ModeVAL_StalePage = "StalePage";
        static final String ModeVAL_LinkedModels = "LinkedModels";
        static final String ModeVAL_ModelContainers = "ModelContainers";
        static final String ModeVAL_Custom = "Custom";
        static final String ClassName = "ClassName";
    }
    
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
    public void setName(String inValue) { setStringInput(BuilderStaticValues.Name, inValue); }

    public String getClassName() { return builderInputs.getString(BuilderStaticValues.ClassName, null); }
    public void setClassName(String inValue) { setStringInput(BuilderStaticValues.ClassName, inValue); }

    /**
     * The constructor ties this instance to the builder id and declares an empty required-input
     * list. initializeBuilderInputs below writes nothing, so both inputs read null until a setter
     * runs.
     */
    public ModelStateManager(BuilderCall parentCall, GenContext trace) {
        super (parentCall, trace, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    }
    
    public void initializeBuilderInputs() {
    }
}

/*
 * Wraps one call to the builder identified by BuilderDefId and exposes its twelve named inputs as
 * typed getters and setters over the inherited builderInputs store. Each getter reads by its key
 * from BuilderStaticValues, passing null for string and object inputs and false for boolean inputs
 * as the fallback value. Each setter writes under the same key through the base class's typed
 * set*Input method. The constructor binds the instance to the builder id, and
 * initializeBuilderInputs then stores starting values for four of the five boolean inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/** Simple API for the ModelContainerBuilder builder. */
public class ModelContainer extends BaseBuilderAPI {
   
    /**
     * Fields declared in an interface are implicitly public, static and final, so these keys are
     * compile-time constants shared by the accessors below; each input key string equals its
     * constant name.
     */
    public interface BuilderStaticValues {
        static final String BuilderDefId = "com.valvatia.builders.webapp.ModelContainerBuilder";
        
        static final String Name = "Name";
        static final String PageLocation = "PageLocation";
        static final String ModelName = "ModelName";
        static final String ProfileName = "ProfileName";
        static final String InitializationData = "InitializationData";
        static final String ErrorModelName = "ErrorModelName";
        static final String UniqueID = "UniqueID";
        static final String LoadWhenVisible = "LoadWhenVisible";
        static final String InheritProfile = "InheritProfile";
        static final String ForwardRequestEvents = "ForwardRequestEvents";
        static final String ForwardPropertyBrokerEvents = "ForwardPropertyBrokerEvents";
        static final String MultiInstance = "MultiInstance";
        /**
         * MIVAL_true and MIVAL_false hold the text forms of the MultiInstance flag, while the
         * accessors below read and write that input as a boolean.
         */
        static final String MIVAL_true = "true";
        static final String MIVAL_false = "false";
    }
    
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
    public void setName(String inValue) { setStringInput(BuilderStaticValues.Name, inValue); }

    public Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
    public void setPageLocation(Object inValue) { setObjectInput(BuilderStaticValues.PageLocation, inValue); }

    public String getModelName() { return builderInputs.getString(BuilderStaticValues.ModelName, null); }
    public void setModelName(String inValue) { setStringInput(BuilderStaticValues.ModelName, inValue); }

    public String getProfileName() { return builderInputs.getString(BuilderStaticValues.ProfileName, null); }
    public void setProfileName(String inValue) { setStringInput(BuilderStaticValues.ProfileName, inValue); }

    public String getInitializationData() { return builderInputs.getString(BuilderStaticValues.InitializationData, null); }
    public void setInitializationData(String inValue) { setStringInput(BuilderStaticValues.InitializationData, inValue); }

    public String getErrorModelName() { return builderInputs.getString(BuilderStaticValues.ErrorModelName, null); }
    public void setErrorModelName(String inValue) { setStringInput(BuilderStaticValues.ErrorModelName, inValue); }

    public String getUniqueID() { return builderInputs.getString(BuilderStaticValues.UniqueID, null); }
    public void setUniqueID(String inValue) { setStringInput(BuilderStaticValues.UniqueID, inValue); }

    public boolean getLoadWhenVisible() { return builderInputs.getBoolean(BuilderStaticValues.LoadWhenVisible, false); }
    public void setLoadWhenVisible(boolean inValue) { setBooleanInput(BuilderStaticValues.LoadWhenVisible, inValue); }

    /**
     * Before initializeBuilderInputs runs, this getter yields its fallback false; afterwards it
     * yields true, because that method stores true under InheritProfile.
     */
    public boolean getInheritProfile() { return builderInputs.getBoolean(BuilderStaticValues.InheritProfile, false); }
    public void setInheritProfile(boolean inValue) { setBooleanInput(BuilderStaticValues.InheritProfile, inValue); }

    /**
     * ForwardRequestEvents is the one boolean input that initializeBuilderInputs leaves unset, so
     * it reads false through the fallback unless a caller sets it.
     */
    public boolean getForwardRequestEvents() { return builderInputs.getBoolean(BuilderStaticValues.ForwardRequestEvents, false); }
    public void setForwardRequestEvents(boolean inValue) { setBooleanInput(BuilderStaticValues.ForwardRequestEvents, inValue); }

    public boolean getForwardPropertyBrokerEvents() { return builderInputs.getBoolean(BuilderStaticValues.ForwardPropertyBrokerEvents, false); }
    public void setForwardPropertyBrokerEvents(boolean inValue) { setBooleanInput(BuilderStaticValues.ForwardPropertyBrokerEvents, inValue); }

    public boolean getMultiInstance() { return builderInputs.getBoolean(BuilderStaticValues.MultiInstance, false); }
    public void setMultiInstance(boolean inValue) { setBooleanInput(BuilderStaticValues.MultiInstance, inValue); }

    /**
     * The builder id handed to the superclass selects which builder definition this call targets,
     * and the empty array declares no input names as required.
     */
    public ModelContainer(BuilderCall parentCall, GenContext trace) {
        super (parentCall, trace, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    }
    
    /**
     * String and object inputs are left unset here and keep reading null. LoadWhenVisible is
     * stored as false, matching its fallback.
     */
    public void initializeBuilderInputs() {
        setLoadWhenVisible(false);
        setInheritProfile(true);
        setForwardPropertyBrokerEvents(true);
        setMultiInstance(true);
    }
}

/*
 * Wraps one call to the builder whose definition id is BuilderDefId. Each builder input is exposed
 * as a getter and setter pair keyed by a string constant in BuilderStaticValues. Getters read from
 * the inherited builderInputs store and pass null as the fallback. Setters all go through the
 * inherited setStringInput, so every input in this class is handled as a string. The constructor
 * binds the call and generation context to the definition id and declares no required inputs.
 * initializeBuilderInputs seeds only the three choice inputs, so the name, signature and other
 * text inputs start unset.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder API for calling the ServiceProviderBuilder.
 */
public class ServiceProvider extends BaseBuilderAPI
{
    /**
     * Input names and allowed choice values used by the getters, setters and defaults below. Each
     * constant's string is the key passed to the input store, so changing a value changes which
     * input is read or written.
     */
    public interface BuilderStaticValues {
        /**
         * Definition id handed to the superclass constructor. It selects the builder this object
         * calls.
         */
        String BuilderDefId = "com.valvatia.builders.webapp.ServiceProviderBuilder";
        String Name = "Name";
        String MethodChoice = "MethodChoice"; // Either use an existing method or create a new one
        // Allowed values for MethodChoice
        String MCVAL_UseExisting = "UseExisting";
        String MCVAL_CreateNew = "CreateNew";
        String MethodSignature = "MethodSignature";
        String AutoExposedMethodName = "AutoExposedMethodName";
        String AutoMethodName = "AutoMethodName";
        /**
         * Holds one of the two AACVAL values below, and initializeBuilderInputs defaults it to
         * OneArg.
         */
        String AutoArgChoice = "AutoArgChoice";
        // Allowed values for AutoArgChoice
        String AACVAL_OneArg = "OneArg";
        String AACVAL_NoArgs = "NoArgs";
        String AutoArgVariableName = "AutoArgVariableName";
        String AutoArgType = "AutoArgType";
        String AutoArgName = "AutoArgName";
        String AutoArgDescription = "AutoArgDescription";
        /**
         * Holds one of the three ARCVAL values below, and initializeBuilderInputs defaults it to
         * UseVariable.
         */
        String AutoReplyChoice = "AutoReplyChoice";
        // Allowed values for AutoReplyChoice
        String ARCVAL_UseVariable = "UseVariable";
        String ARCVAL_ReturnValue = "ReturnValue";
        String ARCVAL_NoReply = "NoReply";
        String AutoReplyType = "AutoReplyType";
        String AutoReplyVariableName = "AutoReplyVariableName";
        String AutoReplyDescription = "AutoReplyDescription";
    }

    /**
     * Like every getter in this class, passes null as the fallback, so an input that was never set
     * can come back as null.
     */
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }

    /**
     * Writes under the same key the matching getter reads, which keeps each getter and setter pair
     * in step.
     */
    public void setName(String name) { setStringInput(BuilderStaticValues.Name, name); }

    public String getMethodChoice() {
        return builderInputs.getString(BuilderStaticValues.MethodChoice, null);
    }

    /**
     * Expected to be MCVAL_UseExisting or MCVAL_CreateNew. The value is stored as given and not
     * checked against those constants here.
     */
    public void setMethodChoice(String methodChoice) { setStringInput(BuilderStaticValues.MethodChoice, methodChoice); }

    public String getMethodSignature() {
        return builderInputs.getString(BuilderStaticValues.MethodSignature, null);
    }

    public void setMethodSignature(String methodSignature) { setStringInput(BuilderStaticValues.MethodSignature, methodSignature); }

    public String getAutoExposedMethodName() { return builderInputs.getString(BuilderStaticValues.AutoExposedMethodName, null); }

    public void setAutoExposedMethodName(String autoExposedMethodName) { setStringInput(BuilderStaticValues.AutoExposedMethodName, autoExposedMethodName); }

    public String getAutoMethodName() {
        return builderInputs.getString(BuilderStaticValues.AutoMethodName, null);
    }

    public void setAutoMethodName(String autoMethodName) { setStringInput(BuilderStaticValues.AutoMethodName, autoMethodName); }

    public String getAutoArgChoice() { return builderInputs.getString(BuilderStaticValues.AutoArgChoice, null); }

    public void setAutoArgChoice(String autoArgChoice) { setStringInput(BuilderStaticValues.AutoArgChoice, autoArgChoice); }

    public String getAutoArgVariableName() {
        return builderInputs.getString(BuilderStaticValues.AutoArgVariableName, null);
    }

    public void setAutoArgVariableName(String autoArgVariableName) { setStringInput(BuilderStaticValues.AutoArgVariableName, autoArgVariableName); }

    public String getAutoArgName() {
        return builderInputs.getString(BuilderStaticValues.AutoArgName, null);
    }

    public void setAutoArgName(String autoArgName) { setStringInput(BuilderStaticValues.AutoArgName, autoArgName); }

    public String getAutoArgDescription() {
        return builderInputs.getString(BuilderStaticValues.AutoArgDescription, null);
    }

    public void setAutoArgDescription(String autoArgDescription) { setStringInput(BuilderStaticValues.AutoArgDescription, autoArgDescription); }

    public String getAutoReplyChoice() { return builderInputs.getString(BuilderStaticValues.AutoReplyChoice, null); }

    public void setAutoReplyChoice(String autoReplyChoice) { setStringInput(BuilderStaticValues.AutoReplyChoice, autoReplyChoice); }

    public String getAutoReplyVariableName() {
        return builderInputs.getString(BuilderStaticValues.AutoReplyVariableName, null);
    }

    public void setAutoReplyVariableName(String autoReplyVariableName) { setStringInput(BuilderStaticValues.AutoReplyVariableName, autoReplyVariableName); }

    public String getAutoReplyDescription() {
        return builderInputs.getString(BuilderStaticValues.AutoReplyDescription, null);
    }

    public void setAutoReplyDescription(String autoReplyDescription) { setStringInput(BuilderStaticValues.AutoReplyDescription, autoReplyDescription); }

    /**
     * Create an object to call the ServiceProviderBuilder
     */
    public ServiceProvider(BuilderCall pb, GenContext gc)
    {
        // Passes the call, the context and this builder's definition id up to the base class.
        super(pb, gc, BuilderStaticValues.BuilderDefId);

        // The empty array declares no input as required, so any of them may stay unset.
        setRequiredInputNames(new String[]{});
    }

    /*
     * Sets the default input values.
     */
    @Override
    public void initializeBuilderInputs()
    {
        // The defaults select the existing-method mode with one argument and a reply taken from a
        // variable. The method name, signature and description inputs get no default.
        setMethodChoice(BuilderStaticValues.MCVAL_UseExisting);
        setAutoArgChoice(BuilderStaticValues.AACVAL_OneArg);
        setAutoReplyChoice(BuilderStaticValues.ARCVAL_UseVariable);
    }

}

package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

// Define a class to implement the API
public class DataFormManager extends BaseBuilderAPI {

    // The name of the DataForm Manager.
    public String getName() {
        return builderInputs.getString("Name", null);
    }

    // The name of the DataForm Manager.
    public void setName(String in) {
        setStringInput("Name", in);
    }

    // The name of the page that DataForm Manager should be added to.
    public String getPageName() {
        return builderInputs.getString("PageName", null);
    }

    // The name of the page that DataForm Manager should be added to.
    public void setPageName(String in) {
        setStringInput("PageName", in);
    }

    // The action that should be triggered after a successful data form submission.
    public String getSuccessAction() {
        // Returns null when unset, meaning no action name is stored for the success case.
        // FailureAction behaves the same way.
        return builderInputs.getString("SuccessAction", null);
    }

    // The action that should be triggered after a successful data form submission.
    public void setSuccessAction(String in) {
        setStringInput("SuccessAction", in);
    }

    // The action that should be triggered after an unsuccessful data form submission.
    public String getFailureAction() {
        return builderInputs.getString("FailureAction", null);
    }

    // The action that should be triggered after an unsuccessful data form submission.
    public void setFailureAction(String in) {
        setStringInput("FailureAction", in);
    }

    // The constructor that gets the context and the parent call and creates the builder.
    public DataFormManager(BuilderCall theParent, GenContext gc) {
        // The id passed here must match BuilderStaticValues.BuilderDefId. The required list is
        // empty, so no input has to be set before the builder is called.
        super(theParent, gc, "com.valvatia.builders.webapp.DataFormManagerBuilder");

        // set any required values
        setRequiredInputNames(new String[]{});

    }

    /**
     * Each name constant equals the key string used by the matching getter and setter.
     */
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.DataFormManagerBuilder";
        String Name = "Name";
        String PageName = "PageName";
        String SuccessAction = "SuccessAction";
        String FailureAction = "FailureAction";
    }

    /**
     * No defaults are seeded, so all four inputs read as null until they are set.
     */
    @Override
    public void initializeBuilderInputs() {
    }
}
// End class DataFormManager

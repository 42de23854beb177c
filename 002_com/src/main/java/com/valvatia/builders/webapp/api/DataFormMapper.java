package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

// Define a class to implement the API
public class DataFormMapper extends BaseBuilderAPI {

    // The name of the data form mappings object.
    public String getName() {
        return builderInputs.getString("Name", null);
    }

    // The name of the data form mappings object.
    public void setName(String in) {
        setStringInput("Name", in);
    }

    // The page that a grid should be added to.
    public String getPageName() {
        return builderInputs.getString("PageName", null);
    }

    // The page that a grid should be added to.
    public void setPageName(String in) {
        setStringInput("PageName", in);
    }

    // The name of a data variable to receive data from a grid.
    public String getDataVariable() {
        return builderInputs.getString("DataVariable", null);
    }

    // The name of a data variable to receive data from a grid.
    public void setDataVariable(String in) {
        setStringInput("DataVariable", in);
    }

    // The name to use for the new data variable.
    public String getNewDataVariable() {
        return builderInputs.getString("NewDataVariable", null);
    }

    // The name to use for the new data variable.
    public void setNewDataVariable(String in) {
        setStringInput("NewDataVariable", in);
    }

    // Whether to merge the data in a data variable.
    public boolean getMergeData() {
        // Falls back to false when unset. initializeBuilderInputs also stores false.
        return builderInputs.getBoolean("MergeData", false);
    }

    // Whether to merge the data in a data variable.
    public void setMergeData(boolean in) {
        setBooleanInput("MergeData", in);
    }

    // Whether to include 'span' elements for inputs and labels on the page.
    public boolean getIncludeSpan() {
        return builderInputs.getBoolean("IncludeSpan", false);
    }

    // Whether to include 'span' elements for inputs and labels on the page.
    public void setIncludeSpan(boolean in) {
        setBooleanInput("IncludeSpan", in);
    }

    // Whether to add each of the inputs that were found on the form page.
    public boolean getIncludeInputs() {
        // The fallback here is false, but initializeBuilderInputs stores true. The value read
        // therefore depends on whether the defaults were applied.
        return builderInputs.getBoolean("IncludeInputs", false);
    }

    // Whether to add each of the inputs that were found on the form page.
    public void setIncludeInputs(boolean in) {
        setBooleanInput("IncludeInputs", in);
    }

    // The constructor that gets the context and the parent call and creates the builder.
    public DataFormMapper(BuilderCall theParent, GenContext gc) {
        // The id passed here must match BuilderStaticValues.BuilderDefId. The required list is
        // empty, so no input has to be set before the builder is called.
        super(theParent, gc, "com.valvatia.builders.webapp.DataFormMapperBuilder");

        // set any required values
        setRequiredInputNames(new String[]{});

    }

    /**
     * Each name constant equals the key string used by the matching getter and setter.
     */
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.DataFormMapperBuilder";
        String Name = "Name";
        String PageName = "PageName";
        String DataVariable = "DataVariable";
        String NewDataVariable = "NewDataVariable";
        String MergeData = "MergeData";
        String IncludeSpan = "IncludeSpan";
        String IncludeInputs = "IncludeInputs";
    }

    /**
     * Stores all three boolean inputs explicitly, so none of them relies on the getter fallback.
     */
    @Override
    public void initializeBuilderInputs() {
        setMergeData(false);
        setIncludeSpan(false);
        // This is the only input defaulted to true. MergeData and IncludeSpan stay false.
        setIncludeInputs(true);
    }
}
// End class DataFormMapper

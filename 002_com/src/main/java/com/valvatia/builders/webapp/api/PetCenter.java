package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Wraps the builder's inputs: a name, the page location and a directory name. Each getter returns
 * null when its input is unset.
 */
public class PetCenter extends BaseBuilderAPI {

    /**
     * Name
     *
     * @return String
     */
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    /**
     * Name
     *
     * @param value    String
     */
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * Page
     *
     * @return Object
     */
    public Object getPageLocation() {
        // Returned as a plain Object. Nothing here checks what kind of value the page location
        // holds.
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    /**
     * Page
     *
     * @param value    Object
     */
    public void setPageLocation(Object value) {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }

    /**
     * This is the name of the Directory to grab data from.
     *
     * @return String
     */
    public String getDirectory() {
        // Only the directory's name is held, as a String. It is null when unset, and nothing here
        // checks that such a directory exists.
        return builderInputs.getString(BuilderStaticValues.Directory, null);
    }

    /**
     * This is the name of the Directory to grab data from.
     *
     * @param value    String
     */
    public void setDirectory(String value) {
        setStringInput(BuilderStaticValues.Directory, value);
    }

    public PetCenter(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // The list is empty, so this wrapper requires no input to be set.
        setRequiredInputNames(new String [] {});
    }

    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.PetCenterBuilder";
        public static final String BuilderCallEnabled = "BuilderCallEnabled";
        public static final String BCEVAL_Enabled = "Enabled";
        public static final String BCEVAL_Disabled = "Disabled";
        public static final String BuilderCallCategory = "BuilderCallCategory";
        public static final String BuilderCallComment = "BuilderCallComment";
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String Directory = "Directory";
    }

}

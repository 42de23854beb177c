/*
 * Gives typed get and set access to the inputs of one builder call, keyed by the string constants
 * below, for the builder whose definition id is passed to the base class. Getters read from the
 * inherited builderInputs and setters write through the base class's input setters.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class FactoryAdmin extends BaseBuilderAPI
{
    /**
     * Names of the input keys that the accessors use; the BCEVAL values are the two settings
     * offered for BuilderCallEnabled.
     */
    public interface BuilderStaticValues 
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.FactoryAdminBuilder";
        public static final String BuilderCallEnabled = "BuilderCallEnabled";
        public static final String BCEVAL_Enabled = "Enabled";
        public static final String BCEVAL_Disabled = "Disabled";
        public static final String BuilderCallCategory = "BuilderCallCategory";
        public static final String BuilderCallComment = "BuilderCallComment";
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String AdminPage = "AdminPage";
    }
       
    public FactoryAdmin(BuilderCall parent, GenContext gc)
    {
        super( parent, gc, BuilderStaticValues.BuilderDefId );
        // An empty array declares no input as required.
        setRequiredInputNames( new String[] {} );
    }
    
    public String getName()
    {
        // Null is passed as the fallback for when Name has no value.
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    
    public void setName(String value)
    {
        setStringInput(BuilderStaticValues.Name, value);
    }
    /**
     * PageLocation is kept as an untyped object, unlike the string inputs Name and AdminPage.
     */
    public Object getPageLocation()
    {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }
    
    public void setPageLocation(Object value)
    {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }
    public String getAdminPage()
    {
        return builderInputs.getString(BuilderStaticValues.AdminPage, null);
    }
    
    public void setAdminPage(String value)
    {
        setStringInput(BuilderStaticValues.AdminPage, value);
    }
}

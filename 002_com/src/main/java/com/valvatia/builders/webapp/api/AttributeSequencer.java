package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Defines rendering prefixed based on attributes.<br>
 */


public class AttributeSequencer extends BaseBuilderAPI {

    /**
     * Input keys for this builder. BuilderDefId selects the builder definition through the base
     * constructor.
     */
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.AttributeSequencerBuilder";
        String Name = "Name";
        String PageLocation = "PageLocation";
        String AttributeName = "AttributeName";
        String AttributeValues = "AttributeValues";
    }

    /**
     * @return Name for instance
     */

    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    /**
     * @param value Name for instance
     */

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * @return Page location where the attributes will be added
     */

    public Object getPageLocation() {
        // Typed as Object, so callers must check or cast the result.
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    /**
     * @param value Page location where the attributes will be added
     */

    public void setPageLocation(Object value) {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }

    /**
     * @return Name of the sequenced attribute
     */

    public String getAttributeName() {
        return builderInputs.getString(BuilderStaticValues.AttributeName, null);
    }

    /**
     * @param value Name of the sequenced attribute
     */

    public void setAttributeName(String value) {
        setStringInput(BuilderStaticValues.AttributeName, value);
    }

    /**
     * @return Values for added sequence attributes. (comma separated list)
     */

    public String getAttributeValues() {
        // The whole list is kept as one string. For example, "a,b,c" is stored and returned as
        // that single value, and no splitting on commas happens here.
        return builderInputs.getString(BuilderStaticValues.AttributeValues, null);
    }

    /**
     * @param value Values for added sequence attributes. (comma separated list)
     */

    public void setAttributeValues(String value) {
        setStringInput(BuilderStaticValues.AttributeValues, value);
    }

    /**
     * Constructs a new instance of the AttributeSequencer BuilderAPI.
     *
     * @param parent Parent BuilderCall object (typically "this").
     * @param gc     GenContext object.
     */

    public AttributeSequencer(BuilderCall parent, GenContext gc) {
        // The required list is empty, so no input is enforced, not even AttributeName.
        super(parent, gc, BuilderStaticValues.BuilderDefId);

        // Define the list of Required inputs
        //
        setRequiredInputNames(new String[]{
        });
    }

    /**
     * No defaults are set, so every getter returns null until a setter runs.
     */
    @Override
    public void initializeBuilderInputs() {
    }

}

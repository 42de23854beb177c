/*
 * Gives typed access to the inputs of the builder whose definition id ends in
 * DynamicValidationBuilder, with one getter and setter per input over the inherited builderInputs
 * store. FieldSelector, TriggerEvent and Mode are strings drawn from the choice constants in
 * BuilderStaticValues, while Fields and FieldTypes are IXml documents. initializeBuilderInputs
 * seeds FieldSelector, TriggerEvent and Mode with starting values.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class DynamicValidation extends BaseBuilderAPI  {

    public String getName() {return builderInputs.getString(BuilderStaticValues.Name,null);}
    public void setName(String value) {setStringInput(BuilderStaticValues.Name,value);}

    public String getFieldSelector() {return builderInputs.getString(BuilderStaticValues.FieldSelector,null);}
    public void setFieldSelector(String value) {setStringInput(BuilderStaticValues.FieldSelector,value);}

    public IXml getFields() {return builderInputs.getXml(BuilderStaticValues.Fields,null);}
    public void setFields(IXml value) {setXmlInput(BuilderStaticValues.Fields,value);}

    public IXml getFieldTypes() {return builderInputs.getXml(BuilderStaticValues.FieldTypes,null);}
    public void setFieldTypes(IXml value) {setXmlInput(BuilderStaticValues.FieldTypes,value);}

    public String getTriggerEvent() {return builderInputs.getString(BuilderStaticValues.TriggerEvent,null);}
    public void setTriggerEvent(String value) {setStringInput(BuilderStaticValues.TriggerEvent,value);}

    public String getMode() {return builderInputs.getString(BuilderStaticValues.Mode,null);}
    public void setMode(String value) {setStringInput(BuilderStaticValues.Mode,value);}

    public DynamicValidation (BuilderCall parent, GenContext gc) {
        super (parent, gc, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames (new String[] {
                });
    }

    public interface BuilderStaticValues {

        /**
         * The id string ends in DynamicValidationBuilder rather than the class name, so a search
         * for this builder's definition should use this exact string.
         */
        public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DynamicValidationBuilder";

        // Input Property definition strings.

        public static final String Name =
                "Name";

        public static final String FieldSelector =
                "FieldSelector";
        public static final String FSVAL_Name =
                "Name";
        public static final String FSVAL_Type =
                "Type";
        /**
         * FieldSelector takes one of Name, Type or Both.
         */
        public static final String FSVAL_Both =
                "Both";

        public static final String Fields =
                "Fields";

        public static final String FieldTypes =
                "FieldTypes";

        public static final String TriggerEvent =
                "TriggerEvent";
        public static final String TEVAL_onblur =
                "onblur";
        public static final String TEVAL_onchange =
                "onchange";
        public static final String TEVAL_onkeyup =
                "onkeyup";
        /**
         * This choice is two event names joined by a comma, "onchange,onkeyup", stored as one
         * string rather than two separate values.
         */
        public static final String TEVAL_onchangeonkeyup =
                "onchange,onkeyup";

        public static final String Mode =
                "Mode";
        public static final String ModeVAL_Individual =
                "Individual";
        public static final String ModeVAL_Group =
                "Group";

    }

    @Override
    public void initializeBuilderInputs() {

        // The literal "Name" equals FSVAL_Name, so the starting selector is the Name choice.
        setFieldSelector("Name");

        // TriggerEvent starts as onblur and Mode as Individual, both taken from the choice
        // constants above.
        setTriggerEvent(BuilderStaticValues.TEVAL_onblur);

        setMode(BuilderStaticValues.ModeVAL_Individual);

    }



}

/*
 * Exposes the inputs of one page-element builder call, declared through PageElementBuilderAPI, as
 * typed properties. Each getter reads from builderInputs by a key constant with a null or false
 * lookup default, and each setter writes under that same key. Besides a tag type, a page location
 * and a value, it carries one output's name, type, type name, caption and namespace as direct
 * inputs. It also has an OutputDefinitions XML input whose field names are listed by the ODVAL
 * constants. initializeBuilderInputs sets nothing, so no input gets a starting value from this
 * class.
 */
package com.valvatia.adapters.websphere.builders.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class C2ATag extends BaseBuilderAPI implements PageElementBuilderAPI {
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value)  ;
    }
    /**
     * Takes one of the TTVAL choices, PBLink, PBAction or C2ALiveText; no starting value is set.
     */
    public String getTagType() {
        return builderInputs.getString(BuilderStaticValues.TagType, null);
    }
    public void setTagType(String value) {
        setStringInput(BuilderStaticValues.TagType, value)  ;
    }
    /**
     * PageLocation is the only input read and written as Object, through getObject and
     * setObjectInput. Callers get a plain Object and must know its runtime type before casting it.
     */
    public Object getPageLocation() {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }
    public void setPageLocation(Object value) {
        setObjectInput(BuilderStaticValues.PageLocation, value)  ;
    }
    public String getValue() {
        return builderInputs.getString(BuilderStaticValues.Value, null);
    }
    public void setValue(String value) {
        setStringInput(BuilderStaticValues.Value, value)  ;
    }
    public String getC2ANamespace() {
        return builderInputs.getString(BuilderStaticValues.C2ANamespace, null);
    }
    public void setC2ANamespace(String value) {
        setStringInput(BuilderStaticValues.C2ANamespace, value)  ;
    }
    /**
     * Both boolean inputs on this tag use false as the lookup default and get no starting value.
     */
    public boolean getC2ABroadcast() {
        return builderInputs.getBoolean(BuilderStaticValues.C2ABroadcast, false);
    }
    public void setC2ABroadcast(boolean value) {
        setBooleanInput(BuilderStaticValues.C2ABroadcast, value)  ;
    }
    public boolean getC2AGenerateMarkupWhenNested() {
        return builderInputs.getBoolean(BuilderStaticValues.C2AGenerateMarkupWhenNested, false);
    }
    public void setC2AGenerateMarkupWhenNested(boolean value) {
        setBooleanInput(BuilderStaticValues.C2AGenerateMarkupWhenNested, value)  ;
    }
    public String getC2ACaption() {
        return builderInputs.getString(BuilderStaticValues.C2ACaption, null);
    }
    public void setC2ACaption(String value) {
        setStringInput(BuilderStaticValues.C2ACaption, value)  ;
    }
    public String getC2ADescription() {
        return builderInputs.getString(BuilderStaticValues.C2ADescription, null);
    }
    public void setC2ADescription(String value) {
        setStringInput(BuilderStaticValues.C2ADescription, value)  ;
    }
    public String getC2AResource() {
        return builderInputs.getString(BuilderStaticValues.C2AResource, null);
    }
    public void setC2AResource(String value) {
        setStringInput(BuilderStaticValues.C2AResource, value)  ;
    }
    public String getC2AOutputName() {
        return builderInputs.getString(BuilderStaticValues.C2AOutputName, null);
    }
    public void setC2AOutputName(String value) {
        setStringInput(BuilderStaticValues.C2AOutputName, value)  ;
    }
    public String getC2AInputTypeName() {
        return builderInputs.getString(BuilderStaticValues.C2AInputTypeName, null);
    }
    public void setC2AInputTypeName(String value) {
        setStringInput(BuilderStaticValues.C2AInputTypeName, value)  ;
    }
    /**
     * The choices are the CAOTVAL strings, eight values ending at dateTime.
     */
    public String getC2AOutputType() {
        return builderInputs.getString(BuilderStaticValues.C2AOutputType, null);
    }
    public void setC2AOutputType(String value) {
        setStringInput(BuilderStaticValues.C2AOutputType, value)  ;
    }
    public String getC2AOutputCaption() {
        return builderInputs.getString(BuilderStaticValues.C2AOutputCaption, null);
    }
    public void setC2AOutputCaption(String value) {
        setStringInput(BuilderStaticValues.C2AOutputCaption, value)  ;
    }
    public String getC2AOutputNamespace() {
        return builderInputs.getString(BuilderStaticValues.C2AOutputNamespace, null);
    }
    public void setC2AOutputNamespace(String value) {
        setStringInput(BuilderStaticValues.C2AOutputNamespace, value)  ;
    }
    /**
     * XML input whose field names are the ODVAL constants: output name, type name, type, value,
     * caption, namespace and AliasList, with AliasList carrying Name and Namespace.
     */
    public IXml getOutputDefinitions() {
        return builderInputs.getXml(BuilderStaticValues.OutputDefinitions, null);
    }
    public void setOutputDefinitions(IXml value) {
        setXmlInput(BuilderStaticValues.OutputDefinitions, value)  ;
    }
    /**
     * Hands BuilderDefId to the base class along with the parent call and the generation context.
     */
    public C2ATag(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // This array is empty, so no input is named as required.
        setRequiredInputNames (new String[] {
        } );
    }
    /**
     * The body is empty, unlike C2AEventDeclaration and WPSEventDeclaration, which both write a
     * starting value.
     */
    public void initializeBuilderInputs() {
    }
    /**
     * These are implicitly static compile-time constants, inlined into any class that uses them,
     * so a change requires recompiling those classes.
     */
    public interface BuilderStaticValues {
        public final String BuilderDefId = "com.valvatia.adapters.websphere.builders.C2ATagBuilder";
        public final String Name = "Name";
        public final String TagType = "TagType";
        /**
         * These are the three listed choice strings for TagType.
         */
        public final String TTVAL_PBLink = "PBLink";
        public final String TTVAL_PBAction = "PBAction";
        public final String TTVAL_C2ALiveText = "C2ALiveText";
        public final String PageLocation = "PageLocation";
        public final String Value = "Value";
        public final String C2ANamespace = "C2ANamespace";
        public final String C2ABroadcast = "C2ABroadcast";
        public final String C2AGenerateMarkupWhenNested = "C2AGenerateMarkupWhenNested";
        public final String C2ACaption = "C2ACaption";
        public final String C2ADescription = "C2ADescription";
        public final String C2AResource = "C2AResource";
        public final String C2AOutputName = "C2AOutputName";
        public final String C2AInputTypeName = "C2AInputTypeName";
        public final String C2AOutputType = "C2AOutputType";
        public final String CAOTVAL_string = "string";
        public final String CAOTVAL_integer = "integer";
        public final String CAOTVAL_int = "int";
        public final String CAOTVAL_boolean = "boolean";
        public final String CAOTVAL_float = "float";
        public final String CAOTVAL_double = "double";
        public final String CAOTVAL_byte = "byte";
        public final String CAOTVAL_dateTime = "dateTime";
        public final String C2AOutputCaption = "C2AOutputCaption";
        public final String C2AOutputNamespace = "C2AOutputNamespace";
        public final String OutputDefinitions = "OutputDefinitions";
        /**
         * Several ODVAL names share text with direct keys; for example, ODVAL_C2AOutputName and
         * C2AOutputName are both C2AOutputName.
         */
        public final String ODVAL_C2AOutputName = "C2AOutputName";
        public final String ODVAL_C2AOutputTypeName = "C2AOutputTypeName";
        public final String ODVAL_C2AOutputType = "C2AOutputType";
        /**
         * The ODVAL_C2AOutputType_ choices list nine strings, anyType among them, one more than
         * the CAOTVAL list above.
         */
        public final String ODVAL_C2AOutputType_string = "string";
        public final String ODVAL_C2AOutputType_integer = "integer";
        public final String ODVAL_C2AOutputType_int = "int";
        public final String ODVAL_C2AOutputType_boolean = "boolean";
        public final String ODVAL_C2AOutputType_float = "float";
        public final String ODVAL_C2AOutputType_double = "double";
        public final String ODVAL_C2AOutputType_byte = "byte";
        public final String ODVAL_C2AOutputType_dateTime = "dateTime";
        public final String ODVAL_C2AOutputType_anyType = "anyType";
        public final String ODVAL_Value = "Value";
        public final String ODVAL_C2AOutputCaption = "C2AOutputCaption";
        public final String ODVAL_C2AOutputNamespace = "C2AOutputNamespace";
        /**
         * The ODVAL_AliasList_ prefix marks field names under AliasList, the same pattern used for
         * the output type choices.
         */
        public final String ODVAL_AliasList = "AliasList";
        public final String ODVAL_AliasList_Name = "Name";
        public final String ODVAL_AliasList_Namespace = "Namespace";
    }
}

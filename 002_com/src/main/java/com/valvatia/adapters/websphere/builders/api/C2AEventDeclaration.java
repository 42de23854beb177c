/*
 * Exposes the inputs of one event declaration builder call as typed properties. Each getter reads
 * from the inherited builderInputs by a key constant, and each setter stores under that same key.
 * The inputs come in two mirrored sets, one for the input side and one for the output side. Each
 * set has a name, a type, a type name, a caption, a namespace and an XML alias list. Shared
 * namespace, caption, description and resource strings sit alongside them. The constructor names
 * no required inputs, and initializeBuilderInputs gives only the input type a starting value.
 */
package com.valvatia.adapters.websphere.builders.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class C2AEventDeclaration extends BaseBuilderAPI {
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value)  ;
    }
    /**
     * EventName is stored under its own key, apart from Name; nothing here derives one from the
     * other.
     */
    public String getEventName() {
        return builderInputs.getString(BuilderStaticValues.EventName, null);
    }
    public void setEventName(String value) {
        setStringInput(BuilderStaticValues.EventName, value)  ;
    }
    public String getC2AInputName() {
        return builderInputs.getString(BuilderStaticValues.C2AInputName, null);
    }
    public void setC2AInputName(String value) {
        setStringInput(BuilderStaticValues.C2AInputName, value)  ;
    }
    /**
     * initializeBuilderInputs sets this to string. The listed choices are the nine CAITVAL
     * constants, from string to anyType.
     */
    public String getC2AInputType() {
        return builderInputs.getString(BuilderStaticValues.C2AInputType, null);
    }
    public void setC2AInputType(String value) {
        setStringInput(BuilderStaticValues.C2AInputType, value)  ;
    }
    /**
     * The type name is a free string kept beside the C2AInputType choice. Each setter writes only
     * its own key, so setting one never changes the other.
     */
    public String getC2AInputTypeName() {
        return builderInputs.getString(BuilderStaticValues.C2AInputTypeName, null);
    }
    public void setC2AInputTypeName(String value) {
        setStringInput(BuilderStaticValues.C2AInputTypeName, value)  ;
    }
    public String getC2AInputCaption() {
        return builderInputs.getString(BuilderStaticValues.C2AInputCaption, null);
    }
    public void setC2AInputCaption(String value) {
        setStringInput(BuilderStaticValues.C2AInputCaption, value)  ;
    }
    public String getC2AInputNamespace() {
        return builderInputs.getString(BuilderStaticValues.C2AInputNamespace, null);
    }
    public void setC2AInputNamespace(String value) {
        setStringInput(BuilderStaticValues.C2AInputNamespace, value)  ;
    }
    /**
     * XML input whose field names are given by IALVAL_Name and IALVAL_Namespace; the lookup
     * default is null.
     */
    public IXml getInputAliasList() {
        return builderInputs.getXml(BuilderStaticValues.InputAliasList, null);
    }
    public void setInputAliasList(IXml value) {
        setXmlInput(BuilderStaticValues.InputAliasList, value)  ;
    }
    public String getC2AOutputName() {
        return builderInputs.getString(BuilderStaticValues.C2AOutputName, null);
    }
    public void setC2AOutputName(String value) {
        setStringInput(BuilderStaticValues.C2AOutputName, value)  ;
    }
    /**
     * Unlike the input type, the output type gets no starting value; its lookup default is null.
     */
    public String getC2AOutputType() {
        return builderInputs.getString(BuilderStaticValues.C2AOutputType, null);
    }
    public void setC2AOutputType(String value) {
        setStringInput(BuilderStaticValues.C2AOutputType, value)  ;
    }
    public String getC2AOutputTypeName() {
        return builderInputs.getString(BuilderStaticValues.C2AOutputTypeName, null);
    }
    public void setC2AOutputTypeName(String value) {
        setStringInput(BuilderStaticValues.C2AOutputTypeName, value)  ;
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
     * Mirrors the input alias list, with field names given by OALVAL_Name and OALVAL_Namespace.
     */
    public IXml getOutputAliasList() {
        return builderInputs.getXml(BuilderStaticValues.OutputAliasList, null);
    }
    public void setOutputAliasList(IXml value) {
        setXmlInput(BuilderStaticValues.OutputAliasList, value)  ;
    }
    /**
     * This namespace is kept apart from C2AInputNamespace and C2AOutputNamespace; each of the
     * three is stored under its own key.
     */
    public String getC2ANamespace() {
        return builderInputs.getString(BuilderStaticValues.C2ANamespace, null);
    }
    public void setC2ANamespace(String value) {
        setStringInput(BuilderStaticValues.C2ANamespace, value)  ;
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
    /**
     * Hands BuilderDefId to the base class along with the parent call and the generation context.
     */
    public C2AEventDeclaration(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // This array is empty, so no input is named as required.
        setRequiredInputNames (new String[] {
        } );
    }
    /**
     * Only the input type is written here; the output type and every other input are not set.
     */
    public void initializeBuilderInputs() {
        // The literal string equals CAITVAL_string, so the two must be kept in step if the
        // starting type changes.
        setC2AInputType("string")  ;
    }
    /**
     * These are implicitly static compile-time constants, so they are copied into any class that
     * uses them, and a change requires recompiling those classes.
     */
    public interface BuilderStaticValues {
        public final String BuilderDefId = "com.valvatia.adapters.websphere.builders.C2AEventDeclarationBuilder";
        public final String Name = "Name";
        public final String EventName = "EventName";
        public final String C2AInputName = "C2AInputName";
        public final String C2AInputType = "C2AInputType";
        /**
         * CAITVAL lists the choice strings for C2AInputType, and CAOTVAL lists the same nine
         * strings for C2AOutputType.
         */
        public final String CAITVAL_string = "string";
        public final String CAITVAL_integer = "integer";
        public final String CAITVAL_int = "int";
        public final String CAITVAL_boolean = "boolean";
        public final String CAITVAL_float = "float";
        public final String CAITVAL_double = "double";
        public final String CAITVAL_byte = "byte";
        public final String CAITVAL_dateTime = "dateTime";
        public final String CAITVAL_anyType = "anyType";
        public final String C2AInputTypeName = "C2AInputTypeName";
        public final String C2AInputCaption = "C2AInputCaption";
        public final String C2AInputNamespace = "C2AInputNamespace";
        public final String InputAliasList = "InputAliasList";
        /**
         * The alias field names Name and Namespace are shared by the IALVAL and OALVAL constants,
         * and Name is also the text of the Name key.
         */
        public final String IALVAL_Name = "Name";
        public final String IALVAL_Namespace = "Namespace";
        public final String C2AOutputName = "C2AOutputName";
        public final String C2AOutputType = "C2AOutputType";
        public final String CAOTVAL_string = "string";
        public final String CAOTVAL_integer = "integer";
        public final String CAOTVAL_int = "int";
        public final String CAOTVAL_boolean = "boolean";
        public final String CAOTVAL_float = "float";
        public final String CAOTVAL_double = "double";
        public final String CAOTVAL_byte = "byte";
        public final String CAOTVAL_dateTime = "dateTime";
        public final String CAOTVAL_anyType = "anyType";
        public final String C2AOutputTypeName = "C2AOutputTypeName";
        public final String C2AOutputCaption = "C2AOutputCaption";
        public final String C2AOutputNamespace = "C2AOutputNamespace";
        public final String OutputAliasList = "OutputAliasList";
        public final String OALVAL_Name = "Name";
        public final String OALVAL_Namespace = "Namespace";
        public final String C2ANamespace = "C2ANamespace";
        public final String C2ACaption = "C2ACaption";
        public final String C2ADescription = "C2ADescription";
        public final String C2AResource = "C2AResource";
    }
}

/*
 * Wraps the inputs of the builder named by BuilderDefId in typed accessors: which service models
 * to document, report type, a CreateMain flag, schema display, four page URLs and a model name.
 * Each getter reads the inherited builderInputs under a BuilderStaticValues key. Each setter
 * writes back through setStringInput or setBooleanInput, so both methods of a pair share one key.
 * The constructor binds the object to its builder definition with no required inputs, and
 * initializeBuilderInputs fills defaults through the setters.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ServiceDocumentation extends BaseBuilderAPI {

    public interface BuilderStaticValues {
        public final static String BuilderDefId = "com.valvatia.builders.webapp.ServiceDocumentationBuilder";
    
        public final static String Name="Name";
        public final static String ModelSelection="ModelSelection";
        /**
         * ModelSelection is a string input whose four choices are these MSVAL_ values. The setter
         * takes any text, and no code here checks it against them.
         */
        public final static String MSVAL_AllServiceModels="AllServiceModels";
        public final static String MSVAL_ServiceModelsMatchingPattern="ServiceModelsMatchingPattern";
        public final static String MSVAL_ThisModel="ThisModel";
        public final static String MSVAL_SpecificModel="SpecificModel";
        /**
         * ServiceModelName and ServiceModelPattern are separate inputs that are never seeded, so
         * both read with a null fallback whatever ModelSelection holds.
         */
        public final static String ServiceModelName="ServiceModelName";
        public final static String ServiceModelPattern="ServiceModelPattern";
        public final static String ReportType="ReportType";
        /**
         * The default for ReportType is written in initializeBuilderInputs as the literal
         * "Implemented", equal to RTVAL_Implemented. Changing this constant alone would not change
         * that default.
         */
        public final static String RTVAL_Implemented="Implemented";
        public final static String RTVAL_Used="Used";
        public final static String CreateMain="CreateMain";
        public final static String ShowSchemaElements="ShowSchemaElements";
        public final static String OuterPageURL="OuterPageURL";
        public final static String ModelPageURL="ModelPageURL";
        public final static String ServicePageURL="ServicePageURL";
        public final static String OperationPageURL="OperationPageURL";
        public final static String ModelName="ModelName";
    }
    
    /**
     * Name is not seeded, so this getter falls back to null until a caller sets it.
     */
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    public String getModelSelection() {
        return builderInputs.getString(BuilderStaticValues.ModelSelection, null);
    }

    public void setModelSelection(String value) {
        setStringInput(BuilderStaticValues.ModelSelection, value);
    }

    public String getServiceModelName() {
        return builderInputs.getString(BuilderStaticValues.ServiceModelName, null);
    }

    public void setServiceModelName(String value) {
        setStringInput(BuilderStaticValues.ServiceModelName, value);
    }

    public String getServiceModelPattern() {
        return builderInputs.getString(BuilderStaticValues.ServiceModelPattern, null);
    }

    public void setServiceModelPattern(String value) {
        setStringInput(BuilderStaticValues.ServiceModelPattern, value);
    }

    public String getReportType() {
        return builderInputs.getString(BuilderStaticValues.ReportType, null);
    }

    public void setReportType(String value) {
        setStringInput(BuilderStaticValues.ReportType, value);
    }

    /**
     * CreateMain falls back to false here, but initializeBuilderInputs seeds true, so the result
     * depends on whether defaults were applied.
     */
    public boolean getCreateMain() {
        return builderInputs.getBoolean(BuilderStaticValues.CreateMain, false);
    }

    public void setCreateMain(boolean value) {
        setBooleanInput(BuilderStaticValues.CreateMain, value);
    }

    public boolean getShowSchemaElements() {
        return builderInputs.getBoolean(BuilderStaticValues.ShowSchemaElements, false);
    }

    public void setShowSchemaElements(boolean value) {
        setBooleanInput(BuilderStaticValues.ShowSchemaElements, value);
    }

    public String getOuterPageURL() {
        return builderInputs.getString(BuilderStaticValues.OuterPageURL, null);
    }

    public void setOuterPageURL(String value) {
        setStringInput(BuilderStaticValues.OuterPageURL, value);
    }

    public String getModelPageURL() {
        return builderInputs.getString(BuilderStaticValues.ModelPageURL, null);
    }

    public void setModelPageURL(String value) {
        setStringInput(BuilderStaticValues.ModelPageURL, value);
    }

    public String getServicePageURL() {
        return builderInputs.getString(BuilderStaticValues.ServicePageURL, null);
    }

    public void setServicePageURL(String value) {
        setStringInput(BuilderStaticValues.ServicePageURL, value);
    }

    public String getOperationPageURL() {
        return builderInputs.getString(BuilderStaticValues.OperationPageURL, null);
    }

    public void setOperationPageURL(String value) {
        setStringInput(BuilderStaticValues.OperationPageURL, value);
    }

    public String getModelName() {
        return builderInputs.getString(BuilderStaticValues.ModelName, null);
    }

    public void setModelName(String value) {
        setStringInput(BuilderStaticValues.ModelName, value);
    }

    public ServiceDocumentation(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // The empty array registers no required inputs for this builder.
        setRequiredInputNames(new String[]{
    });
    }
    
    /**
     * Seeds every input except Name, ServiceModelName and ServiceModelPattern. The four page URLs
     * share one relative folder and, like ModelName, are stored as plain strings.
     */
    @Override
    public void initializeBuilderInputs() {
        setModelSelection("AllServiceModels");
        setReportType("Implemented");
        setCreateMain(true);
        setShowSchemaElements(false);
        setOuterPageURL("factory/pages/ServiceDocumentation/outer.html");
        setModelPageURL("factory/pages/ServiceDocumentation/model.html");
        setServicePageURL("factory/pages/ServiceDocumentation/service.html");
        setOperationPageURL("factory/pages/ServiceDocumentation/operation.html");
        setModelName("factory/portletbase/service_documentation_base");
    }

}//class

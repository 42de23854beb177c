/*
 * Exposes the inputs of the builder named by BuilderDefId as typed getter and setter pairs: a
 * service name, visibility, WSDL export, state handling, models, testing options and three XML
 * tables. Each getter reads the inherited builderInputs under a key from BuilderStaticValues. Each
 * setter writes back through the inherited setStringInput, setBooleanInput or setXmlInput, so both
 * methods of a pair use one key. The constructor binds the object to its builder definition, and
 * initializeBuilderInputs seeds defaults through the same setters.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class ServiceDefinition extends BaseBuilderAPI {

    /**
     * Input names used as keys, plus prefixed constants that group fixed values under the input
     * their prefix starts with. Getters, setters and defaults all refer to these strings, so
     * changing one changes what is stored and read.
     */
    public interface BuilderStaticValues {
        /**
         * Passed to the base constructor to bind this wrapper to its builder definition; every
         * other constant here is an input name or value, not an id.
         */
        public final static String BuilderDefId = "com.valvatia.builders.webapp.ServiceDefinitionBuilder";
    
        public final static String ServiceName="ServiceName";
        public final static String PublicService="PublicService";
        public final static String ExportAsWSDL="ExportAsWSDL";
        public final static String WrappedDocLiteral="WrappedDocLiteral";
        public final static String MaintainState="MaintainState";
        /**
         * MaintainState is stored as text rather than a boolean, so it is read with getString and
         * compared against these two strings. initializeBuilderInputs writes the literal "false",
         * which equals MSVAL_false.
         */
        public final static String MSVAL_false="false";
        public final static String MSVAL_true="true";
        public final static String InterfaceModel="InterfaceModel";
        public final static String StubModel="StubModel";
        /**
         * GenerateStubButton has no getter or setter in this class; nothing here reads or writes
         * it.
         */
        public final static String GenerateStubButton="GenerateStubButton";
        public final static String AddTestingSupport="AddTestingSupport";
        public final static String TestServiceName="TestServiceName";
        public final static String TestCreateMain="TestCreateMain";
        public final static String TestIncludeDocumentation="TestIncludeDocumentation";
        public final static String TestOverrideInputs="TestOverrideInputs";
        public final static String TestOperationInputs="TestOperationInputs";
        public final static String TestOperationInputsVAL_Operation="Operation";
        public final static String TestOperationInputsVAL_Inputs="Inputs";
        public final static String TestOperationInputsVAL_Inputs_Name="Name";
        public final static String TestOperationInputsVAL_Inputs_Value="Value";
        public final static String LogicalOperations="LogicalOperations";
        public final static String LOVAL_LogicalName="LogicalName";
        /**
         * Holds the same text as LTVAL_OperationName below, so only the prefix tells which table a
         * name belongs to, not the value.
         */
        public final static String LOVAL_OperationName="OperationName";
        public final static String LOVAL_KeyFieldRequired="KeyFieldRequired";
        public final static String LOVAL_KeyFieldProduced="KeyFieldProduced";
        /**
         * The six LOVAL_LogicalName_ constants list the logical names this class defines; nothing
         * here checks a stored name against them.
         */
        public final static String LOVAL_LogicalName_Create="Create";
        public final static String LOVAL_LogicalName_RetrieveList="RetrieveList";
        public final static String LOVAL_LogicalName_Search="Search";
        public final static String LOVAL_LogicalName_Update="Update";
        public final static String LOVAL_LogicalName_Delete="Delete";
        public final static String LOVAL_LogicalName_RetrieveOne="RetrieveOne";
        public final static String LookupTables="LookupTables";
        public final static String LTVAL_OperationName="OperationName";
        public final static String LTVAL_ValueElementName="ValueElementName";
        public final static String LTVAL_LabelElementName="LabelElementName";
        public final static String LTVAL_AddBlank="AddBlank";
        public final static String LTVAL_Fields="Fields";
    }
    
    /**
     * String getters pass null as the fallback. Callers must handle null for inputs such as
     * ServiceName, InterfaceModel and StubModel, which initializeBuilderInputs does not seed.
     */
    public String getServiceName() {
        return builderInputs.getString(BuilderStaticValues.ServiceName, null);
    }

    public void setServiceName(String value) {
        setStringInput(BuilderStaticValues.ServiceName, value);
    }

    /**
     * Boolean getters pass false as the fallback, yet initializeBuilderInputs seeds PublicService
     * as true, so the value read depends on whether defaults were applied first.
     */
    public boolean getPublicService() {
        return builderInputs.getBoolean(BuilderStaticValues.PublicService, false);
    }

    public void setPublicService(boolean value) {
        setBooleanInput(BuilderStaticValues.PublicService, value);
    }

    public boolean getExportAsWSDL() {
        return builderInputs.getBoolean(BuilderStaticValues.ExportAsWSDL, false);
    }

    public void setExportAsWSDL(boolean value) {
        setBooleanInput(BuilderStaticValues.ExportAsWSDL, value);
    }

    public boolean getWrappedDocLiteral() {
        return builderInputs.getBoolean(BuilderStaticValues.WrappedDocLiteral, false);
    }

    public void setWrappedDocLiteral(boolean value) {
        setBooleanInput(BuilderStaticValues.WrappedDocLiteral, value);
    }

    public String getMaintainState() {
        return builderInputs.getString(BuilderStaticValues.MaintainState, null);
    }

    public void setMaintainState(String value) {
        setStringInput(BuilderStaticValues.MaintainState, value);
    }

    public String getInterfaceModel() {
        return builderInputs.getString(BuilderStaticValues.InterfaceModel, null);
    }

    public void setInterfaceModel(String value) {
        setStringInput(BuilderStaticValues.InterfaceModel, value);
    }

    public String getStubModel() {
        return builderInputs.getString(BuilderStaticValues.StubModel, null);
    }

    public void setStubModel(String value) {
        setStringInput(BuilderStaticValues.StubModel, value);
    }

    public boolean getAddTestingSupport() {
        return builderInputs.getBoolean(BuilderStaticValues.AddTestingSupport, false);
    }

    public void setAddTestingSupport(boolean value) {
        setBooleanInput(BuilderStaticValues.AddTestingSupport, value);
    }

    public String getTestServiceName() {
        return builderInputs.getString(BuilderStaticValues.TestServiceName, null);
    }

    public void setTestServiceName(String value) {
        setStringInput(BuilderStaticValues.TestServiceName, value);
    }

    public boolean getTestCreateMain() {
        return builderInputs.getBoolean(BuilderStaticValues.TestCreateMain, false);
    }

    public void setTestCreateMain(boolean value) {
        setBooleanInput(BuilderStaticValues.TestCreateMain, value);
    }

    public boolean getTestIncludeDocumentation() {
        return builderInputs.getBoolean(BuilderStaticValues.TestIncludeDocumentation, false);
    }

    public void setTestIncludeDocumentation(boolean value) {
        setBooleanInput(BuilderStaticValues.TestIncludeDocumentation, value);
    }

    public boolean getTestOverrideInputs() {
        return builderInputs.getBoolean(BuilderStaticValues.TestOverrideInputs, false);
    }

    public void setTestOverrideInputs(boolean value) {
        setBooleanInput(BuilderStaticValues.TestOverrideInputs, value);
    }

    /**
     * The XML inputs are read and written as whole IXml values with null as the fallback. None is
     * seeded, so callers must check for null.
     */
    public IXml getTestOperationInputs() {
        return builderInputs.getXml(BuilderStaticValues.TestOperationInputs, null);
    }

    public void setTestOperationInputs(IXml value) {
        setXmlInput(BuilderStaticValues.TestOperationInputs, value);
    }

    public IXml getLogicalOperations() {
        return builderInputs.getXml(BuilderStaticValues.LogicalOperations, null);
    }

    public void setLogicalOperations(IXml value) {
        setXmlInput(BuilderStaticValues.LogicalOperations, value);
    }

    public IXml getLookupTables() {
        return builderInputs.getXml(BuilderStaticValues.LookupTables, null);
    }

    public void setLookupTables(IXml value) {
        setXmlInput(BuilderStaticValues.LookupTables, value);
    }

    public ServiceDefinition(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // The empty array registers none of the inputs above as required.
        setRequiredInputNames(new String[]{
    });
    }
    
    /**
     * Seeds defaults through the public setters so they land where the getters read. PublicService
     * and TestCreateMain are the only flags seeded true. ServiceName, both models, TestServiceName
     * and the XML tables stay unset.
     */
    @Override
    public void initializeBuilderInputs() {
        setPublicService(true);
        setExportAsWSDL(false);
        setWrappedDocLiteral(false);
        setMaintainState("false");
        setAddTestingSupport(false);
        setTestCreateMain(true);
        setTestIncludeDocumentation(false);
        setTestOverrideInputs(false);
    }

}//class

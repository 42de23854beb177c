/*
 * Wraps a call to the builder with definition id BuilderDefId, keyed by the constants in
 * BuilderStaticValues. Getters and setters over the inherited builderInputs store cover three
 * types: strings, booleans and one XML input. Boolean getters pass false as fallback and the
 * others pass null. initializeBuilderInputs stores all four boolean inputs explicitly, turning
 * CreateMain and UseAllOperations on and OverrideInputs and IncludeDocumentation off. All string
 * and XML inputs are left unset.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Builder API for calling the ServiceTestBuilder.
 */
public class ServiceTest extends BaseBuilderAPI
{
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.ServiceTestBuilder";
        String Name = "Name";
        String ServiceName = "ServiceName";
        String CreateMain = "CreateMain";
        String ProviderModel = "ProviderModel";

        String UseAllOperations = "UseAllOperations";
        String OverrideInputs = "OverrideInputs";
        String OperationName = "OperationName";
        String OperationDescription = "OperationDescription";
        /**
         * XML input read with getXml and written with setXmlInput. The OperationInputsVAL
         * constants below give the element names used inside it.
         */
        String OperationInputs = "OperationInputs";
        // Element names within OperationInputs
        String OperationInputsVAL_Operation = "Operation";
        String OperationInputsVAL_Inputs = "Inputs";
        String OperationInputsVAL_Inputs_Name = "Name";
        String OperationInputsVAL_Inputs_Value = "Value"; 
        /**
         * Kept as a plain string input, separate from the OperationInputs XML.
         */
        String OverridenInputsData = "OverridenInputsData";

        String IncludeDocumentation = "IncludeDocumentation";
    }

    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    public void setName(String name) {
        setStringInput(BuilderStaticValues.Name, name);
    }
    public String getServiceName() {
        return builderInputs.getString(BuilderStaticValues.ServiceName, null);
    }
    public void setServiceName(String serviceName) {
        setStringInput(BuilderStaticValues.ServiceName, serviceName);
    }
    public boolean getCreateMain() {
        // The fallback here is false, but initializeBuilderInputs stores true for this input, so
        // the fallback only shows where that method has not run.
        return builderInputs.getBoolean(BuilderStaticValues.CreateMain, false);
    }
    public void setCreateMain(boolean createMain) {
        setBooleanInput(BuilderStaticValues.CreateMain, createMain);
    }
    public boolean getUseAllOperations() {
        // Same pattern as CreateMain: the fallback is false while the initialized value is true.
        return builderInputs.getBoolean(BuilderStaticValues.UseAllOperations, false);
    }
    public void setUseAllOperations(boolean useAllOperations) {
        setBooleanInput(BuilderStaticValues.UseAllOperations, useAllOperations);
    }
    public boolean getOverrideInputs() {
        return builderInputs.getBoolean(BuilderStaticValues.OverrideInputs, false);
    }
    public void setOverrideInputs(boolean overrideInputs) {
        setBooleanInput(BuilderStaticValues.OverrideInputs, overrideInputs);
    }
    public String getOperationName() {
        return builderInputs.getString(BuilderStaticValues.OperationName, null);
    }
    public void setOperationName(String operationName) {
        setStringInput(BuilderStaticValues.OperationName, operationName);
    }
    /**
     * The only XML-typed getter in this class. It passes null as fallback, so an unset value reads
     * as null rather than as an empty document.
     */
    public IXml getOperationInputs() {
        return builderInputs.getXml(BuilderStaticValues.OperationInputs, null);
    }
    public void setOperationInputs(IXml operationInputs) {
        setXmlInput(BuilderStaticValues.OperationInputs, operationInputs);
    }
    public String getOverridenInputsData() {
        return builderInputs.getString(BuilderStaticValues.OverridenInputsData, null);
    }
    public void setOverridenInputsData(String overridenInputsData) {
        setStringInput(BuilderStaticValues.OverridenInputsData, overridenInputsData);
    }
    public boolean getIncludeDocumentation() {
        return builderInputs.getBoolean(BuilderStaticValues.IncludeDocumentation, false);
    }
    public void setIncludeDocumentation(boolean includeDocumentation) {
        setBooleanInput(BuilderStaticValues.IncludeDocumentation, includeDocumentation);
    }

    /**
     * Create an object to call the ServiceTestBuilder
     */
    public ServiceTest(BuilderCall pb, GenContext gc)
    {
        super(pb, gc, BuilderStaticValues.BuilderDefId);

        // Empty array, so no input is required.
        setRequiredInputNames(new String[]{});
    }

    @Override
    public void initializeBuilderInputs()
    {
        // Setting all four booleans explicitly means their stored values no longer depend on the
        // getters' false fallback.
        setCreateMain(true);
        setUseAllOperations(true);
        setOverrideInputs(false);
        setIncludeDocumentation(false);
    }

}

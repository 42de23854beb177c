/*
 * Wraps a call to the builder with definition id BuilderDefId. Its two string inputs, DataService
 * and ServiceModelID, are exposed as getters and setters over the inherited builderInputs store.
 * No input is required and none gets a default, so both start unset and the getters, which pass
 * null as fallback, can return null.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder API for calling the ServiceStubBuilder.
 */
public class ServiceStub extends BaseBuilderAPI
{
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.ServiceStubBuilder";
        String DataService = "DataService";
        String ServiceModelID = "ServiceModelID";
    }

    public String getDataService() {
        return builderInputs.getString(BuilderStaticValues.DataService, null);
    }

    public void setDataService(String dataService) { setStringInput(BuilderStaticValues.DataService, dataService); }

    public String getServiceModelID() {
        return builderInputs.getString(BuilderStaticValues.ServiceModelID, null);
    }

    public void setServiceModelID(String serviceModelID) { setStringInput(BuilderStaticValues.ServiceModelID, serviceModelID); }

    /**
     * Create an object to call the ServiceStubBuilder
     */
    public ServiceStub(BuilderCall pb, GenContext gc)
    {
        // Binds the call and context to this builder's definition id in the base class.
        super(pb, gc, BuilderStaticValues.BuilderDefId);

        // No inputs are declared as required.
        setRequiredInputNames(new String[]{});
    }

    /*
     * No inputs have default values.
     */
    @Override
    public void initializeBuilderInputs()
    {
    }

}

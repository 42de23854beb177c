package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

// Define a class to implement the API
public class Credential extends BaseBuilderAPI {

    // The name of the credential instance.
    public String getName() {
        return builderInputs.getString("Name", null);
    }

    // The name of the credential instance.
    public void setName(String in) {
        setStringInput("Name", in);
    }

    // The name of the resource that the credential should be associated with.
    public String getResourceName() {
        return builderInputs.getString("ResourceName", null);
    }

    // The name of the resource that the credential should be associated with.
    public void setResourceName(String in) {
        setStringInput("ResourceName", in);
    }

    // The constructor that gets the context and the parent call and creates the builder.
    public Credential(BuilderCall theParent, GenContext gc) {
        // The id passed here must match BuilderStaticValues.BuilderDefId. The required list is
        // empty, so Name and ResourceName may both be left unset.
        super(theParent, gc, "com.valvatia.builders.webapp.CredentialBuilder");

        // set any required values
        setRequiredInputNames(new String[]{});

    }

    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.CredentialBuilder";
        String Name = "Name";
        String ResourceName = "ResourceName";
    }

    /**
     * No defaults are seeded, so both inputs read as null until they are set.
     */
    @Override
    public void initializeBuilderInputs() {
    }
}
// End class Credential

/*
 * Drives the input panel of a data service builder: initializeInputs looks up the builder's inputs
 * by name, then sets visibility and checks that only one data service is public, and
 * processInputChange sends each later change to the matching handler. Both methods share the
 * looked-up inputs in defs, so initializeInputs must run before processInputChange, whose handlers
 * use those fields without null checks. Stub generation runs when the stub button input changes,
 * and its failures become builder call messages rather than exceptions.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.ServiceStubBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;

public class ServiceDefinitionCoordinator extends WebAppBaseCoordinator {

    /**
     * Holds inputs looked up once in initializeInputs; every field is null until that call.
     */
    static class InputDefinitions {

        DynamicBuilderInputDefinition    serviceName;
        DynamicBuilderInputDefinition    isPublic;
        DynamicBuilderInputDefinition    exportAsWSDL;
        DynamicBuilderInputDefinition    interfaceModel;
        DynamicBuilderInputDefinition    stubModel;
        DynamicBuilderInputDefinition    generateStubButton;
        DynamicBuilderInputDefinition    generateStubAutomatically;
        DynamicBuilderInputDefinition    maintainState;
    }

    InputDefinitions                defs   = new InputDefinitions();

    public String initializeInputs(boolean isNewBuilderCall) {

        defs.serviceName                    = context.findInputDefinition("ServiceName");
        defs.isPublic                       = context.findInputDefinition("PublicService");
        defs.exportAsWSDL                   = context.findInputDefinition("ExportAsWSDL");
        defs.interfaceModel                 = context.findInputDefinition("InterfaceModel");
        defs.stubModel                      = context.findInputDefinition("StubModel");
        
        defs.generateStubButton             = context.findInputDefinition("GenerateStubButton");
        defs.generateStubAutomatically      = context.findInputDefinition("GenerateStubAutomatically");
        defs.maintainState                  = context.findInputDefinition("MaintainState");

        // Puts the button input back to its initial value on every initialization.
        defs.generateStubButton.setObject(defs.generateStubButton.getInitialValue());

        // These run only after all lookups above, since they read the defs fields;
        // checkMultiplePublic uses isPublic, serviceName and exportAsWSDL with no null guard, so
        // those inputs must exist.
        handleStubInputsVisibility();
        handleTestInputsVisibility();
        checkMultiplePublic();

        copyServiceNameForTest();
        
        defs.maintainState.setBoolean(defs.maintainState.getBoolean());  // re-apply the current value

        return null;
    }

    /**
     * Keeps TestServiceName equal to ServiceName; does nothing if either input is absent.
     */
    private void copyServiceNameForTest() {
        DynamicBuilderInputDefinition testServiceName = context.findInputDefinition("TestServiceName");
        if (testServiceName != null && defs.serviceName != null) {
            testServiceName.setString(defs.serviceName.getString());
        }
    }

    /**
     * Returns true when the change matched a known input and false otherwise, including when
     * changed is null.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {

        boolean     res = true;

        // Inputs held in defs are matched by identity. ServiceName, AddTestingSupport and
        // TestOverrideInputs are matched by name, which needs the null guard.
        if (changed == defs.isPublic) {
            checkMultiplePublic();
        } else if (changed == defs.generateStubAutomatically) {
            handleStubInputsVisibility();
        } else if (changed == defs.generateStubButton) {
            // The message box only informs: generation goes ahead with or without a test call. Any
            // exception is recorded as a level 1 message on the builder call, and res stays true,
            // so the change still counts as handled.
            try {
                boolean hasTest = ServiceStubBuilder.hasTestBuilderCallForService(getWebApp(), defs.serviceName.getString());
                if (!hasTest) {
                    context.messageBox("Note - this service is not associated with a Service Test instance: default sample data will be used for the generated stub");
                }
                ServiceStubBuilder.generateStub(getWebApp(), defs.serviceName.getString(), defs.stubModel.getString());
            } catch (Exception e) {
                String msg = "Error creating stub model: " + e;
                context.getBuilderCall().addMessage(1, msg);
            }
        } else if (changed != null && changed.getName().equals("ServiceName")) {
            copyServiceNameForTest();
        } else if (changed != null && (changed.getName().equals("AddTestingSupport") || changed.getName().equals("TestOverrideInputs"))) {
            handleTestInputsVisibility();
        } else {
            res = false;
        }

        return res;
    }
    
    private void handleTestInputsVisibility() {
        DynamicBuilderInputDefinition doTestingInput = context.findInputDefinition("AddTestingSupport");
        DynamicBuilderInputDefinition doOverridesInput = context.findInputDefinition("TestOverrideInputs");

        // An absent input counts as false.
        boolean doTesting = doTestingInput == null ? false : doTestingInput.getBoolean();
        boolean doOverrides = doOverridesInput == null ? false : doOverridesInput.getBoolean();
        // Overrides depend on testing: with AddTestingSupport false and TestOverrideInputs true,
        // TestOperationInputs is still hidden.
        if (!doTesting) {
            doOverrides = false;
        }

        safeSetVisible("TestCreateMain", doTesting);
        safeSetVisible("TestIncludeDocumentation", doTesting);
        safeSetVisible("TestOverrideInputs", doTesting);

        safeSetVisible("TestOperationInputs", doOverrides);
    }
    
    private void handleStubInputsVisibility() {
        // The manual button is shown only when automatic generation is off.
        defs.generateStubButton.setVisible(!defs.generateStubAutomatically.getBoolean());
    }

    /**
     * Sets an error at the first other data service whose "Public Service" property is true. A
     * service with this one's name is skipped, so its own entry never counts. With this service
     * "A" public and "B" public, the error names B; an empty name skips the scan.
     */
    private void checkMultiplePublic() {
        boolean isThisDSPublic = defs.isPublic.getBoolean();
        String thisDSName = defs.serviceName.getString();
        if (isThisDSPublic && !StringUtil.isEmpty(thisDSName)) {
            WebApp webApp = getWebApp();
            Iterator i = webApp.getDataServices();
            while (i.hasNext()) {
                DataService ds = (DataService) i.next();
                Boolean isCurrentPublic = (Boolean) ds.getProperty("Public Service");
                if (isCurrentPublic != null && isCurrentPublic.booleanValue()) {
                    if (!thisDSName.equals(ds.getName())) {
                        context.setError("Another Data Service: " + ds.getName() + " already marked as public, there can be only one public Data Service in the model.");
                        break;
                    }
                }
            }
        }
        // Runs even after an error, so the WSDL option always tracks this service's public flag.
        defs.exportAsWSDL.setVisible(isThisDSPublic);
    }

    /**
     * Nothing is held that needs releasing.
     */
    public void terminate() {

    }
}

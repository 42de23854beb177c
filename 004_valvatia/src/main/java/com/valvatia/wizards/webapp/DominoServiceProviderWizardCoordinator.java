package com.valvatia.wizards.webapp;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * This class functions as the wizard coordinator. It manages input definitions
 * as well.
 */
public class DominoServiceProviderWizardCoordinator extends
        WebAppBaseCoordinator implements PageActivationListener
{
    InputDefinitions defs = new InputDefinitions();

    /**
     * Each value is the input name passed to findInputDefinition, so it must equal the name the
     * builder declares for that input.
     */
    public interface Constants
    {
        String ServiceDefinition_ServiceName =
            "ServiceDefinition_ServiceName";

        String DominoView_Name =
            "DominoView_Name";

        String ServiceDefinition_ExportAsWSDL =
            "ServiceDefinition_ExportAsWSDL";

        String DominoView_ConnectionFile =
            "DominoView_ConnectionFile";

        String DominoView_DatabaseName =
            "DominoView_DatabaseName";

        String DominoView_ViewName =
            "DominoView_ViewName";

        String DominoView_MakeDocumentVariable =
            "DominoView_MakeDocumentVariable";

        String DominoView_DocSchemaFormName =
            "DominoView_DocSchemaFormName";

        String CreateReadViewOperation =
            "CreateReadViewOperation";

        String ReadViewOperationName =
            "ReadViewOperationName";

        String ReadViewOperation =
            "ReadViewOperation";

        String CreateReadDocumentOperation =
            "CreateReadDocumentOperation";

        String ReadDocumentOperationName =
            "ReadDocumentOperationName";

        String ReadDocumentOperation =
            "ReadDocumentOperation";

        String CreateUpdateDocumentOperation =
            "CreateUpdateDocumentOperation";

        String UpdateDocumentOperationName =
            "UpdateDocumentOperationName";

        String UpdateDocumentOperation =
            "UpdateDocumentOperation";

        String CreateCreateDocumentOperation =
            "CreateCreateDocumentOperation";

        String CreateDocumentOperationName =
            "CreateDocumentOperationName";

        String CreateDocumentOperation =
            "CreateDocumentOperation";

        String GetDatabaseList =
            "GetDatabaseList";

    }

    /**
     * One handle per Constants entry, filled by initializeInputs; every field is null until then.
     */
    static class InputDefinitions
    {
        DynamicBuilderInputDefinition
            serviceDefinition_ServiceName,
            dominoView_Name,
            serviceDefinition_ExportAsWSDL,
            dominoView_ConnectionFile,
            dominoView_DatabaseName,
            dominoView_ViewName,
            dominoView_MakeDocumentVariable,
            dominoView_DocSchemaFormName,
            createReadViewOperation,
            readViewOperationName,
            readViewOperation,
            createReadDocumentOperation,
            readDocumentOperationName,
            readDocumentOperation,
            createUpdateDocumentOperation,
            updateDocumentOperationName,
            updateDocumentOperation,
            createCreateDocumentOperation,
            createDocumentOperationName,
            createDocumentOperation,
            getDatabaseList;
    }

    /**
     * This method must be impleneted. It should call
     * context.findInputDefinition() to link any input definitions declared in
     * this coordinator to input definitions from the builder. It should return
     * null, if successful, or, an error mesage.
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        defs.serviceDefinition_ServiceName =
            context
                .findInputDefinition(Constants.ServiceDefinition_ServiceName);
        defs.dominoView_Name =
            context
                .findInputDefinition(Constants.DominoView_Name);
        defs.serviceDefinition_ExportAsWSDL =
            context
                .findInputDefinition(Constants.ServiceDefinition_ExportAsWSDL);
        defs.dominoView_ConnectionFile =
            context
                .findInputDefinition(Constants.DominoView_ConnectionFile);
        defs.dominoView_DatabaseName =
            context
                .findInputDefinition(Constants.DominoView_DatabaseName);
        defs.dominoView_ViewName =
            context
                .findInputDefinition(Constants.DominoView_ViewName);
        defs.dominoView_MakeDocumentVariable =
            context
                .findInputDefinition(Constants.DominoView_MakeDocumentVariable);
        defs.dominoView_DocSchemaFormName =
            context
                .findInputDefinition(Constants.DominoView_DocSchemaFormName);
        defs.createReadViewOperation =
            context
                .findInputDefinition(Constants.CreateReadViewOperation);
        defs.readViewOperationName =
            context
                .findInputDefinition(Constants.ReadViewOperationName);
        defs.readViewOperation =
            context
                .findInputDefinition(Constants.ReadViewOperation);
        defs.createReadDocumentOperation =
            context
                .findInputDefinition(Constants.CreateReadDocumentOperation);
        defs.readDocumentOperationName =
            context
                .findInputDefinition(Constants.ReadDocumentOperationName);
        defs.readDocumentOperation =
            context
                .findInputDefinition(Constants.ReadDocumentOperation);
        defs.createUpdateDocumentOperation =
            context
                .findInputDefinition(Constants.CreateUpdateDocumentOperation);
        defs.updateDocumentOperationName =
            context
                .findInputDefinition(Constants.UpdateDocumentOperationName);
        defs.updateDocumentOperation =
            context
                .findInputDefinition(Constants.UpdateDocumentOperation);
        defs.createCreateDocumentOperation =
            context
                .findInputDefinition(Constants.CreateCreateDocumentOperation);
        defs.createDocumentOperationName =
            context
                .findInputDefinition(Constants.CreateDocumentOperationName);
        defs.createDocumentOperation =
            context
                .findInputDefinition(Constants.CreateDocumentOperation);
        defs.getDatabaseList =
            context
                .findInputDefinition(Constants.GetDatabaseList);

        // Null reports success. The lookups above are not checked, so this method never returns an
        // error message.
        return null;
    }

    /**
     * This method is not required, but if present, it will be called whenever
     * any input (link or value) to the builder has changed. This is how the
     * builder can check the values of other inputs that it is dependent upon.
     * If this method returns false, then the input is deemed unchanged and it
     * is not propogated across this coordinator.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        // Inputs are matched by identity against the handles stored in initializeInputs, so that
        // method must have run first. An input matching no branch falls through and still returns
        // true.
        if (changed == defs.createReadViewOperation)
        {
            // The name input is visible only while its create checkbox is ticked.
            defs.readViewOperationName
                .setVisible(defs.createReadViewOperation.getBoolean());
        }
        else if (changed == defs.createReadDocumentOperation)
        {
            defs.readDocumentOperationName
                .setVisible(defs.createReadDocumentOperation.getBoolean());
            // Each of the three document checkboxes can flip the OR that drives the document
            // variable, so enablement is recomputed here but not for the read-view checkbox.
            setDocumentOperationEnablement();
        }
        else if (changed == defs.createUpdateDocumentOperation)
        {
            defs.updateDocumentOperationName
                .setVisible(defs.createUpdateDocumentOperation.getBoolean());
            setDocumentOperationEnablement();
        }
        else if (changed == defs.createCreateDocumentOperation)
        {
            defs.createDocumentOperationName
                .setVisible(defs.createCreateDocumentOperation.getBoolean());
            setDocumentOperationEnablement();
        }
        else if (changed == defs.serviceDefinition_ServiceName)
        {
            String serviceName = changed.getString();
            // Derived names, for example: service "Orders" gives builder "OrdersView", operation
            // "DataServices/OrdersView/readTable" and operation name "OrdersReadView". An empty
            // service name still yields "View" and "DataServices/View/readTable".
            String dominoViewBuilderName = serviceName + "View";

            // Update Domino View builder name
            defs.dominoView_Name
                .setString(dominoViewBuilderName);

            // Update operations
            defs.readViewOperation
                .setString("DataServices/" +
                    dominoViewBuilderName +
                    "/readTable");
            defs.readDocumentOperation
                .setString("DataServices/" +
                    dominoViewBuilderName +
                    "/readDocument");
            defs.updateDocumentOperation
                .setString("DataServices/" +
                    dominoViewBuilderName +
                    "/updateDocument");
            defs.createDocumentOperation
                .setString("DataServices/" +
                    dominoViewBuilderName +
                    "/createDocument");

            // Update Operation Names
            defs.readViewOperationName
                .setString(serviceName + "ReadView");
            // Operation names derive from the service name itself, not from the "View"-suffixed
            // builder name.
            defs.readDocumentOperationName
                .setString(serviceName + "ReadDocument");
            defs.updateDocumentOperationName
                .setString(serviceName + "UpdateDocument");
            defs.createDocumentOperationName
                .setString(serviceName + "CreateDocument");
        }

        // The method returns a boolean. Return true if the
        // coordinator handled this input, and no further
        // checks should be made. This is helpful when
        // you know your processInputChange() method
        // handles all inputs in the UI, and therefore doesn't
        // need to waste time doing other checks in the
        // coordinator.
        return true;
    }

    /**
     * Keeps the make-document-variable input equal to the OR of the create-read, create-update and
     * create-create document checkboxes. The read-view checkbox plays no part.
     */
    private void setDocumentOperationEnablement()
    {
        boolean shouldEnable =
            defs.createCreateDocumentOperation.getBoolean()
                || defs.createUpdateDocumentOperation.getBoolean()
                || defs.createReadDocumentOperation.getBoolean();
        boolean enabled =
            defs.dominoView_MakeDocumentVariable.getBoolean();

        // Already consistent: return without setting or notifying, so an unchanged value fires no
        // further input change.
        if (enabled == shouldEnable)
            return;
        // The value is set before the context is told, so whatever processes the change reads the
        // new value.
        defs.dominoView_MakeDocumentVariable
            .setBoolean(shouldEnable);
        ((Coordinator) context)
            .processInputChange(
                defs.dominoView_MakeDocumentVariable);
    }

    /**
     * This method is not required, but if it is present, it will be called
     * immediately before the coordiantor is unloaded. If you have manually
     * added a java timmer or thread, this is the place to stop it.
     */
    public void terminate()
    {

    }

    /**
     * @see com.valvatia.editor.PageActivationListener#pageActivated(java.lang.String)
     */
    public void pageActivated(String pageID)
    {
        // Only the SpecifyView page triggers this. The database-list input is passed back to the
        // context on every visit to that page, not just the first.
        if ("SpecifyView".equals(pageID))
            ((Coordinator) context)
                .processInputChange(defs.getDatabaseList);
    }
}

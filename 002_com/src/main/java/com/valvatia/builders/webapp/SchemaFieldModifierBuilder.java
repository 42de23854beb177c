package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.DataDefinitionModifier;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;

public class SchemaFieldModifierBuilder implements WebAppBuilder {

    public void doBuilderCall(GenContext genContext, WebApp webApp,
            BuilderCall builderCall, BuilderInputs builderInputs) {

        // ----------------------------------------------------------
        // Read input properties from builder call
        // ----------------------------------------------------------
        String schemaName = builderInputs.getString(Constants.SchemaName, null);
        // By default the definition comes from a file, not from the UI input.
        boolean isExpUI = builderInputs.getBoolean(Constants.DataDefinitionFromUI, false);
        String ddefFile = builderInputs.getString(Constants.DataDefinitionFile, null);
        String baseDefFile = builderInputs.getString(Constants.BaseDataDefinitionFile, null);
        IXml ddefValue = builderInputs.getXml(Constants.DataDefinition, null);
        // Reordering is on unless the input says otherwise.
        boolean reorderFlag = builderInputs.getBoolean(Constants.ReorderFlag, true);
        
        // ----------------------------------------------------------
        // Set builder name (Start of modifier support)
        // ----------------------------------------------------------
        builderInputs.setString(Constants.Name, schemaName);
        
        // ----------------------------------------------------------
        // Get schema
        // ----------------------------------------------------------
        Schema schema = webApp.getSchema(schemaName);
        // A missing schema stops the builder before any definition file is read.
        if (schema == null)
        {
            String msg = Messages.getString("SchemaFieldModifierBuilder.0");
            msg = StringUtil.printf(msg, schemaName);
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            return;
        }
        
        // ----------------------------------------------------------
        // Get data-definition value
        // ----------------------------------------------------------        
        IXml ddefRoot = ddefValue;
        
        // ----------------------------------------------------------
        // Initialize a "DataDefinitionModifier" object
        //    -- needed to hold the data definitions and apply
        //       them to the schema
        // ----------------------------------------------------------
        DataDefinitionModifier schemaModifier = new DataDefinitionModifier(genContext, webApp, builderCall);
        schemaModifier.setReorderFlag(reorderFlag);
        
        // ----------------------------------------------------------
        // If an input file-path was specified for the "Base
        // Data Definition" input, read the definitions from that file
        // ----------------------------------------------------------
        if (baseDefFile != null) {
            // Base definitions are always added to the modifier before the main definitions.
            IXml baseDefRoot =
                DataDefinitionModifier.readDataDefinitionFile(builderCall, baseDefFile);
            schemaModifier.addDataDefinitions(baseDefRoot);
        }
        
        // ----------------------------------------------------------
        // When the data-definition doesn't come from the UI,
        // read it from the data-definition file
        // ----------------------------------------------------------
        if (isExpUI == false) {
            
            // ----------------------------------------------------------
            // Check if there is a "Data Definition File" specified.
            // If not then display the error message.
            // ----------------------------------------------------------
            if (ddefFile == null) {
                // When the definition does not come from the UI, a file path is required. Without
                // one, nothing is applied to the schema.
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages
                        .getString("SchemaFieldModifierBuilder.1"));
                return;
            }
            
            // ----------------------------------------------------------
            // Read the "Data Definition File"
            // ----------------------------------------------------------
            ddefRoot = DataDefinitionModifier
                    .readDataDefinitionFile(builderCall, ddefFile);
            
            // ----------------------------------------------------------
            // Specify the data-definition file as a dependency
            // ----------------------------------------------------------
            genContext.addDependency("File", ddefFile);
            // The dependency and servable association are made only for the main definition file,
            // and only on the file path.
            WebAppUtil.makeExternalServableAssociation(
                webApp, builderCall, schema, ddefFile);
        }
        
        // ----------------------------------------------------------
        // Add the data-definition to the schema-modifier object
        // ----------------------------------------------------------
        schemaModifier.addDataDefinitions(ddefRoot);
        
        // ----------------------------------------------------------
        // Modify the selected schema with the data defintion
        // specified
        // ----------------------------------------------------------
        schemaModifier.updateSchema(schema);
        // Records this builder call on the schema as one of its modifiers.
        WebAppUtil.addModifierReference(webApp, schema, builderCall.getBuilderCallID());
    }
    
    /**
     * Define constants for use in code ala Constants.XXXX
     */
    static public interface Constants
    {
        static final String Name = "Name";
        static final String SchemaName = "SchemaName";
        static final String DataDefinitionFromUI = "DataDefinitionFromUI";
        static final String DataDefinitionFile = "DataDefinitionFile";
        static final String BaseDataDefinitionFile = "BaseDataDefinitionFile";
        static final String DataDefinitionEditor = "DataDefinitionEditor";
        static final String DataDefinition = "DataDefinition";
        static final String ContainerElement = "ContainerElement";
        static final String SaveDataDefButton = "SaveDataDefButton";
        static final String ReorderFlag = "ReorderFlag";
    }
}

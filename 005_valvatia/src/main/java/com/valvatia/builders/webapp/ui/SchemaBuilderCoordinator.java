package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.SchemaBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppSchema;
import com.valvatia.xml.schema.SchemaCache;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The coordinator class manages all the UI functionality
 * associated with a given builder.
 */
public class SchemaBuilderCoordinator extends WebAppBaseCoordinator {

    //The following builder inputs are cached by the coordinator
    private DynamicBuilderInputDefinition schemaSourceTypeBI = null;
    private DynamicBuilderInputDefinition schemaSourceValueBI = null;
    private DynamicBuilderInputDefinition schemaSourceURIBI = null;
    private DynamicBuilderInputDefinition schemaSourceURIOnlyBI = null;
    private DynamicBuilderInputDefinition schemaSaveToFile = null;
    private DynamicBuilderInputDefinition builderNameDef = null;

    /**
     * Performs some initialization when a builder is inserted into an app
     * 
     * Things it has to do. get the builder inputs According to value of the
     * schemaSourceTypeBI, make sure the appropriate inputs are set to visible
     */
    public String initializeInputs(boolean isNewBuilderCall) {
   
        
        // A new builder call has no source type yet, so it defaults to "Existing" and the value is
        // stored back.
        schemaSourceTypeBI = context.findInputDefinition("SchemaSourceType");
        String schemaSource = schemaSourceTypeBI.getString();
        if(schemaSource == null){
            schemaSource = "Existing";
            schemaSourceTypeBI.setString(schemaSource);
        }
        
        schemaSourceURIBI = context.findInputDefinition("URI");
        schemaSourceURIOnlyBI = context.findInputDefinition("URIOnly");
        schemaSaveToFile = context.findInputDefinition("SaveSchemaDefButton");
        builderNameDef = context.findInputDefinition("Name");

        schemaSourceValueBI = context.findInputDefinition("SchemaSourceValue");
       
        // The same visibility rules are applied again in processInputChange when the source type
        // changes.
        if ("Explicit".equals(schemaSource)) {
            schemaSourceValueBI.setVisible(true);
            schemaSourceValueBI.setRequired(true);

            schemaSourceURIBI.setVisible(false);;
            schemaSourceURIBI.setRequired(false);

            schemaSourceURIOnlyBI.setVisible(false);;
            schemaSourceURIOnlyBI.setRequired(false);
        } else {
            // When URIOnly is empty it is seeded from URI; URI itself is always hidden and URIOnly
            // is the input that is edited.
            if(schemaSourceURIOnlyBI.getString() == null){
                schemaSourceURIOnlyBI.setString(schemaSourceURIBI.getString());
            }
            schemaSourceValueBI.setVisible(false);
            schemaSourceValueBI.setRequired(false);

            schemaSourceURIBI.setVisible(false);;
            schemaSourceURIBI.setRequired(false);

            schemaSourceURIOnlyBI.setVisible(true);;
            schemaSourceURIOnlyBI.setRequired(true);
        }

        return null;
    }

    public void terminate() {
        //no explicit implementation
    }

    /**
     * Performs anything that needs to happen when any of the builder inputs
     * change.
     * 
     * The code should find out which input changed and then do appropriate
     * stuff with the input displayed for the schema source
     * 
     * 1. If the source type changed, change visibility of options and return
     * true 2. If the URI changed, can't think of anything to do? 3. If the
     * Explicit field changed, can't think of anything to do? 4. The button was
     * pushed, so save the schema to the given file path. 5. If the
     * save button didn't push and couldn't process the event, then return false
     * 
     * 
     * @return true if all went right, false otherwise
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {

        //Get the value for the save to file button
        String filePath = schemaSaveToFile.getString();
        // These values are read on every change, even when only the source type is being toggled.
        String schemaSourceType = schemaSourceTypeBI.getString();
        String builderName = builderNameDef.getString();
        WebApp webApp = getWebApp();
        Schema schema = null;

        // Check if radio button 'SchemaSourceType' changed if so, make
        // appropriate inputs visible
        if (changed == schemaSourceTypeBI) {
            if ("Explicit".equals(schemaSourceType)) {
                schemaSourceValueBI.setVisible(true);
                schemaSourceValueBI.setRequired(true);

                schemaSourceURIBI.setVisible(false);
                schemaSourceURIBI.setRequired(false);

                schemaSourceURIOnlyBI.setVisible(false);
                schemaSourceURIOnlyBI.setRequired(false);

            } else {

                schemaSourceValueBI.setVisible(false);
                schemaSourceValueBI.setRequired(false);

                schemaSourceURIBI.setVisible(false);
                schemaSourceURIBI.setRequired(false);

                schemaSourceURIOnlyBI.setVisible(true);
                schemaSourceURIOnlyBI.setRequired(true);
            }
            // Only source-type changes and the save button return true; other inputs return false.
            return true;
        }
        // Check if button 'Save Schema' was pushed
        else {
            if (changed == schemaSaveToFile) {
                
                try {
                    if ("Explicit".equals(schemaSourceType)) {
                        createFile(schemaSourceValueBI.getString(), filePath);
                        return true;
                    } 
                    
                    //schemaSource Type = "Existing"
                    String uri = schemaSourceURIBI.getString();
                    String uriOnly = schemaSourceURIOnlyBI.getString();
                    // URIOnly takes precedence over URI whenever it has a value.
                    uri = uriOnly == null ? uri : uriOnly;

                    if (uri == null)
                        return true;
                    else if (uri.trim().startsWith("${Variables/")) {
                        
                        //Evaluate the schema held by the referenced variable
                        String varName = uri.trim().substring(12, uri.trim().length() - 1);

                        Variable variable = webApp.getVariable(varName);

                        if (variable == null) {
                            return true;
                        } else {
                            // Only String and XMLData variables are evaluated as schemas. Other
                            // types, like an unknown variable, write nothing but still return
                            // true.
                            if (variable.getType().equals("String")
                                    || variable.getType().equals("XMLData")){
                                schema = SchemaBuilder.evaluateVariableInput(webApp, uri, variable, builderName, true);
                                createFile(schema, filePath);
                                return true;
                            }
                            else
                                return true;
                        }
                    } else {
                        URL url = WebAppSchema.buildURLfromString(uri);
                        // Removing the cached entry first keeps addSchema from reusing a schema
                        // cached earlier for the same URL.
                        SchemaCache.getInstance().removeSchema(url);
                        schema = webApp.addSchema(builderName, url);
                        createFile(schema, filePath);
                        return true;
                    }
                }

                catch (MalformedURLException ex) {
                    return false;
                }
            } else {
                return false;
            }
        }
    }


    public void createFile(Schema schema, String filePath) {

        // The schema must not be null; its source text is what gets written.
        String schemaSource = schema.getSchema().getSchemaSource();
        createFile(schemaSource, filePath);
    }
    
    public void createFile(String schemaSource, String filePath) {

        // A null path or null source writes nothing and reports nothing.
        if(filePath == null || schemaSource == null) return;
        
        try {
            // FileWriter replaces any existing file and uses the platform default encoding.
            BufferedWriter out = new BufferedWriter(new FileWriter(filePath));

            try {
                out.write(schemaSource);
            } finally {
                out.close();
            }
        } catch (IOException ioe) {
            // A write failure is reported through setError rather than thrown to the caller.
            context.setError(StringUtil.printf(Messages
                    .getString("SchemaBuilderCoordinator.ErrorWriteToFile"),
                    filePath));
        }
    }
}

/*
 * Toggles a schema builder editor between an explicit schema typed into SchemaSourceValue and one
 * located by URI. initializeInputs defaults a null SchemaSourceType to "Existing", caches the four
 * input definitions in fields and applies the layout for the current type. processInputChange
 * applies that layout again when the cached SchemaSourceType object changes. Because the change
 * check compares object identity with the cached field, initializeInputs must have run first on
 * the same context.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class SchemaBuilderCoordinator
    extends WebAppBaseCoordinator { 

    /**
     * Set by initializeInputs and read by processInputChange; null until initialization.
     */
    private DynamicBuilderInputDefinition schemaSourceTypeBI = null;
    private DynamicBuilderInputDefinition schemaSourceValueBI = null;
    private DynamicBuilderInputDefinition schemaSourceURIBI = null;
    private DynamicBuilderInputDefinition importRuleBI = null;

    public String initializeInputs ( boolean newCall ) {

        schemaSourceTypeBI 
            = context.findInputDefinition("SchemaSourceType");        
        String schemaSource = schemaSourceTypeBI.getString();
        if ( schemaSource == null ) {
            // Default for schemaSourceType is "Existing":
            schemaSource = "Existing"; 
            // Written into the input so it holds the default, not only the layout below.
            schemaSourceTypeBI.setString(schemaSource);
        }
        
        // Cache the BuilderInput references:
        schemaSourceURIBI = context.findInputDefinition("URI");
        importRuleBI = context.findInputDefinition("DesignTimeImportCheckBox");
        
        schemaSourceValueBI = context.findInputDefinition("SchemaSourceValue");
        
        // Only exactly "Explicit" selects the explicit layout; "Existing", any other string and
        // case variants such as "explicit" use the URI layout.
        if ( "Explicit".equals(schemaSource) ) {
            //////////////////////////////////////////////////////////////////
            // type is Explicit:
            //
            schemaSourceValueBI.setVisible(true);
            schemaSourceValueBI.setRequired(true);
            
            // Hiding URI also clears its required flag, and the import checkbox is hidden with it.
            schemaSourceURIBI.setVisible(false);
            schemaSourceURIBI.setRequired(false);
            importRuleBI.setVisible(false);
            
        } else {
            //////////////////////////////////////////////////////////////////
            // any other type
            //            
            // Explicit value is not needed:
            schemaSourceValueBI.setVisible(false);                
            schemaSourceValueBI.setRequired(false);
            
            // URI value is needed:
            schemaSourceURIBI.setVisible(true);
            schemaSourceURIBI.setRequired(true);
            
            importRuleBI.setVisible(true);
        }
        
        
        return null;
    }

    public void terminate(){}


    public boolean processInputChange( DynamicBuilderInputDefinition bi ) {
        
        // Identity comparison: only the definition cached at initialization matches, and any other
        // input returns false without changes.
        if ( bi == schemaSourceTypeBI ) {

            // The User changed the SchemaSourceType.
            // Adjust the UI as required.

            String schemaSource = schemaSourceTypeBI.getString();
            
            // Same rules as initializeInputs: for example, switching to "Existing" makes URI
            // visible and required and hides SchemaSourceValue.
            if ( "Explicit".equals(schemaSource) ) {

                //////////////////////////////////////////////////////////////
                // type was changed to "Explicit":

                // Make SchemaSourceValue visible and mandatory:
                schemaSourceValueBI.setVisible(true);
                schemaSourceValueBI.setRequired(true);

                // Hide URI field
                schemaSourceURIBI.setVisible(false);
                schemaSourceURIBI.setRequired(false);
                
                importRuleBI.setVisible(false);
                
            } else {
                //////////////////////////////////////////////////////////////
                // type was changed to something other than "Explicit":
                // Hide SchemaSourceValue
                schemaSourceValueBI.setVisible(false);                
                schemaSourceValueBI.setRequired(false);
                
                // Don't forget to enable the URI field:
                schemaSourceURIBI.setVisible(true);
                schemaSourceURIBI.setRequired(true);
                
                importRuleBI.setVisible(true);
            }

            return true;
        }
        
        return false;
    }

}

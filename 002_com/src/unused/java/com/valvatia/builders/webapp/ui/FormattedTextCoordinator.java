/*
 * Shows the date format inputs or the number format input depending on the Type input. The three
 * fields hold the visibility last chosen and start false. On a new builder call they are applied
 * as they are. On an existing call, visibility is derived from the stored Type. processInputChange
 * updates the fields and clears the text of the inputs for the type not chosen. Both helpers skip
 * an input that cannot be found.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/** Implements a coordinator for the Formatted Text builder
  * Sets the visibility of the various builder properties
  * depending on which Type value is selected.
  */
public class FormattedTextCoordinator extends WebAppBaseCoordinator{

    /**
     * visibility of the date and number format inputs
     */
    boolean visNumberOutputFormat = false;
    boolean visDateOutputFormat = false;
    boolean visDateInputFormat = false;

    public String initializeInputs(boolean isNewBuilderCall){
        DynamicBuilderInputDefinition typeDef = context.findInputDefinition("Type");
        
        // On a new call the flags are applied as they stand, so all three inputs stay hidden
        // unless a Type change set the flags earlier.
        if(isNewBuilderCall){
            setBuilderInputVisible("DateOutputFormat",visDateOutputFormat);
            setBuilderInputVisible("DateInputFormat",visDateInputFormat);
            setBuilderInputVisible("NumberOutputFormat",visNumberOutputFormat);
        }
        else{
            // for an existing builder call, show the inputs for the stored type
            if(typeDef.getString().equals("Date")){
                setBuilderInputVisible("DateOutputFormat",true);
                setBuilderInputVisible("DateInputFormat",true);
                setBuilderInputVisible("NumberOutputFormat",false);
            }
            else if(typeDef.getString().equals("Number")){
                setBuilderInputVisible("DateOutputFormat",false);
                setBuilderInputVisible("DateInputFormat",false);
                setBuilderInputVisible("NumberOutputFormat",true);
            }
        }
        return null;
    }
    
    /**
     * Sets up the GUI according to the type chosen
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed){
        String changedValue = changed.getString();
        // Trimming lets a value such as " Date " match below.
        if(changedValue != null)
            changedValue = changedValue.trim();
        String changedName = changed.getName();
        if(changedName.equals("Type")){
            // Calling equals on the literal keeps a null value from throwing; null simply matches
            // neither branch.
            if ("Date".equals(changedValue)) {
                visDateOutputFormat = true;
                visDateInputFormat = true;
                visNumberOutputFormat = false;

                // Clearing the number format keeps a stale value from remaining stored once Date
                // is chosen.
                setBuilderInputText("NumberOutputFormat",null);
            } else if ("Number".equals(changedValue)) {
                visDateOutputFormat = false;
                visDateInputFormat = false;
                visNumberOutputFormat = true;

                setBuilderInputText("DateInputFormat",null);
                setBuilderInputText("DateOutputFormat",null);
            }

            // For a Type that is neither Date nor Number, the flags keep their previous values and
            // are applied again here.
            setBuilderInputVisible("DateOutputFormat",visDateOutputFormat);
            setBuilderInputVisible("DateInputFormat",visDateInputFormat);
            setBuilderInputVisible("NumberOutputFormat",visNumberOutputFormat);
            // true is returned only for a change to Type; every other input yields false.
            return true;
        }

        return false;
    }

    /**
     * Setting a null value clears the input's text; an input that cannot be found is ignored.
     */
    private void setBuilderInputText(String name, String value){
        DynamicBuilderInputDefinition def = 
            context.findInputDefinition(name);
        if(def != null)
            def.setString(value);
    }
    
    private void setBuilderInputVisible(String name, boolean visible){
        DynamicBuilderInputDefinition def = 
            context.findInputDefinition(name);
        if(def != null)
            def.setVisible(visible);
    }

}

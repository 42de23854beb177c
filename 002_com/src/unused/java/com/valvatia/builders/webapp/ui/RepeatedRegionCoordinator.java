/*
 * Fills the pick lists of the LoopVariable and CountVariable inputs of a repeated region builder
 * editor with the variable names known to the current WebApp, each list including a blank entry.
 * The dump methods print input values to standard output.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A coordinator to support the behaviors of the RepeatedRegionBuilder UI.
 */
public class RepeatedRegionCoordinator
    extends WebAppBaseCoordinator {
    
    public String initializeInputs( boolean newCall ) {
        
        WebApp webApp = getWebApp();
        WebAppUIHelper helper = new WebAppUIHelper(webApp);
        
        String[] loopVariables = {"LoopVariable", "CountVariable"};
        
        // Runs the same way for new and reopened calls; newCall is not read.
        for (int i = 0; i < loopVariables.length; i++) {
            DynamicBuilderInputDefinition def 
                = context.findInputDefinition(loopVariables[i]);

            List variables = helper.getVariables(); 
            List pickList;
            // If a blank is already present, the list is used unchanged with the blank in its
            // original position. Otherwise a new list is built, so ["a","b"] becomes ["","a","b"].
            if (variables.contains("")) {
                pickList = variables;
            }
            else {
                pickList = new ArrayList();
                pickList.add("");
                pickList.addAll(variables);
            }
            
            def.setArgument("ListDataObject", pickList);
        }
        return null;
    }
    
    public void terminate() { }
        
    
    public void dumpInput ( String debugMessage, DynamicBuilderInputDefinition def ) {
        
        Object value = "null";
        // Type codes 2, 0, 1 and 3 select the boolean, string, XML and object getter; other types
        // print "null".
        if ( def.getType() == 2 ) 
            value = new Boolean(def.getBoolean());
        else if ( def.getType() == 0 ) 
            value = def.getString();
        else if ( def.getType() == 1 )
            value = def.getXml();
        else if ( def.getType() == 3 )
            value = def.getObject();
        
        System.out.println(new StringBuffer(String.valueOf(debugMessage))
                                .append(" name: ")
                                .append(def.getName())
                                .append(" value: ")
                                .append(value).toString());
    }
    
    public void dumpInputs( String debugMessage ) {
        System.out.println(debugMessage);
        // Walks the inherited builderInputDefs collection.
        for ( Iterator i = builderInputDefs.iterator() ; i.hasNext() ; ) {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();
            dumpInput("  ",def);
        }
    }
}

/*
 * Fills the list data of the input named AdminPage with the page names from AdminMetadata when
 * inputs are set up, and offers debug helpers that print each builder input's name and typed value
 * to standard output.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.admin.webapp.AdminMetadata;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.Iterator;

public class FactoryAdminCoordinator extends WebAppBaseCoordinator{

    public String initializeInputs(boolean isNewBuilderCall){
        
        DynamicBuilderInputDefinition adminPageDef = context.findInputDefinition("AdminPage");
        // When no input named AdminPage exists, initialization leaves every input unchanged.
        if(adminPageDef != null){
            adminPageDef.setArgument("listData",AdminMetadata.getPageNames());
        }

        return null;
    }

    public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def){
        // The string "null" is what gets printed when the input's type is none of the four handled
        // types.
        Object value = "null";
        if(def.getType() == BuilderInputDefinition.TY_BOOLEAN)
            value=new Boolean(def.getBoolean());
        else if(def.getType()==BuilderInputDefinition.TY_STRING)
            value = def.getString();
        else if(def.getType() == BuilderInputDefinition.TY_XML)
            value = def.getXml();
        else if(def.getType() == BuilderInputDefinition.TY_OBJECT)
            value = def.getObject();
        
        System.out.println(debugMessage+" name: "+def.getName()+" value: "+value);
    }
    
    public void dumpInputs(String debugMessage){
        
        System.out.println(debugMessage);
        // Each entry of the inherited builderInputDefs is cast, so an entry of another type throws
        // ClassCastException.
        for(Iterator inputIterator = builderInputDefs.iterator();inputIterator.hasNext();){
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)inputIterator.next();
            // The two-space prefix indents each input under the heading line.
            dumpInput("  ",def);
        }
    }
       
}

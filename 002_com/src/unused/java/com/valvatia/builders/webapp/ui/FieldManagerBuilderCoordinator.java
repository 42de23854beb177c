/*
 * Builds the list shown by the PageName input. A page is listed when some variable has a property
 * keyed by that page's name whose value contains "_FieldMapperHelper" past its first character,
 * and whose FormType property is "InputForm". An empty list is set when no page qualifies.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Populates the Page Name listbox with the pages that have an input form
 * field mapper variable attached.
 */
public class FieldManagerBuilderCoordinator extends WebAppBaseCoordinator{

    public String initializeInputs(boolean isNewBuilderCall){
    
        DynamicBuilderInputDefinition pageSelectionDef = context.findInputDefinition("PageName");
        ArrayList list = new ArrayList();
        
        WebApp webApp = getWebApp();
        
        // A null page iterator skips the loop, leaving the list empty.
        Iterator pages = webApp.getPages();
        
        // outer loop == for every page
        while(pages != null && pages.hasNext()){
            // A fresh variable iterator is taken for every page, because the inner loop uses up
            // the previous one.
            Iterator variables = webApp.getVariables();
            Page pg = (Page)pages.next();
            // inner loop == for every variable
            while(variables.hasNext()){
                Variable v = (Variable)variables.next();
                String ljoPropertyName = (String)v.getProperty(pg.getName());
                if(ljoPropertyName != null){
                    // discard non-field-mapper variables
                    if(ljoPropertyName.indexOf("_FieldMapperHelper") > 0){
                        String formType = (String)v.getProperty("FormType");
                        if(formType.equals("InputForm")){
                            list.add(pg.getName());
                            // Stops at the first matching variable, so each page name is added at
                            // most once.
                            break;
                        }
                    }
                }
            }
        }
        
        pageSelectionDef.setArgument("ListDataObject",list);
        
        return null;
    }
    
}

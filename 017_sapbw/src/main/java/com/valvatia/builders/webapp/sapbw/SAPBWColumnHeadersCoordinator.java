/*
 * Fills the editor's two drop-down lists for the column headers builder. Table page names come
 * from the TableMetadata variable, and SAPBW builder names from the SAPBWMetadata property, which
 * SAPBWDataBuilder adds to for each SAPBW builder. Each list starts with an empty choice, and
 * blank or missing names are skipped. initializeInputs ignores loadDefaults and returns null.
 */
package com.valvatia.builders.webapp.sapbw;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;

import java.util.ArrayList;

public class SAPBWColumnHeadersCoordinator extends WebAppBaseCoordinator {
    
    public String initializeInputs(boolean loadDefaults) {
        setDynamicTablePagePicker();
        setSAPBWPicker();
        return null;
    }

    private void setDynamicTablePagePicker (){

        // get the TableMetadata variable
        IXml tableMetadata = null;

        // When the variable does not exist, the page list holds only the empty entry.
        Variable metaDataVar = getWebApp().getVariable ("TableMetadata");

        if (metaDataVar != null)
            tableMetadata = ((IXml)(metaDataVar.getValue()));

        // iterate thru all the table page names appending to ArrayList
        DynamicBuilderInputDefinition idf = context.findInputDefinition("dynamicTablePagename");   
        ArrayList tmpValues = new ArrayList();
        // The leading empty string gives the picker a no-selection choice.
        tmpValues.add("");

        if (tableMetadata != null)
        for (IXml child = tableMetadata.getFirstChildElement(); child != null; child = child.getNextSiblingElement())
                   {
               // Each child element of the metadata is expected to carry its page name in a
               // TablePageName element.
               String pageName = child.getText("TablePageName");
               if (pageName != null && pageName.length() != 0)
                   tmpValues.add(pageName);
        }
        idf.setArgument("ListDataObject", tmpValues);

    }
    private void setSAPBWPicker (){

        // get the SAPBWMetadata property
        IXml sapbwMetadata = (IXml ) getWebApp().getProperty("SAPBWMetadata");

        // iterate thru all the sapbw names appending to ArrayList
        DynamicBuilderInputDefinition idf = context.findInputDefinition("sapbw");   
        ArrayList tmpValues = new ArrayList();
        tmpValues.add("");

        if (sapbwMetadata != null)
        for (IXml child = sapbwMetadata.getFirstChildElement(); child != null; child = child.getNextSiblingElement())
                   {
               // Each child element's BuilderName text is taken, and empty or absent names are
               // skipped.
               String builderName = child.getText("BuilderName");
               if (builderName != null && builderName.length() != 0)
                   tmpValues.add (builderName);
        }
        idf.setArgument("ListDataObject", tmpValues);

    }
}

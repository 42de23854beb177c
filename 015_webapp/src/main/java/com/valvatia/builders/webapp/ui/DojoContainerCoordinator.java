/*
 * Extends the form-element coordinator so that, after the inherited initialization, the
 * TargetPhase input offers only the Construction and PostConstruction phases and defaults to
 * PostConstruction when empty.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DojoContainerCoordinator extends DojoFormElementsCoordinator {

    public String initializeInputs(boolean isFirstTime) {
        String ret = super.initializeInputs(isFirstTime);
    
        removeUnsupportedPhases();
                
        return ret;
        
    }

    protected void removeUnsupportedPhases() {
        DynamicBuilderInputDefinition inputDef = context.findInputDefinition("TargetPhase");
        
        if (inputDef == null) return;
        
        // The empty phase is defaulted before the lists are checked, so it is set even when the
        // lists are later rejected.
        if (StringUtil.isEmpty(inputDef.getString())) {
            inputDef.setString("PostConstruction");
        }
        
        // Finds the listLabels and listData arguments regardless of case, splits each on commas,
        // and pairs entries by index. Pairs whose listData value is Construction or
        // PostConstruction survive: data Construction,Render,PostConstruction with labels A,B,C
        // gives [Construction, PostConstruction] and [A, C]. Lists of unequal length stop the
        // method with no change. If neither key exists, both lists are empty and empty lists are
        // stored.
        Map arguments = inputDef.getArguments();
        List dataLabels = Collections.EMPTY_LIST;
        List labels = Collections.EMPTY_LIST;
        
        String dataLabelsKey = "listLabels";
        String labelsKey = "listData";
        Iterator it = arguments.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            if (key.equalsIgnoreCase(dataLabelsKey)) {
                dataLabelsKey = key;
                dataLabels = Arrays.asList(StringUtil.tokenize((String)entry.getValue(), ",", false));
            } else if (key.equalsIgnoreCase(labelsKey)) {
                labelsKey = key;
                labels = Arrays.asList(StringUtil.tokenize((String)entry.getValue(), ",", false));
                
            }
        }
        
        if (dataLabels.size() != labels.size()) {
            //don't recognize this as a dijit phase list, abort.
            return;
        }
        
        List newDataLabels = new ArrayList();
        List newLabels = new ArrayList();
        
        for (int i = 0; i < labels.size(); ++i) {
            String key = (String)labels.get(i);
            String value = (String)dataLabels.get(i);
            
            //only keep values we know about
            if ("Construction".equals(key) || "PostConstruction".equals(key)) {
                newLabels.add(key);
                newDataLabels.add(value);
            }
        }
        
        inputDef.setArgument("listDataObject", newLabels);
        inputDef.setArgument("listLabelsObject", newDataLabels);
        
    }
}

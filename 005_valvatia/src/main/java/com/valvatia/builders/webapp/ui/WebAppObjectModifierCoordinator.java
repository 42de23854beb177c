package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/* Coordinator for modifying webapp objects (Methods, Action Lists, Pages, model
 * connections and Schemas). */
public class WebAppObjectModifierCoordinator extends WebAppBaseCoordinator {
    /**
     * Holds the input definitions looked up by name in initializeInputs; every field stays null
     * until that call.
     */
    InputDefinitions defs = new InputDefinitions(); // easy handles to used BIDs

    // DynamicBuilderCoordinator implementation
    public String initializeInputs(boolean isNewBuilderCall) {
        defs.name = context.findInputDefinition("Name");
        defs.visible = context.findInputDefinition("Visible");
        defs.newName = context.findInputDefinition("NewName");
        defs.properties = context.findInputDefinition("Properties");
        
        // let's fill up the combo with all this webapps objects, now :-)
        List objects = new ArrayList(); 
        WebApp webApp = getWebApp();
        // Collects the names of methods, action lists, pages, linked models and schemas into one
        // list. Nothing is de-duplicated, so a name shared by two kinds is listed twice.
        Iterator i = webApp.getMethods();
        while (i.hasNext()) {
            addObjectToPickerList(objects, (WebAppObject)i.next());
        }
        i = webApp.getActionLists();
        while (i.hasNext()) {
            addObjectToPickerList(objects, (WebAppObject)i.next());
        }
        i = webApp.getPages();
        while (i.hasNext()) {
            addObjectToPickerList(objects, (WebAppObject)i.next());
        }
        i = webApp.getLinkedModels();
        while (i.hasNext()) {
            addObjectToPickerList(objects, (WebAppObject)i.next());
        }
        i = webApp.getSchemas();
        while (i.hasNext()) {
            addObjectToPickerList(objects, (WebAppObject)i.next());
        }

        // Sorts the names into natural String order, so the picker is alphabetical whatever order
        // the kinds were added in.
        Collections.sort(objects);
        defs.name.setArgument("ListDataObject", objects);
        return null;
    }
    
    /**
     * After a rename the UI is regenerated, and the object already carries NewName. That value is
     * swapped back for the Name input's value, so the combo still holds the entry that is
     * selected.
     */
    private void addObjectToPickerList(List coll, WebAppObject obj) {
        String objName = obj.getName();

        // while renaming, we regenerate the UI so that the previous name is updated to the new one
        // thus, we have to "fake" it to avoid having the combo blank when an object gets renamed.
        String newName = defs.newName.getString();
        // The swap happens only when NewName is set and equals this object's name exactly.
        if (newName != null && newName.equals(objName)) {
            objName = defs.name.getString();
        }
        coll.add(objName);
    }
    
    static class InputDefinitions {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition visible;
        DynamicBuilderInputDefinition newName;
        DynamicBuilderInputDefinition properties;
    }
}

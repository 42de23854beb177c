/*
 * Coordinates the editor of a Dojo drop-down button builder whose MenuItems input is a table of
 * menu entries. initializeInputs looks up the inputs, sets visibility from the table, and attaches
 * a listener to the MenuItems widget. updateVisibility shows the server-delivery inputs when any
 * menu item uses server delivery, and the client event prefix when any uses client-side delivery.
 * Row edits in the table reach updateInputsForRow through the listener, which hides a row's cell
 * editors when that row is a separator.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builderutilities.CoordinatorUtils;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.editor.uitools.widgets.events.CellEditCompleteEvent;
import com.valvatia.editor.uitools.widgets.events.CellEditNotificationEvent;
import com.valvatia.editor.uitools.widgets.events.InputEditCompleteEvent;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

public class DojoDropDownButtonCoordinator extends WebAppBaseCoordinator {

    static class InputDefinitions {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition pageLocation;
        DynamicBuilderInputDefinition label;
        DynamicBuilderInputDefinition menuItems;
        
        DynamicBuilderInputDefinition clientSideEventPrefix;
        DynamicBuilderInputDefinition showAdvancedPostActionBehaviors;
        DynamicBuilderInputDefinition postActionBehavior;
        DynamicBuilderInputDefinition refreshPageLocation;
        DynamicBuilderInputDefinition defaultRefreshPageLocation;
        DynamicBuilderInputDefinition executeEmbeddedScripts;
        DynamicBuilderInputDefinition ajaxLoadEventPrefix;
        
    }
    
    private InputDefinitions defs = new InputDefinitions();
    /**
     * Last row index handed to updateInputsForRow.
     */
    private int currentRow = 0;
    /**
     * Columns of a MenuItems row whose cell editors are hidden for separator rows and shown for
     * every other row type.
     */
    private static final String [] menuItemNames = new String [] {
        "Label",
        "ImageClass",
        "ClientSideDelivery",
        "ServerDelivery",
        "Arguments"
    };
    
    public String initializeInputs(boolean isFirstTime) {
        defs.name = context.findInputDefinition("Name");
        defs.pageLocation = context.findInputDefinition("PageLocation");
        defs.label = context.findInputDefinition("Label");
        defs.menuItems = context.findInputDefinition("MenuItems");

        defs.clientSideEventPrefix = context.findInputDefinition("ClientSideEventPrefix");
        defs.showAdvancedPostActionBehaviors = context.findInputDefinition("ShowAdvancedPostActionBehaviors");
        defs.postActionBehavior = context.findInputDefinition("PostActionBehavior");
        defs.refreshPageLocation = context.findInputDefinition("RefreshPageLocation");
        defs.defaultRefreshPageLocation = context.findInputDefinition("DefaultRefreshPageLocation");
        defs.executeEmbeddedScripts = context.findInputDefinition("ExecuteEmbeddedScripts");
        defs.ajaxLoadEventPrefix = context.findInputDefinition("AjaxLoadEventPrefix");
        
        updateVisibility();
        // The listener is attached after the first visibility pass, as the
        // builderWidgetEventListener argument of MenuItems, so table cell events call
        // updateInputsForRow.
        defs.menuItems.setArgument("builderWidgetEventListener", new DTSWidgetEventListener());
        
        return null;
    }
    
    /**
     * Only edits to MenuItems or ShowAdvancedPostActionBehaviors recompute visibility.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition input) {
        if (input == defs.menuItems || input == defs.showAdvancedPostActionBehaviors) {
            updateVisibility();
            return true;            
        }
        return false;
    }
    
    /**
     * Server delivery on any menu item shows the post-action, refresh, advanced toggle,
     * embedded-script and Ajax load inputs. The default refresh location also needs the advanced
     * checkbox; that input is looked up again by name, and when it cannot be found advanced stays
     * false.
     */
    private void updateVisibility() {
        boolean advanced = false;
        boolean visible = isItemTrue("ServerDelivery");
        
        DynamicBuilderInputDefinition tmp = context.findInputDefinition("ShowAdvancedPostActionBehaviors");
        if (tmp != null) {
            advanced = tmp.getBoolean() && visible;
        }
        
        //update server items
        defs.postActionBehavior.setVisible(visible);
        defs.refreshPageLocation.setVisible(visible);
        defs.showAdvancedPostActionBehaviors.setVisible(visible);
        defs.defaultRefreshPageLocation.setVisible(advanced);
        defs.executeEmbeddedScripts.setVisible(visible);
        defs.ajaxLoadEventPrefix.setVisible(visible);
        
        visible = isItemTrue("ClientSideDelivery");
        
        defs.clientSideEventPrefix.setVisible(visible);
    }
    
    /**
     * Walks the child elements of the MenuItems XML and returns true at the first one whose Type
     * is MenuItem and whose given field holds exactly the text true. Other types, a value such as
     * True, and a missing table all give false.
     */
    private boolean isItemTrue(String field) {
        boolean visible = false;
        
        IXml ixml = defs.menuItems.getXml();
        if (ixml != null) {
            IXml imenuItemOptions = ixml.getFirstChildElement();
            while (imenuItemOptions != null) {
                if (StringUtil.equals(imenuItemOptions.getText("Type"), "MenuItem") && "true".equals(imenuItemOptions.getText(field))) {
                    visible = true;
                    break;
                }
                
                imenuItemOptions = imenuItemOptions.getNextSiblingElement();
            }
        }
        
        return visible;
        
    }
    
    /**
     * Stores the row, then looks up MenuItemInputs at that index in the MenuItems XML. It sets the
     * visible argument of each menuItemNames cell editor to false for a Separator row and to true
     * for any other type. Editors are reset only when setChildArgumentValue reports a change for
     * at least one column.
     */
    protected void updateInputsForRow(int row, String fieldName, String value) {
        
        try {
            currentRow = row; //save current row for later
            IXml mainXml = defs.menuItems.getXml();
            if (mainXml == null) return; //if nothing there, nothing to do
            
            IXml iRow = mainXml.findElement("MenuItemInputs[" + currentRow + "]");
            
            
            if (iRow != null) {
                
                String itemType = iRow.getText("Type");
                boolean visible = !"Separator".equals(itemType);
                
                boolean valueChanged = false;
                for (int i = 0; i < menuItemNames.length; ++i) {
                    String currentField = menuItemNames[i];
                    if (CoordinatorUtils.setChildArgumentValue(CoordinatorUtils.getCellEditorXml(defs.menuItems, currentField), "visible", visible)) {
                        valueChanged = true;
                    }
                }
                
                //if we've made changes
                if (valueChanged) {
                    CoordinatorUtils.resetXmlInputEditors(defs.menuItems);
                }
            }
            
            
        } catch (Throwable t) {
            // Any failure is printed and swallowed, so an error in a row update does not propagate
            // out of the widget event listener.
            t.printStackTrace();
        }
    }
    
    /**
     * Routes cell-edit notification, input-edit-complete and cell-edit-complete events to
     * updateInputsForRow with their row number; any other event type is ignored.
     */
    private class DTSWidgetEventListener implements BuilderWidgetEventListener {
        public void notify(Object ev) {
            if (ev instanceof CellEditNotificationEvent){
                int row = ((CellEditNotificationEvent)ev).getRow();
                updateInputsForRow(row, null, null);
            } else if (ev instanceof InputEditCompleteEvent){
                InputEditCompleteEvent iece = (InputEditCompleteEvent)ev;
                String value = iece.getInputValue();
                int row = iece.getRow();
                String field = iece.getInputName();
                updateInputsForRow(row, field, value);
            } else if (ev instanceof CellEditCompleteEvent){
                int row = ((CellEditCompleteEvent)ev).getRow();
                updateInputsForRow(row, null, null);
            }
        }
    }
    
    /**
     * Does nothing when the editor terminates.
     */
    public void terminate() {
    }
}

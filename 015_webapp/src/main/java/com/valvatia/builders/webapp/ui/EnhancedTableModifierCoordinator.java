/*
 * Shows or hides a builder's inputs according to the current values of other inputs.
 * initializeInputs looks up eight input definitions by name into a shared holder, applies both
 * visibility rules, then defers to the parent. processInputChange reapplies only the rule that the
 * changed input affects and reports the change as handled; it passes any other input to the
 * parent. initializeInputs must run first, because the visibility methods dereference the holder's
 * fields.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;

public class EnhancedTableModifierCoordinator extends DojoFormElementsCoordinator {

    private InputDefinitions defs = new InputDefinitions();

    /**
     * The lookups must come before showHide and showHideEvent, which read these fields.
     */
    public String initializeInputs(boolean firstTime) {
        defs.pageLocationType = context.findInputDefinition("PageLocationType");
        defs.pageLocation = context.findInputDefinition("PageLocation");
        defs.container = context.findInputDefinition("Container");
        defs.enableInlineEdit = context.findInputDefinition("EnableInlineEdit");
        defs.fireRowClick = context.findInputDefinition("FireRowClick");
        defs.fireRowDoubleClick = context.findInputDefinition("FireRowDoubleClick");
        defs.doubleClickTime = context.findInputDefinition("DoubleClickTime");
        defs.clientSideEventPrefix = context.findInputDefinition("ClientSideEventPrefix");

        showHide();
        showHideEvent();

        return super.initializeInputs(firstTime);
    }

    public boolean processInputChange(DynamicBuilderInputDefinition def) {
        // Compared by identity against the definitions found during initialization.
        if (def == defs.pageLocationType) {
            showHide();
            return true;
        }
        else if (def == defs.fireRowClick || def == defs.fireRowDoubleClick) {
            showHideEvent();
            return true;
        }
        return super.processInputChange(def);
    }

    private void showHide() {
        // Any value other than exactly "PageLocation", including null, selects container mode.
        if (!"PageLocation".equals(defs.pageLocationType.getString())) {
            defs.pageLocation.setVisible(false);
            defs.container.setVisible(true);
            defs.enableInlineEdit.setVisible(true);
            // clear the hidden page location value
            defs.pageLocation.setObject(null);
            defs.pageLocation.removeValue();
        }
        else {
            defs.pageLocation.setVisible(true);
            defs.container.setVisible(false);
            defs.enableInlineEdit.setVisible(false);
        }
    }

    private void showHideEvent() {
        boolean singleClick = defs.fireRowClick.getBoolean();
        boolean doubleClick = defs.fireRowDoubleClick.getBoolean();
        // The time shows only when both events fire, and the prefix when either does: for example,
        // click on and double click off hides the time and shows the prefix.
        defs.doubleClickTime.setVisible(singleClick && doubleClick);
        defs.clientSideEventPrefix.setVisible(singleClick || doubleClick);
    }

    /**
     * All methods share this holder, whose fields stay null until initializeInputs fills them.
     */
    static class InputDefinitions {
        DynamicBuilderInputDefinition pageLocationType;
        DynamicBuilderInputDefinition pageLocation;
        DynamicBuilderInputDefinition container;
        DynamicBuilderInputDefinition enableInlineEdit;
        DynamicBuilderInputDefinition fireRowClick;
        DynamicBuilderInputDefinition fireRowDoubleClick;
        DynamicBuilderInputDefinition doubleClickTime;
        DynamicBuilderInputDefinition clientSideEventPrefix;
    }
}

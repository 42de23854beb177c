package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;

public class PagingButtonsCoordinator extends BasePagingCoordinator {

    /**
     * Overrides the base class to also set the visibility of
     * the inputs used on this screen.
     */
    public String initializeInputs(boolean newBuilderCall) {
        super.initializeInputs(newBuilderCall);
        handleVisibility();
        return null;
    }

    /**
     * When an input changes, update the visibility of the paging inputs.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changedInput) {
        // Any non-null change recomputes visibility, whichever input it was. A null input returns
        // false.
        if (changedInput == null) {
            return false;
        } else {
            handleVisibility();
            return true;
        }
    }

    private void handleVisibility() {
        DynamicBuilderInputDefinition selector = this.context.findInputDefinition("UsePagingLinks");
        // A missing UsePagingLinks counts as off, which shows RangeTextFormat and hides MaxLinks.
        // Missing target inputs are skipped.
        boolean useLinks = (selector != null && selector.getBoolean());
        DynamicBuilderInputDefinition fmt = this.context.findInputDefinition("RangeTextFormat");
        if (fmt != null) {
            fmt.setVisible(!useLinks);
        }
        DynamicBuilderInputDefinition nLinks = this.context.findInputDefinition("MaxLinks");
        if (nLinks != null) {
            nLinks.setVisible(useLinks);
        }
    }
}

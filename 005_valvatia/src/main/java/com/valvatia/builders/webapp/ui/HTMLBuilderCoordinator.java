/*
 * For an existing builder call, sets the ParseMode input to "guess" when it is null or empty; new
 * calls are left as they are, and the method always returns null.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;

public class HTMLBuilderCoordinator extends WebAppBaseCoordinator {

    public HTMLBuilderCoordinator() {
        super();
    }

    public String initializeInputs(boolean isNewBuilderCall) {

        if (!isNewBuilderCall) {
            String val = context.findInputDefinition("ParseMode").getString();
            if (val == null || "".equals(val)) {
                context.findInputDefinition("ParseMode").setString("guess");
            }
        }

        return null;
    }

}

/*
 * Links the "Mode" and "ClassName" inputs. Each of three named modes maps to a fixed state manager
 * class. Choosing a mode writes that class name, and any other mode clears it so a custom class
 * can be typed in. setVisibility works the other way round: it derives Mode from ClassName and
 * shows ClassName only for Custom, so the class name decides the mode shown. New builder calls
 * start in LinkedModels mode.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.Iterator;

public class ModelStateManagerCoordinator extends WebAppBaseCoordinator {

    private static final String DEFAULT_MODE = "LinkedModels";
    private static final String STALE_PAGE_MODE = "StalePage";
    private static final String MODEL_CONTAINER_MODE = "ModelContainers";
    private static final String CUSTOM_MODE = "Custom";

    private static final String DEFAULT_CLASS_NAME = "com.valvatia.webapp.util.WebAppModelStateManager";
    private static final String STALE_PAGE_CLASS_NAME = "com.valvatia.webapp.util.StalePageModelStateManager";
    private static final String MODEL_CONTAINER_CLASS_NAME = "com.valvatia.builders.webapp.methods.ModelContainerStateManager";

    /**
     * Both fields are set in initializeInputs, and the other methods use them without null checks.
     */
    DynamicBuilderInputDefinition modeInput;
    DynamicBuilderInputDefinition classNameInput;

    public String initializeInputs(boolean isNewBuilderCall) {

		modeInput = context.findInputDefinition("Mode");
		classNameInput = context.findInputDefinition("ClassName");

		if (isNewBuilderCall) {
		    modeInput.setString(DEFAULT_MODE);
		    classNameInput.setString(DEFAULT_CLASS_NAME);
		}
		setVisibility();
		return null;
    }

    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (changed == null)
		    return false;
		if ("Mode".equals(changed.getName())) {
		    String mode = changed.getString();
		    if (DEFAULT_MODE.equals(mode)) {
				classNameInput.setString(DEFAULT_CLASS_NAME);
		    }
		    else if (MODEL_CONTAINER_MODE.equals(mode)) {
				classNameInput.setString(MODEL_CONTAINER_CLASS_NAME);
		    }
		    else if (STALE_PAGE_MODE.equals(mode)) {
				classNameInput.setString(STALE_PAGE_CLASS_NAME);
		    }
		    else {
				// Any other mode blanks the class name. setVisibility then finds no match for the
				// empty string, sets Mode to Custom and shows ClassName for typing.
				classNameInput.setString("");
		    }
		    setVisibility();
		    // setVisibility has just rewritten Mode from the class name, so this puts the user's
		    // chosen mode back on the changed input.
		    changed.setString(mode);
		    return true;
		}
		return false;
    }

    protected void setVisibility() {
		String className = classNameInput.getString();
		boolean showClassName = false;
		// For example, STALE_PAGE_CLASS_NAME gives Mode StalePage with ClassName hidden. Any
		// unmatched name, including empty or null, gives Custom with ClassName shown.
		if (DEFAULT_CLASS_NAME.equals(className)) {
		    modeInput.setString(DEFAULT_MODE);
		}
		else if (MODEL_CONTAINER_CLASS_NAME.equals(className)) {
		    modeInput.setString(MODEL_CONTAINER_MODE);
		}
		else if (STALE_PAGE_CLASS_NAME.equals(className)) {
		    modeInput.setString(STALE_PAGE_MODE);
		}
		else {
		    showClassName = true;
		    modeInput.setString(CUSTOM_MODE);
		}
		classNameInput.setVisible(showClassName);
    }

    @Override
    public void terminate() {}

    public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
		Object value = "null";
		// Type codes 0 to 3 are read with the matching getter. Any other code prints the literal
		// text "null".
		if (def.getType() == 2) {
		    value = new Boolean(def.getBoolean());
		}
		else if (def.getType() == 0) {
		    value = def.getString();
		}
		else if (def.getType() == 1) {
		    value = def.getXml();
		}
		else if (def.getType() == 3) {
		    value = def.getObject();
		}

		System.out.println(debugMessage + " name: " + def.getName() + " value: " + value);

    }

    public void dumpInputs(String debugMessage) {
		System.out.println(debugMessage);
		for (Iterator i = this.builderInputDefs.iterator(); i.hasNext();) {
		    DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
		    this.dumpInput("  ", def);
		}
    }

}

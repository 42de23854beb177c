/*
 * Keeps the Mode and ClassName inputs of a model state manager builder consistent. Each preset
 * mode maps to one state manager class name, and any other class name means Custom mode, with the
 * ClassName input shown for editing. initializeInputs must run first because it caches both inputs
 * in fields that the other methods use; a new builder call starts in LinkedModels mode.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.Iterator;

public class ModelStateManagerCoordinator extends WebAppBaseCoordinator
{
	private static final String DEFAULT_MODE = "LinkedModels";
	private static final String STALE_PAGE_MODE = "StalePage";
	private static final String MODEL_CONTAINER_MODE = "ModelContainers";
	private static final String CUSTOM_MODE = "Custom";

	private static final String DEFAULT_CLASS_NAME = "com.valvatia.webapp.util.WebAppModelStateManager";
	private static final String STALE_PAGE_CLASS_NAME = "com.valvatia.webapp.util.StalePageModelStateManager";
	private static final String MODEL_CONTAINER_CLASS_NAME = "com.valvatia.builders.webapp.methods.ModelContainerStateManager";

	/**
	 * Cached by initializeInputs and null until then.
	 */
	DynamicBuilderInputDefinition modeInput;
	DynamicBuilderInputDefinition classNameInput;

  public ModelStateManagerCoordinator() {
		super();
	}

	public String initializeInputs(boolean bNewBuilderCall)
	{
    this.modeInput = context.findInputDefinition("Mode");
		this.classNameInput = context.findInputDefinition("ClassName");
        if (bNewBuilderCall) {
            this.modeInput.setString(DEFAULT_MODE);
            this.classNameInput.setString(DEFAULT_CLASS_NAME);
        }
        setVisibility();
		return null;
	}


	public boolean processInputChange(DynamicBuilderInputDefinition inputDef)
	{
        if (inputDef == null ) {
            return false;
        }
        // Choosing a preset mode writes its class name; Custom or any other value blanks
        // ClassName, so setVisibility then selects Custom mode and shows the field.
        if ("Mode".equals(inputDef.getName())) {
            String mode = inputDef.getString();
            if (DEFAULT_MODE.equals(mode)) {
                this.classNameInput.setString(DEFAULT_CLASS_NAME);
            } else if (MODEL_CONTAINER_MODE.equals(mode)) {
                this.classNameInput.setString(MODEL_CONTAINER_CLASS_NAME);
            } else if (STALE_PAGE_MODE.equals(mode)) {
                this.classNameInput.setString(STALE_PAGE_CLASS_NAME);
            } else {
                this.classNameInput.setString("");
            }
			setVisibility();
            // setVisibility has just rewritten Mode from the class name, so the chosen mode is
            // written back afterwards.
            inputDef.setString(mode);
			return true;
		}
		return false;
	}

	protected void setVisibility()
	{
		// Derives the mode from the class name, the reverse of processInputChange; an existing
		// call whose ClassName is the StalePageModelStateManager class opens in StalePage mode
		// with ClassName hidden.
		String className = classNameInput.getString();
		boolean showClassName = false;
		if (DEFAULT_CLASS_NAME.equals(className)) {
			modeInput.setString(DEFAULT_MODE);
		} else if (MODEL_CONTAINER_CLASS_NAME.equals(className)) {
			modeInput.setString(MODEL_CONTAINER_MODE);
		} else if (STALE_PAGE_CLASS_NAME.equals(className)) {
			modeInput.setString(STALE_PAGE_MODE);
        } else {
            showClassName = true;
			modeInput.setString(CUSTOM_MODE);
		}
        classNameInput.setVisible(showClassName);
	}


	public void terminate()
	{
	}


	public void dumpInput(String preamble, DynamicBuilderInputDefinition def)
	{
		Object obj = "null";
		// Type codes are 2 boolean, 0 string, 1 XML and 3 object; other codes print the text null.
		if (def.getType() == 2)
			obj = new Boolean(def.getBoolean());
		else
		if (def.getType() == 0)
			obj = def.getString();
		else
		if (def.getType() == 1)
			obj = def.getXml();
		else
		if (def.getType() == 3)
			obj = def.getObject();

		System.out.println( preamble + " name: " + def.getName() + " value: " + obj );
	}


	public void dumpInputs(String preamble)
	{
		System.out.println(preamble);

		Iterator iterator =  builderInputDefs.iterator();
		while(iterator.hasNext())
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)iterator.next();
			dumpInput("  ",def);
		}
	}
}

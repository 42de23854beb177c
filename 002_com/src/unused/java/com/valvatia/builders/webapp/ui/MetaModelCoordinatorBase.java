package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.util.WrappedException;

import java.awt.Component;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * This class provides a default coordinator for any metamodel. It simply
 * listens for when the name has changed, then calls applyChange on the
 * builder screen.
 */
public class MetaModelCoordinatorBase extends WebAppBaseCoordinator
{
    /**
     * The name of the builder.
     */
    public static final String BUILDER_NAME = "Name";

    /**
     * The name of the model input.
     */
    public static final String MODEL_NAME = "ModelName";

    /**
     * We only want to update the pickers once, so keep a flag
     * that tells us when we need to do it.
     */
    private boolean updatedPickers = false;


    /**
     * Default constructor.
     */
    public MetaModelCoordinatorBase()
    {
        super();
    }

    /**
     * For an existing builder call the pickers are considered already updated.
     */
    public String initializeInputs(boolean newBuilderCall)
    {
        // For an existing builder call, Name changes then never apply the change or clear the
        // widget panels.
        if (newBuilderCall == false)
        {
            updatedPickers = true;
        }
        return null;
    }


    /**
     * Check for the name changing. If it does, apply the change, clear the
     * widget panels of the builder inputs and set a flag to say that it has
     * already been done.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changedInput)
    {
        // Only the first Name change of a new builder call does the update, and that is the only
        // time this returns true. Later changes, and changes to other inputs, return false.
        if (changedInput.getName().equals(BUILDER_NAME))
        {
            if (updatedPickers == false)
            {
                this.applyChange();
                Iterator i = this.builderInputDefs.iterator();
                while(i.hasNext())
                {
                    // This cast expects every entry of builderInputDefs to be an
                    // XmlBuilderInputDefinition. Any other entry throws ClassCastException partway
                    // through the loop, after applyChange has already run.
                    XmlBuilderInputDefinition inputDef = (XmlBuilderInputDefinition) i.next();
                    inputDef.setWidgetPanel(null);

                }
                // This is set only after the loop finishes. If a cast fails, the next Name change
                // runs the whole update again.
                updatedPickers = true;

                return true;
            }
        }
        return false;
    }

    /**
     * Find the control containing the builder container and call
     * applyChange() on it.
     */
    protected void applyChange()
    {
        DynamicBuilderInputDefinition inputDefinition = this.context.findInputDefinition(BUILDER_NAME);

        // With no Name input there is no editor to start from, so nothing is applied.
        if (inputDefinition == null)
            return;

        // The editor must be a JComponent, or this cast throws.
        JComponent component = (JComponent) inputDefinition.getInputEditor();
        this.applyChange(component);
    }

    /**
     * Climb upwards through the containment hierarchy until we find
     * the builder container.
     */
    protected void applyChange(Component component)
    {
        // Walks up the parent chain from the editor. The match is on the exact class name, so a
        // subclass of BuilderCallEditor is passed over. If no ancestor matches, nothing happens.
        while (component != null)
        {
            String className = component.getClass().getName();

            if (className.equals("com.valvatia.ide.client.builderui.BuilderCallEditor"))
            {
                try
                {
                    // The builder editor is called through reflection by class name.
                    Method applyChangeMethod =  component.getClass().getMethod("applyChange", null);
                    applyChangeMethod.invoke(component, null);
                }
                catch (Exception ex)
                {
                    // A missing method, an access failure or an exception thrown by applyChange
                    // itself is rethrown wrapped in WrappedException.
                    throw new WrappedException(ex);
                }
                return;
            }
            else
            {
                component = component.getParent();
                continue;
            }
        }
    }

    /**
     * Utility method to get the current value of the specified input.
     */
    protected String getBuilderInputText(String inputName)
    {
        // An unknown input name gives the empty string.
        String value = "";
        DynamicBuilderInputDefinition inputDefinition = this.context.findInputDefinition(inputName);
        if (inputDefinition != null)
            value = inputDefinition.getString();

        return value;
    }


    /**
     * Utility method to set the value of the specified input.
     */
    protected void setBuilderInputText(String inputName, String textValue)
    {
        // An unknown input name is ignored.
        DynamicBuilderInputDefinition inputDefinition = this.context.findInputDefinition(inputName);
        if (inputDefinition != null)
            inputDefinition.setString(textValue);
    }

}

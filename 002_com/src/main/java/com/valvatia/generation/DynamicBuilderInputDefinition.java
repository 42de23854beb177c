package com.valvatia.generation;

import com.valvatia.editor.uitools.widgets.Widget;
import com.valvatia.util.IXml;

import java.util.Map;

/**
 * A user-defined input to a builder.
 */
public interface DynamicBuilderInputDefinition extends BuilderInputDefinition,
        ProfiledStringElement, ProfileableEntity {
    /**
     * No persisted value.
     */
    public static final int PT_NONE = 0;

    /**
     * Value persisted as a "value" String.
     */
    public static final int PT_VALUE = 1;

    /**
     * Value persisted as elements.
     */
    public static final int PT_ELEMENTS = 2;

    /**
     * Whether the input is shown on the model editor page.
     */
    public void setVisible(boolean bVisible);

    /**
     * Whether the value comes from a profile.
     */
    public boolean isProfiled();

    /**
     * The name of a class to be used to edit the value.
     */
    public String getEditorClassName();

    /**
     * The Map describing the argument.
     */
    public Map getArguments();

    /**
     * The name of a class to be used to edit the value.
     *
     * @param editorClassName  The class.
     * @param bCreateWrapper   True to create a wrapper
     *                         around <editorClassName>.
     */
    public void setEditorClassName(String editorClassName, boolean bCreateWrapper);

    /**
     * Set arbitrary properties of the argument.
     *
     * @param attributeName  The name of the property.
     * @param attributeValue  The value of the property.
     */
    public void setArgument(String attributeName, Object attributeValue);

    /**
     * The group id for grouping edit functionality
     * together in a group.
     */
    public String getGroupID();

    /**
     * The group id for grouping edit functionality
     * together in a group.
     */
    public void setGroupID(String groupID);

    /**
     * The page id for grouping edit functionality
     * together on a page.
     */
    public String getPageID();

    /**
     * The page id for grouping edit functionality
     * together on a page.
     */
    public void setPageID(String pageID);

    /**
     * The namespace for a customized editor.
     */
    public String getCoordinatorNamespace();

    /**
     * The namespace for a customized editor.
     */
    public void setCoordinatorNamespace(String coordinatorNamespace);

    /**
     * The input whose value tells which builder.
     */
    public String getBaseBuilderCall();

    /**
     * The input whose value tells which builder.
     */
    public void setBaseBuilderCall(String baseBuilderCall);

    /**
     * Flag for associated coordinator.
     */
    public boolean getUseAssociatedCoordinator();

    /**
     * Flag for associated coordinator.
     */
    public void setUseAssociatedCoordinator(boolean useAssociatedCoordinator);

    /**
     * The customized editor.
     *
     * @see #setInputEditor
     */
    public Widget getInputEditor();

    /**
     * Set the customized editor.
     *
     * @param inputEditor  Customized editor.
     *
     * @see #getInputEditor
     */
    public void setInputEditor(Widget inputEditor);

    /**
     * Whether the input currently holds a value; removeValue clears it.
     */
    public boolean hasValue();

    public void removeValue();

    public String getProfileEntry();

    /**
     * getBoolean, getString, getXml and getObject are typed views of the input's value, and each
     * has a matching setter.
     */
    public boolean getBoolean();

    public void setBoolean(boolean value);

    public String getString();

    public void setString(String value);

    public IXml getXml();

    public void setXml(IXml value);

    /**
     * This is the current value, which is separate from the default returned by getInitialValue.
     */
    public Object getObject();

    /**
     * The default (initial) value.
     */
    public Object getInitialValue();

    /**
     * Sets the value as an untyped object. The boolean, String and IXml setters above are the
     * typed alternatives.
     */
    public void setObject(Object value);

    /**
     * Prompting text on the model editor page.
     */
    public void setPrompt(String prompt);

    /**
     * Help text on the editor page.
     */
    public void setHelpText(String helpText);

    /**
     * Whether or not the input is required on the editor page.
     */
    public void setRequired(boolean required);

    /**
     * The ID of the base input.
     */
    public String getBaseInputID();

    /**
     * Grouping for inputs in the model editor page.
     */
    public String getPathFinder();

    /**
     * Grouping for inputs in the model editor page.
     */
    public void setPathFinder(String pathFinder);
}

package com.valvatia.generation;

import java.util.Map;

/**
* A property type, and descriptive information to allow live mode construction and maintenance of a builder input.<br>
* You can get the BuilderInputDefinitions for a BuilderDef by calling BuilderDef.getInputDefinitons().<br>
*  You create a BuilderInputDefinition using the BuilderInputDefinitionFactory.<br>
* @see BuilderInputDefinitionFactory
* @see DynamicBuilderInputDefinition
* @see BuilderDef
*/
public interface BuilderInputDefinition
{
    /**
     * These are the values returned by getType(). Callers compare them for equality, so they must
     * stay distinct.
     */
    public static final int TY_STRING = 0;
    public static final int TY_XML = 1;
    public static final int TY_BOOLEAN = 2;
    public static final int TY_OBJECT = 3; //IProperty, etc.

        /**
         * These are the values returned by getProfileType(). PT_NONE (0) is a possible result
         * besides the two that getProfileType documents.
         */
        public static final int PT_NONE = 0;
        public static final int PT_VALUE = 1;
        public static final int PT_ELEMENTS = 2;

	/**
	 * @return the name of the BuilderInput. Must be unique within the BuilderDef.
	 */
	public String getName();

    /**
	 * @return the prompt displayed on the builder input's UI.
	 */
	public String getPrompt();

	/**
	 * @return any help text associated with the definition
	 */
	public String getHelpText();

    /**
	 * @return the type of the BuilderInput.
	 */
    public int getType();

    /**
	 * @return if the Builder Input must be non empty.
	 */
	public boolean isRequired();

	/**
	 * @return true if this builder input should be shown on the UI, otherwise false.
	 * Also returns false if this property is for something that ONLY the buildercall handler
	 * should see.
	 */
	public boolean isVisible();

    /**
	 * @return if the builder's GenHandler calls getBuilderInputs().
     * Callable builders have their application handlers (if any) called after their builderhandlers go.
     * ALL propagated builder inputs are callable, even if this testing is off.
	 */
	public boolean isCallable();

    /**
	 * @return if this builder input is shown in the UI, but deprecated.
     * Note blank entries DO ALLOW generation.
	 */
	public boolean isDeprecated();

    /**
	 * @return PT_VALUE if this builder input is a simple value (not element list) view,
     * PT_ELEMENTS if this builder input shows a
     * generated parented list of elements.
	 */
    public int getProfileType();

	/**
	 * @return If this BuilderInputDefinition is a DynamicBuilderInputDefinition,
	 * then the DynamicBuilderInputDefinition.getConfigureObject of the DynamicBuilderInputDefinition.
	 *         If this is not a DynamicBuilderInputDefinition, then a new instance of the class specified by
	 * DynamicBuilderInputDefinition.getConfigureObject. configured appropriately.
	 */
	public DynamicBuilderInputDefinition makeDynamicCopy(BuilderInputs conObj);

    /**
	 * @return The other attributes of this argument, suitable for propagation to an IObject-based implementation
     * of DynamicBuilderInputDefinition. This is a Map of metaDataKey/metadataValue key-value pairs.
	 */
    public Map getArguments();

	/**
	 * Builder inputs may be flagged as not available in the property panel - in this case,
	 * the getPropertiesObject will always be null and no property panel will be shown.
	 * It is the responsibility of the builder handler to handle this case and return values
	 * appropriate to the use within the handler. Check the builder input for null to determine
	 * if this mode is engaged within the builder handler.
	 *
	 * Most builder inputs should stay in the property panel, and should return true.
	 * A few builder inputs that use complicated UIs may need to opt out of the property panel.
	 * Any builder input that returns false here, must have BuilderInputDefinition.getEmptyValueReplacement() be non-null.
	 *
	 * @return If this BuilderInputDefinition is allowed the property panel in design mode.
	 */
	public boolean isAvailableInPropertyPanel();

	/**
	 * Value to be used if the getPropertiesObject is null.
	 * This method is only used if isAvailableInPropertyPanel is false.
	 */
	public Object getEmptyValueReplacement();
}

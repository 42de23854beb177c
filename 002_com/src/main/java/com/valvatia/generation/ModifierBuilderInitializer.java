package com.valvatia.generation;

/**
 * This interface initializes the builder inputs for a given modifier.
 * To specify a custom initialization for a modifier builder, the class
 * must implement this interface and its fully qualified class name must
 * be given as builder data under MODIFIER_INITIALIZER_CLASS.
 */
public interface ModifierBuilderInitializer
{    
    /**
     * Name of the builder data specifying the class to instantiate.
     */
    public static final String MODIFIER_INITIALIZER_CLASS = "ModifierInitializerClass";
    
    /**
     * ModifierBuilderInitializerFactory calls this with a non-null builder call and subject
     * element.
     */
    public void initializeBuilderInputs(BuilderCall builderCall, GenElement subjectElement);
    
    public boolean exclusivelySelects(BuilderCall builderCall, GenElement subjectElement);
}

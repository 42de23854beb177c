/*
 * Finds and runs the initializer that fills a modifier builder call's inputs for a target element,
 * taking its class name from the builder definition's data and obtaining the instance through
 * ExemplarManager.
 */
package com.valvatia.generation;

import com.valvatia.util.ExemplarManager;

/**
 * Factory class for modifier builder initialization routines.
 */
public class ModifierBuilderInitializerFactory
{
    /**
     * Name of the builder data specifying the class to instantiate.
     */
    public static final String MODIFIER_INITIALIZER_CLASS = "ModifierInitializerClass";

    public static void initializeBuilderInputs(BuilderCall builderCall, GenElement genElement)
    {
        // If either argument is null, the call does nothing.
        if (builderCall == null || genElement == null)
        {
            return;
        }
        
        String initializerClass = builderCall.getBuilderDef().getBuilderDataString(ModifierBuilderInitializer.MODIFIER_INITIALIZER_CLASS);

        // An absent or empty entry falls back to the base initializer class.
        if (initializerClass == null || initializerClass.length() == 0)
        {
            initializerClass = "com.valvatia.generation.implementation.ModifierBuilderInitializerBase";
        }

        ModifierBuilderInitializer buildInit = (ModifierBuilderInitializer) ExemplarManager.getClassInstance(initializerClass);
        // If no instance can be had, the inputs are left untouched.
        if (buildInit != null)
        {
            buildInit.initializeBuilderInputs(builderCall, genElement);
        }        
    }

    private ModifierBuilderInitializerFactory()
    {
    }
}

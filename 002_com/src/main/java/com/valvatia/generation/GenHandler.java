package com.valvatia.generation;

/**
 * Handles the builder calls whose builder definition names it. The GenContext creates one
 * instance per class name, initializes it with the first call, passes it each call and tells it
 * when a generation phase is complete.
 */
public interface GenHandler
{
    public void initialize(GenContext genContext, GenContainer genContainer, BuilderCall builderCall);

    public void doBuilderCall(BuilderCall builderCall);

    public void phaseComplete(String phaseName, boolean isLastPhase);
}

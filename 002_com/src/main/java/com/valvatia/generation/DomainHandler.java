package com.valvatia.generation;

/**
 * The one handler of a generation domain; the GenContext initializes it and tells it when each
 * generation phase is complete.
 */
public interface DomainHandler
{
    public void initialize(GenContext genContext, GenContainer genContainer);

    public void phaseComplete(String phaseName, boolean isLastPhase);
}

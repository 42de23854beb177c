package com.valvatia.builders.webapp.foundation;

/**
 * Observes the completion of a DomainHandler phase.
 */
public interface PhaseCompleteObserver
{
    /**
     * Called with no arguments, so the observer is not told which phase completed.
     */
    public void phaseCompleted();
}

package com.valvatia.workflow;

/**
 * Interface indicating the methods that must be provided by the implementation
 * of a workflow process definition.
 */

public interface ProcessDefinition {

    /**
     * Get the ID of the process definition, which uniquely identifies it.
     */
    String getID(Transaction transaction);

    /**
     * Get the user-friendly name of the process definition.
     */
    String getName(Transaction transaction);

    /**
     * Get the description of the process definition.
     */
    String getDescription(Transaction transaction);

    /**
     * Get the names of the variables needed to run the process.
     */
    String[] getVariableNames(Transaction transaction);

}

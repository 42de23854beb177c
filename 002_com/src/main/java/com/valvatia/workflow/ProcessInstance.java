package com.valvatia.workflow;

import java.util.Map;

/**
 * Interface indicating the methods that must be provided by the implementation
 * of a workflow process instance.
 */

public interface ProcessInstance {

    /**
     * Get the ID of this process instance, which uniquely identifies it.
     */
    String getID(Transaction transaction);

    /**
     * Start running the process.
     *
     * @param initialValues  Map of names/values of process variables to set
     *          before executing the process.  The names must match the names
     *          obtained from the process's getVariableNames() method.
     */
    void start(Transaction transaction, Map initialValues);

    /**
     * Get the values of process variables.
     *
     * @return  The values of the process variables.
     */
    Map getVariables(Transaction transaction);

    /**
     * Set the values of process variables.
     *
     * @param newValues Map of values of process variables, indexed by name.
     */
    void setVariables(Transaction transaction, Map newValues);

    /**
     * Return true if the process has executed all the way to the end.
     */
    public boolean isFinished(Transaction transaction);
}

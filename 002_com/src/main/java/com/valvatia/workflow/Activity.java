package com.valvatia.workflow;

import java.util.Map;

/**
 * Interface indicating the methods that must be provided by the implementation
 * of a process instance activity.
 */

public interface Activity {

    /**
     * Get the ID of the activity, which uniquely identifies it within a scope of the process instance.
     */
    String getID(Transaction transaction);

    /**
     * Get the name of the activity within the process definition.
     */
    String getName(Transaction transaction);

    /**
     * Get the description of the activity.
     */
    String getDescription(Transaction transaction);

    /**
     * Get the user ID to which this activity is assigned, or null if it is not assigned to anyone.
     */
    String getUserID(Transaction transaction);

    /**
     * Assign the activity to the specified user.
     */
    void setUserID(Transaction transaction, String userID);
    /**
     * Complete this activity.
     */
    void complete(Transaction transaction);

    /**
     * Get the results of this activity, if any.
     */
    Map getResults(Transaction transaction);

    /**
     * Get the instance to which this activity belongs.
     */
    ProcessInstance getProcessInstance(Transaction transaction);
}

/*
 * Holds the mutable state of one process instance: its variables, definition, user, current
 * activity index and completion flag. The setters for variables, index, user and completion raise
 * the isDirty flag. That flag is transient, so serialization does not keep it.
 */
package com.valvatia.workflow.stub;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stub implementation class that actually holds the process instance data
 * during development.  The StubProcessInstance class uses this class to
 * store information about the process.
 */

public class StubProcessInstanceData implements Serializable
{
    private Map variables;
    private StubProcessDefinition processDefinition;
    private String userID;
    /**
     * Position in the definition's activity list; it may equal the list size once the last step
     * has been passed.
     */
    private int iActivity;
    private boolean isComplete;

    // Set whenever the instance state is modified.
    private transient boolean isDirty;

    public int getActivityIndex() { return iActivity; }
    public void setActivityIndex(int activity) { this.iActivity = activity; isDirty = true; }

    public boolean isComplete() { return isComplete; }
    public void setComplete(boolean complete) { isComplete = complete; isDirty = true; }

    public StubProcessDefinition getProcessDefinition() { return processDefinition; }
    public void setProcessDefinition(StubProcessDefinition processDefinition) { this.processDefinition = processDefinition; }

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; isDirty = true; }

    public Map getVariables()
    {
        // Returns a copy, so callers cannot change the stored variables through the returned map;
        // with no variables set it is empty, not null.
        Map returnVariables = new Hashtable();
        if (variables != null)
            returnVariables.putAll(variables);
        return returnVariables;
    }

    /**
     * Merges the given entries over the existing ones, and a null argument clears everything. Both
     * maps are Hashtables, so a null key or value in the input throws NullPointerException.
     */
    public void setVariables(Map variables)
    {
        if ( this.variables == null )
        {
          this.variables = new Hashtable();
        }
        if (variables != null)
        {
            this.variables.putAll(variables);
        }
        else
        {
            this.variables.clear();
        }
        isDirty = true;
    }
}

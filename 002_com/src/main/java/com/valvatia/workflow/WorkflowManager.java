/*
 * Declares what a workflow back end offers. It finds process definitions, creates, finds and
 * removes process instances, and lists the activities assigned to a user. It also creates, commits
 * and rolls back the Transaction that most calls take. findProcessDefinition and createTransaction
 * are the only calls that take no transaction.
 */
package com.valvatia.workflow;

import java.util.Collection;

/**
 * Interface indicating the methods that must be provided by the implementation
 * of a workflow.
 */

public interface WorkflowManager {

    public ProcessDefinition findProcessDefinition(String packageID, String processID);

    public ProcessInstance createProcessInstance(Transaction transaction, ProcessDefinition processDefinition, String instanceID);

    public ProcessInstance findProcessInstance(Transaction transaction, String processInstanceID);

    public Collection getAssignedActivities(Transaction transaction, String userID);

    public Transaction createTransaction();

    public void commitTransaction(Transaction transaction);

    public void rollbackTransaction(Transaction transaction);

    public void removeProcessInstance(Transaction transaction, ProcessInstance processInstance);
}

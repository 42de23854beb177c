package com.valvatia.webapp;

/**
 * Interface that all logical operation descriptors must implement
 */
public interface LogicalOperationDescriptor {
    // CHECKSTYLE_OFF: JavadocVariable
    
    // the logical operations
    // When adding an operation to this list, please also add the operation name
    // to the LOGICAL_OPERATIONS array
    String LOGICAL_OPERATION_CREATE = "Create"; //$NON-NLS-1$
    /**
     * Each name here must also be added to LOGICAL_OPERATIONS below. Code that walks that array
     * sees only the names listed there, in that order.
     */
    String LOGICAL_OPERATION_RETRIEVELIST = "RetrieveList"; //$NON-NLS-1$
    String LOGICAL_OPERATION_SEARCH = "Search"; //$NON-NLS-1$
    String LOGICAL_OPERATION_UPDATE = "Update"; //$NON-NLS-1$
    String LOGICAL_OPERATION_DELETE = "Delete"; //$NON-NLS-1$
    /**
     * RetrieveOne is last in LOGICAL_OPERATIONS. A new operation appended here should also be
     * appended there, to keep the array in declaration order.
     */
    String LOGICAL_OPERATION_RETRIEVEONE = "RetrieveOne"; //$NON-NLS-1$

    // an array of all logical operations
    // please see above to see why we maintain this
    String[] LOGICAL_OPERATIONS = new String[] { LOGICAL_OPERATION_CREATE,
            LOGICAL_OPERATION_RETRIEVELIST, LOGICAL_OPERATION_SEARCH,
            LOGICAL_OPERATION_UPDATE, LOGICAL_OPERATION_DELETE,
            LOGICAL_OPERATION_RETRIEVEONE };

    // CHECKSTYLE_ON: JavadocVariable
    
    /**
     * Return the name of the logical operation that this is an implementation of
     */
    String getLogicalName();

    /**
     * Name of the operation (e.g. method) that implements this logical operation
     */
    String getOperationName();

    /**
     * Set the name of the operation (e.g. method) that implements this logical operation
     */
    void setOperationName(String name);

    /**
     * Return the name of the key field (attribute) that this operation requires in the input record
     */
    String getKeyFieldRequired();

    /**
     * Set the name of the key field (attribute) that this operation requires in the input record
     */
    void setKeyFieldRequired(String name);

    /**
     * Return the name of the key field (attribute) that this operation produces in the output record
     */
    String getKeyFieldProduced();

    /**
     * Set the name of the key field (attribute) that this operation produces as output
     */
    void setKeyFieldProduced(String name);
    
}

/*
 * Mutable holder for four strings: a logical name, an operation name, and the key fields required
 * and produced. The constructor fills all four and the setters replace them one at a time. Nothing
 * in this class checks, derives or links the values; callers read back exactly what was stored.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.LogicalOperationDescriptor;

public class LogicalOperationDescriptorImpl implements LogicalOperationDescriptor
{
	protected String logicalName;
	protected String operationName;
    /**
     * The two key-field strings are kept independently; no rule here ties one to the other or to
     * the operation name.
     */
    protected String keyFieldRequired;
    protected String keyFieldProduced;

	/**
	 * Constructor for LogicalOperationDescriptorImpl.
	 */
	public LogicalOperationDescriptorImpl(String logicalName, String operationName, String keyFieldRequired, String keyFieldProduced)
	{
		super();
		// Arguments are stored as given, with no null check or trimming, so any of the four
		// getters can return null.
		this.logicalName = logicalName;
		this.operationName = operationName;
        this.keyFieldRequired = keyFieldRequired;
        this.keyFieldProduced = keyFieldProduced;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LogicalOperationDescriptor#getLogicalName()
	 */
	public String getLogicalName()
	{
		return logicalName;
	}

	/**
	 *	Set the logical name
	 */
	public void setLogicalName( String logicalName)
	{
		this.logicalName = logicalName;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LogicalOperationDescriptor#getOperationName()
	 */
	public String getOperationName()
	{
		return operationName;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LogicalOperationDescriptor#setOperationName(String)
	 */
	public void setOperationName(String operationName)
	{
		// Setters only overwrite the field; no other state changes and nothing is notified.
		this.operationName = operationName;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LogicalOperationDescriptor#getKeyFieldRequired()
	 */
	public String getKeyFieldRequired()
	{
		return keyFieldRequired;
	}
	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LogicalOperationDescriptor#setKeyFieldRequired(String)
	 */
	public void setKeyFieldRequired(String keyFieldRequired)
	{
		this.keyFieldRequired = keyFieldRequired;
	}

	/**
	 *	getKeyFieldProduced
	 */
	public String getKeyFieldProduced()
	{
		return keyFieldProduced;
	}

    /**
     *	Set key field produced
     */
	public void setKeyFieldProduced(String keyFieldProduced)
	{
		this.keyFieldProduced = keyFieldProduced;
	}

}

/*
 * Plain data holder for a lookup table definition. It stores an operation name, the value and
 * label element names, a blank-entry flag and a set of field names. The constructor takes all
 * five, and each has a getter and setter with no validation or derived state.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.LookupTableDefinition;

import java.util.Set;

/**
 * Default implementation of LookupTableDefinition.
 */
public class LookupTableDefinitionImpl implements LookupTableDefinition
{
    protected String operationName;
    protected String valueElementName;
    protected String labelElementName;
    /**
     * Only stored and returned here; whatever a blank entry means is decided by the code that
     * reads this flag.
     */
    protected boolean addBlank;
    protected Set<String> fields;

	/**
	 * Constructor for LookupTableDefinitionImpl.
	 */
	public LookupTableDefinitionImpl( String operationName, String valueElementName, String labelElementName, boolean addBlank, Set<String> fields)
	{
		super();
		this.operationName = operationName;
        this.valueElementName = valueElementName;
        this.labelElementName = labelElementName;
        this.addBlank = addBlank;
        // The set is kept by reference, not copied, so later changes made through the caller's set
        // are visible through getFields.
        this.fields = fields;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LookupTableDefinition#getOperationName()
	 */
	public String getOperationName()
	{
		return operationName;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LookupTableDefinition#setOperationName(String)
	 */
	public void setOperationName(String operationName)
	{
		this.operationName = operationName;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LookupTableDefinition#getValueElementName()
	 */
	public String getValueElementName()
	{
		return valueElementName;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.LookupTableDefinition#setValueElementName(String)
	 */
	public void setValueElementName(String valueElementName)
	{
		this.valueElementName = valueElementName;
	}

    public String getLabelElementName()
    {
		return labelElementName;
    }

    public void setLabelElementName(String labelElementName)
    {
        this.labelElementName = labelElementName;
    }

    public boolean getAddBlank()
    {
		return addBlank;
    }

    public void setAddBlank(boolean addBlank)
    {
        this.addBlank = addBlank;
    }

    /**
     * Returns the stored set itself, so a caller that modifies it changes this definition's
     * fields.
     */
    public Set<String> getFields()
    {
		return fields;
    }

	public void setFields(Set<String> fields)
	{
		this.fields = fields;
	}
}

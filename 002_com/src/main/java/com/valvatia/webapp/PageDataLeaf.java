package com.valvatia.webapp;

/**
 * A page data element for one field.
 */
public interface PageDataLeaf extends PageDataElement
{
    /** Sets the control shown for the field, by its builder definition id. */
    public void setControlType(String builderDefID);
}

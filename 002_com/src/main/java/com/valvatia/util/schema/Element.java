package com.valvatia.util.schema;

import java.util.List;
import java.util.Set;

/**
 * It is a violation of the contract for this to include non-Element
 * children (eg, text nodes)
 */
public interface Element
{
    /**
     * Read view of a schema element. Child lists hold only elements.
     */
    public abstract String getElementName();
    public abstract void setElementName(String name);
    public abstract Type type();
    public abstract Schema getSchema();
    public abstract List getChildElements();
    public abstract List getChildElementNames();
    public abstract Set getAttributes();
    public abstract Set getAttributeNames();
}

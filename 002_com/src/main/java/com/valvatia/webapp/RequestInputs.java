package com.valvatia.webapp;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * The named input values of a request (request parameters and added inputs).
 */
public interface RequestInputs
{
    /** The first value of the named input, or null. */
    public String getInputValue(String name);

    public Enumeration getInputNameEnumeration();

    public Iterator getInputNames();

    public Iterator getInputValues(String name);

    public List getInputValueList(String name);

    public void setNamedInputs(String name, List list);

    public void addNamedInput(String name, String value);
}

/*
 * Holds one name and value for a variable's initialization; both fields start null, the value can
 * be any object, and the setters replace them without checks.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.InitializationProperty;

/**
 * A named initialization value of a variable.
 */
public class InitializationPropertyImpl implements InitializationProperty
{
    private String name;
    private Object value;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
}

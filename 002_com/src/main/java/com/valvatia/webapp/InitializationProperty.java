package com.valvatia.webapp;

/**
 * A named value that a variable keeps for its initialization.
 */
public interface InitializationProperty
{
    public String getName();

    public Object getValue();
}

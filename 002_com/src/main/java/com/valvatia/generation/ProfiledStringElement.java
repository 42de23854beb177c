package com.valvatia.generation;

/**
 * A profiled element whose value is a string.
 */
public interface ProfiledStringElement extends ProfiledElement
{
    public String getString();

    public void setString(String text);
}

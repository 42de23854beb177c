package com.valvatia.generation;

/**
 * A page of builder inputs in the builder's editor.
 */
public interface PageDefinition
{
    public String getID();

    public String getName();

    public String getDescription();

    public String getImage();
}

package com.valvatia.generation;

/**
 * An entry of a builder definition's "can create" or "can modify" list: the builder can create or
 * modify gen elements of the given type.
 */
public class BuilderReference
{
    private BuilderDef builderDef;
    private String genElementType;
    private String category;
    private String description;
    private String activatorClassName;

    public BuilderReference(BuilderDef builderDef, String genElementType, String category,
                            String description, String activatorClassName)
    {
        this.builderDef = builderDef;
        this.genElementType = genElementType;
        this.category = category;
        this.description = description;
        this.activatorClassName = activatorClassName;
    }

    /** The builder definition that lists this entry. */
    public BuilderDef getBuilderDef()
    {
        return builderDef;
    }

    /** The type of gen element the builder can create or modify. */
    public String getGenElementType()
    {
        return genElementType;
    }

    public String getCategory()
    {
        return category;
    }

    public String getDescription()
    {
        return description;
    }

    /** The class that starts the builder for this entry, or null. */
    public String getActivatorClassName()
    {
        return activatorClassName;
    }
}

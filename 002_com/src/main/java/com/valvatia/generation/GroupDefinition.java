package com.valvatia.generation;

/**
 * A group of builder inputs, shown together in the builder's editor.
 */
public interface GroupDefinition
{
    public String getID();

    public String getName();

    public String getDescription();

    public boolean isCollapsible();

    public String getBorderStyle();

    public boolean collapsed();

    public void setCollapsed(boolean isCollapsed);

    public boolean showBorder();
}

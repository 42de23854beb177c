package com.valvatia.generation;

/**
 * An element whose value can come from a profile, as shown in an editor panel.
 */
public interface ProfiledElement
{
    public String getPrompt();

    public String getHelpText();

    public boolean isRequired();

    /** The profile entry that gives the value, or null. */
    public String getProfileEntry();

    /** The fixed width of the editor, or 0 for none. */
    public int getFixedWidth();
}

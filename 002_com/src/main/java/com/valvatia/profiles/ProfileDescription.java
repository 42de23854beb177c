package com.valvatia.profiles;

/**
 * The name and parent of a profile, as lists of profiles give them.
 */
public interface ProfileDescription
{
    public String getName();

    /** The name of the parent profile, or null. */
    public String getParent();

    /** True when the profile can hold child profiles. */
    public boolean isContainer();
}

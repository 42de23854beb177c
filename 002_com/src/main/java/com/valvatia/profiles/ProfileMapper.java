package com.valvatia.profiles;

/**
 * Maps the profile sets and entries a model names onto others, and may choose their profiles, e.g.
 * for a linked model run with the profiles of the model linking it.
 */
public interface ProfileMapper
{
    /** The profile to use from the named set, or null to let the selection handler choose. */
    public String getSelectedProfile(String profileSetName);

    /** The profile set to use in place of the named one. */
    public String getProfileSetName(String profileSetName);

    /** The profile set entry to use in place of the named one. */
    public String getEntryName(String profileSetEntryName);
}

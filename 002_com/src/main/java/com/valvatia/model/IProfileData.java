package com.valvatia.model;

import com.valvatia.generation.ProfileData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.MapOfLists;

/**
 * The profile data a model is generated with, as the template cache and the feature code see it.
 */
public interface IProfileData extends ProfileData
{
    /**
     * True when the other profile data gives the same values for the profile entries the model
     * uses (entryData maps each profile set name to those entries).
     */
    public boolean equals(Object obj, MapOfLists entryData);

    /** Applies the profile's values to a feature and returns the result. */
    public TaggedData updateFeature(TaggedData tdFeature);

    /** True unless the profile disables the feature. */
    public boolean isFeatureEnabled(TaggedData tdFeature);
}

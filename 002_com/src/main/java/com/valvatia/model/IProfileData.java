package com.valvatia.model;

import com.valvatia.generation.ProfileData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.MapOfLists;

/**
 * The profile data that a model is generated with, as the template cache compares it and the
 * feature creator applies it.
 */
public interface IProfileData extends ProfileData
{
	/**
	 * @return whether obj holds the same values for the profile set entries listed in entryData
	 */
	public boolean equals(Object obj, MapOfLists entryData);

	public TaggedData updateFeature(TaggedData tdFeature);

	public boolean isFeatureEnabled(TaggedData tdFeature);
}

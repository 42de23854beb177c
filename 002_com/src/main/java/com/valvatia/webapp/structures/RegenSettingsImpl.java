/*
 * Holds the name, profile data and generation context for one regeneration. It derives a key that
 * tells apart regenerations of the same name under different profiles. The no-argument constructor
 * leaves all three fields null.
 */
package com.valvatia.webapp.structures;

import com.valvatia.generation.GenContext;
import com.valvatia.generation.ProfileData;
import com.valvatia.webapp.RegenSettings;

import java.io.Serializable;

public class RegenSettingsImpl implements RegenSettings, Serializable
{
	private String name;
	private ProfileData profileData;
	private GenContext genContext;

    public RegenSettingsImpl()
    {
    }
	
	public RegenSettingsImpl(String name, ProfileData profileData, GenContext genContext)
	{
		this.name = name;
		this.profileData = profileData;
		this.genContext = genContext;
	}
	
	public String getName()
	{
		return name;
	}

	public String getUniqueKey()
	{
		// The name alone is the key unless the profile supplies a non-empty key. Example: name
		// main with profile key p1 gives main_p1, while a null or empty profile key gives main.
		String key = name;
		if (profileData != null)
		{
			String uniqueKey = profileData.getUniqueKey();
			if ((uniqueKey != null) && (uniqueKey.length() > 0))
			{
				key = name + '_' + uniqueKey;
			}
		}
		return key;
	}
	
	public ProfileData getProfileData()
	{
		return profileData;
	}
	
	public GenContext getGenContext()
	{
		return genContext;
	}
}

package com.valvatia.common;

import com.valvatia.generation.GenerationSource;
import com.valvatia.model.IProfileData;

/**
 * A slot of the TemplateCache: a model's generated result for one profile, with when it was
 * last used and how often.
 */
class CacheEntry
{
	GenerationSource template;
	Object regenResult;
	IProfileData profileData;
	long lastUsedTimeStamp;
	int useCount;

	CacheEntry(GenerationSource template, Object regenResult, IProfileData profileData)
	{
		this.template = template;
		this.regenResult = regenResult;
		this.profileData = profileData;
		this.lastUsedTimeStamp = System.currentTimeMillis();
	}
}

package com.valvatia.profiles;

/**
 * Like com.valvatia.profiles.ProfileUpdateValueFromRequest, it retrieves the request Parameter for
 * a particular property/entry. But if the request value is null, nothing is done. So
 * if a default value has been set for an entry, it stays set.
 *
 */
public class ProfileFromRequestPreservingDefaults extends ProfileUpdateValueFromRequest
  {
	/**
	 * A null request value leaves pval untouched, so a default set earlier survives. An empty
	 * string is not null and still overwrites it.
	 */
	protected void setProfileValue(ProfileValue pval, String strValue){
	        if (strValue != null)
	          pval.setData(strValue);
	}
	}

package com.valvatia.model;

import com.valvatia.profiles.Profile;
import com.valvatia.services.base.ServiceRequestContext;

/**
 * Command updates a profile with a calculated value.
 */
public interface IProfileUpdateValue {

	/**
	 * Writes a calculated value for the named entry into the given profile.
	 */
	public void updateProfileValues(String entryName, Profile profile, ServiceRequestContext executionContext);

}

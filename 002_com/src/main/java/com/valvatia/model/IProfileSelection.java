/*
 * Declares a command that picks the active profile from a named profile set, using the current
 * service request context.
 */
package com.valvatia.model;

import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.services.base.ServiceRequestContext;

/**
 * Command selects the currently active profile.
 */
public interface IProfileSelection {

	public Profile selectProfile(String profileSetName, ProfileSet profileSet, ServiceRequestContext executionContext);

}

package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import javax.servlet.http.HttpServletRequest;

/**
 * The value class of a profile set: changes the values of the selected profile for the request
 * (it gets a copy of the profile).
 */
public interface ProfileUpdateValue
{
    public void updateProfileValues(HttpServletRequest request, Profile profile, String modelName,
                                    String explicitProfileName, ModelInstanceCreator modelInstanceCreator);
}

package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Chooses the profile of a profile set for a request. A profile set names its selection handler
 * by class or by handler name (a handler definition under the selection handlers folder).
 */
public interface ProfileSelection
{
    /** Called once with the properties of the handler definition (never null). */
    public void init(Map properties);

    /**
     * The name of the profile to use.
     *
     * @param explicitProfile the profile named by the request or the caller, or null
     */
    public String selectProfile(HttpServletRequest request, ProfileSet profileSet, String modelName,
                                String explicitProfile, ModelInstanceCreator modelInstanceCreator);
}

package com.valvatia.webapp;

import com.valvatia.webapp.engine.WebAppInstanceData;

/**
 * A model linked into a WebApp: the named model runs as a separate instance, shared (singleton)
 * or per linking instance.
 */
public interface LinkedModel extends WebAppObject
{
    public String getModelName();

    public void setModelName(String modelName);

    public String getProfileName();

    public void setProfileName(String profileName);

    /** Whether the linked model runs with the explicit profile of the linking model. */
    public void setInheritExplicitProfile(boolean inherit);

    public boolean getInheritExplicitProfile();

    public boolean isSingleton();

    public void setLinkedModelInstance(WebAppAccess webAppAccess);

    public WebAppInstanceData getWebAppInstanceData();

    public WebAppHandle getWebAppHandle();

    public void setWebAppHandle(WebAppHandle webAppHandle);
}

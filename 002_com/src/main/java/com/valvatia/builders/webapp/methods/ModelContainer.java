package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

/**
 * A model running inside a page of another model.
 */
public interface ModelContainer {
    public void setModelName(String modelName);
    public String getModelName();
    public void setProfileName(String profileName);
    public String getProfileName();
    public void setModelInstance(Object instance);

    /**
     * Loads the contained model into the request.
     */
    public void load(WebAppAccess webAppAccess);

    /**
     * Runs the contained model's initialization action with the given data; force says whether
     * an already initialized model runs it again.
     */
    public void callInitializationAction(WebAppAccess webAppAccess, Object data, String force);
}

package com.valvatia.webapp.util;

import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the state of a model per URL: it gives each built URL a state id, and restores the model
 * state that a requested URL's state id names. Held in the session as
 * "valvatia.ModelStateManager".
 */
public interface ModelStateManager
{
    /** Binds the manager to the model instance of the current request. */
    public void setWebAppAccess(WebAppAccess webAppAccess);

    /** Restores the model state the id names; a null or empty id leaves the model as it is. */
    public void realizeState(HttpServletRequest req, String stateID);

    /** The id of the current state, to write into the URLs being built. */
    public String getStateID(HttpServletRequest req);
}

package com.valvatia.webapp.util;

import com.valvatia.webapp.WebAppAccess;

import java.util.Map;

/**
 * Interface for a portal URL generator.
 */
public interface IPortalURLGenerator
{
    /**
     * Generate a URL as per the portal syntax, using the current WebApp.
     * @param webAppAccess The current webAppAccess.
     * @param returnTo The return to parameters for the current page.
     * @param parameters The submitted parameters need to be added to the querystring.
     * @return Generated URL.
     */
    public String generatePortalURL(
            WebAppAccess webAppAccess,
            Map<String, String> returnTo,
            Map<String, Object> parameters
    ) throws PortalURLException;
}

package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.webapp.WebApp;

import java.util.Map;

/**
 * Writes action URLs into generated pages for one platform (by default the web application
 * runtime); a builder can hand its own in through the action creator's inputs.
 */
public interface ActionPlatformSupport
{
    public void setWebApp(WebApp webApp);

    public void setBuilderInputs(BuilderInputs builderInputs);

    /** The page code that gives the URL of the action. */
    public String buildActionURL(String actionName);

    /** The page code of the URL with the arguments (name to value) added. */
    public String addArgumentsToURL(String actionURL, Map arguments);
}

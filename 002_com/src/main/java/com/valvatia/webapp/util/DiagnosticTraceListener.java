package com.valvatia.webapp.util;

import com.valvatia.webapp.WebAppAccess;

/**
 * Told by the DiagnosticTraceManager when a request of a model is complete, e.g. to log
 * diagnostic facts about the model instance.
 */
public interface DiagnosticTraceListener
{
    public void requestComplete(WebAppAccess webAppAccess);
}

package com.valvatia.webapp.structures;

import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/**
 * Domain object for a Variable of a WebApp.
 */
public class VariableDomainObject extends WebAppDomainObject
{
    public VariableDomainObject(WebApp webApp, Variable variable)
    {
        super(webApp, variable);
    }
}

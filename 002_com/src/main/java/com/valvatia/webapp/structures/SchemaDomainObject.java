package com.valvatia.webapp.structures;

import com.valvatia.webapp.Schema;
import com.valvatia.webapp.WebApp;

/**
 * Domain object for a Schema of a WebApp.
 */
public class SchemaDomainObject extends WebAppDomainObject
{
    public SchemaDomainObject(WebApp webApp, Schema schema)
    {
        super(webApp, schema);
    }
}

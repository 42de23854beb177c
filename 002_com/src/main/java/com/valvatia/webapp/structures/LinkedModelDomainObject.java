/*
 * Wraps a LinkedModel together with its WebApp through the WebAppDomainObject base, and gives the
 * linked model back with its own type.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.WebApp;

/**
 * Domain object for a LinkedModel of a WebApp.
 */
public class LinkedModelDomainObject extends WebAppDomainObject
{
    public LinkedModelDomainObject(WebApp webApp, LinkedModel linkedModel)
    {
        super(webApp, linkedModel);
    }

    public LinkedModel getLinkedModel()
    {
        return (LinkedModel) webAppObject;
    }
}

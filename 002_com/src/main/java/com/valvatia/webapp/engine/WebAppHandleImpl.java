/*
 * Serializable handle that carries one WebAppInstanceData, given at construction and returned
 * unchanged by getInstanceData.
 */
package com.valvatia.webapp.engine;

import com.valvatia.webapp.WebAppHandle;

import java.io.Serializable;

public class WebAppHandleImpl implements WebAppHandle, Serializable
{
    private WebAppInstanceData webAppInstanceData;
    
    /**
     * This constructor leaves the instance data null, so getInstanceData returns null.
     */
    public WebAppHandleImpl()
    {
    }
    
    public WebAppHandleImpl(WebAppInstanceData webAppInstanceData)
    {
        this.webAppInstanceData = webAppInstanceData;
    }
    
    public WebAppInstanceData getInstanceData()
    {
        return webAppInstanceData;
    }
}

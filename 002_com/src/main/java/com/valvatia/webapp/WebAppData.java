package com.valvatia.webapp;

import com.valvatia.util.IExemplar;
import com.valvatia.util.SystemProperties;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * An object that is used to hold data used for application
 * processing (such as data service context).
 */
public interface WebAppData extends IExemplar
{
    /**
     * Built at class initialization from the WEB-INF directory, so it is not a compile-time
     * constant and differs between deployments.
     */
    public static final String REQUEST_PROPERTY = SystemProperties.getWebInfDir() + "_valvatia.WebAppData";

    /**
     * Initialize the webapp data
     * @param sreq the current request
     */
    public void init(HttpServletRequest sreq);

    /**
     * Gets the webapp data
     * @param key
     */
    public java.lang.Object get(java.lang.String key);
    
    /**
     * Sets the webapp data
     * @param key
     * @param value
     */
    public void put(java.lang.String key, java.lang.Object value);
    
    /**
     * Removes webapp data
     * @param key
     */
    public void remove(java.lang.String key);

    /**
     * Returns the keys of a webapp data
     */
    public Iterator keys();
}

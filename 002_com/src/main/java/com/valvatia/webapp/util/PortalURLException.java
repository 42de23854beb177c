/*
 * Checked exception raised when a portal URL can't be generated; it carries a message, a cause, or
 * both.
 */
package com.valvatia.webapp.util;

public class PortalURLException extends Exception 
{
    public PortalURLException(String message)
    {
        super(message);
    }

    public PortalURLException(String message, Throwable t)
    {
        super(message, t);
    }

    public PortalURLException(Throwable t)
    {
        super(t);
    }
}

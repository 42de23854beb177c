package com.valvatia.webapp.util;

import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpSession;

/**
 * The default OuterSessionAccessor.  It uses the HttpServletRequest to access
 * the current HttpSession.
 */
public class DefaultOuterSessionAccessor extends OuterSessionAccessor
{
    /**
     * Get an attribute from the HttpSession.
     */
    public Object getAttribute(WebAppAccess webAppAccess, String name)
    {
        Object value = null;
        
        // getSession(false) means a read never creates a session; the result is null when there is
        // none.
        HttpSession session = webAppAccess.getHttpServletRequest().getSession(false);
        if (session != null)
        {
            value = session.getAttribute(name);
        }
        
        return value;
    }

    /**
     * Set an attribute in the HttpSession.
     */
    public void setAttribute(WebAppAccess webAppAccess, String name, Object value)
    {
        // getSession() creates a session if needed, so the value is always stored.
        webAppAccess.getHttpServletRequest().getSession().setAttribute(name, value);
    }
}

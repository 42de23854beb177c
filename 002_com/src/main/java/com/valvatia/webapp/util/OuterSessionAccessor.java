/*
 * Abstract attribute store for data scoped to a WebAppAccess. Subclasses supply the plain get and
 * set, and the overloads with a shared flag choose the key. Shared keys are used as they are;
 * other keys are prefixed with the instance ID, e.g. "abc/valvatia.ModelActions" for instance
 * "abc".
 */
package com.valvatia.webapp.util;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

public abstract class OuterSessionAccessor {

    public static final String REQUEST_ATTRIBUTE
        = "valvatia.outer.session.accessor";

    public abstract Object getAttribute(WebAppAccess webAppAccess, String attrName);

    public Object getAttribute(
        WebAppAccess webAppAccess,
        String attrName,
        boolean shared)
    {
        return getAttribute(
                webAppAccess,
                shared ? attrName : getSessionKey(webAppAccess, attrName));
    }

    public abstract void setAttribute(WebAppAccess webAppAccess, String attrName, Object attrValue);

    public void setAttribute(WebAppAccess webAppAccess, String attrName, Object attrValue, boolean shared)
    {
        setAttribute(
            webAppAccess,
            shared ? attrName : getSessionKey(webAppAccess, attrName),
            attrValue);
    }

    /**
     * Both overloads use this, so a value stored with shared=false can be read back only with
     * shared=false from the same instance.
     */
    private String getSessionKey(WebAppAccess webAppAccess, String attrName)
    {
        String instanceID = webAppAccess.getInstanceID();
        return StringUtil.strcat(instanceID, "/", attrName);
    }
}

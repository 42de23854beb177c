package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.webapp.WebAppAccess;

/**
 * This class handles making the call to the other model/profile
 * instance inside the same app server.  It allows a single
 * system property to dictate that we should make stateless
 * calls.
 */
public class LocalServiceCall {

    public static final String useStatelessLocalCallProperty = "valvatia.useStatelessLocalServiceCall";

    /**
     * This method invokes the other model and gets the result.
     */
    public static Object invoke(WebAppAccess webAppAccess, String model, String profile, String action, Object[] args) {

        boolean useStatelessLocalServiceCall = BSConfig.getPropertyBoolean(useStatelessLocalCallProperty);
        // The flag passed on is the inverse of the property. Enabling stateless calls passes
        // false.
        WebAppAccess otherWebApp = webAppAccess.getModelInstance(model, profile, !useStatelessLocalServiceCall);
        return otherWebApp.callMethod(action, args);
    }
}

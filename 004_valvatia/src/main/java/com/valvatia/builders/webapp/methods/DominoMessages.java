package com.valvatia.builders.webapp.methods;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DominoMessages {

    private DominoMessages() {
    }


    private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.methods.dominoMessages"; //$NON-NLS-1$

    /**
     * The bundle loads once at class initialization. If it is missing, the class fails to
     * initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);


    /**
     * @param key the message key
     * @return the message, or a note that the key is missing from the bundle
     */
    public static String getString(String key) {
        String msg;
        try {
            msg = RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException mre) {
            // A missing key returns this text instead of throwing.
            msg = "The resource for key \"" + key + "\" is missing from the Domino builder methods package message bundle.";
        }
        return msg;
    }

}

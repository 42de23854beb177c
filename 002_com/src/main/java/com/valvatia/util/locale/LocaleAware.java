package com.valvatia.util.locale;

import java.util.Locale;

/**
 * Lets callers set and read the Locale an object works in.
 */
public interface LocaleAware {

    /** Specify the Locale of the object in question. */
    void setLocale(Locale l);

    /** Dynamically determine the Locale of the object in question. */
    Locale getLocale();
}

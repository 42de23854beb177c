/*
 * Provides one shared locale-sensitive comparator whose collator strength comes from a plugin
 * preference read once in the static initializer. getDefaultComparator creates the Collator for
 * the default locale on first use and reuses it, and compare delegates to it.
 */
package com.valvatia.designer.eclipse;

import java.text.Collator;
import java.util.Comparator;

public class StringComparatorUtil {
    private static Comparator DEFAULT_STRING_COMPARATOR;
    /**
     * Stays SECONDARY when the preference is empty, unrecognized or unreadable.
     */
    private static int DEFAULT_COLLATOR_STRENGTH = Collator.SECONDARY;
    
    static {
        try {
            String strength = DesignerUIPlugin.getDefault().getPreferenceStore().getString(IDesignerConstants.DEF_KEY_COLLATOR_STRENGTH);
            if (strength != null && strength != "") {
                if (strength.equalsIgnoreCase("primary")) {
                    DEFAULT_COLLATOR_STRENGTH = Collator.PRIMARY;
                }
                else if (strength.equalsIgnoreCase("secondary")) {
                    DEFAULT_COLLATOR_STRENGTH = Collator.SECONDARY;
                }
                else if (strength.equalsIgnoreCase("tertiary")) {
                    DEFAULT_COLLATOR_STRENGTH = Collator.TERTIARY;
                }
                else if (strength.equalsIgnoreCase("identical")) {
                    DEFAULT_COLLATOR_STRENGTH = Collator.IDENTICAL;
                }
            }
        }
        catch (Throwable t) {
            // Ignore any errors and use default.
        }
        
    }

    public static  Comparator getDefaultComparator() {
        if (DEFAULT_STRING_COMPARATOR == null) {
            Collator collator = Collator.getInstance();
            // SECONDARY ignores case but not accents, and PRIMARY ignores both; 'a' and 'A'
            // compare equal under either.
            collator.setStrength(DEFAULT_COLLATOR_STRENGTH);
            DEFAULT_STRING_COMPARATOR = collator;
        }
        return DEFAULT_STRING_COMPARATOR;

    }
    
    
    /**
     * Collator.compare(Object, Object) casts both arguments to String, so anything other than
     * Strings throws ClassCastException.
     */
    public static int compare(Object one, Object two) {
        return getDefaultComparator().compare(one, two);
    }
}

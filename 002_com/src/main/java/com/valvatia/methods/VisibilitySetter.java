package com.valvatia.methods;

/**
 * The request-time test of the Visibility Setter builder: the page element that the builder wraps
 * renders only when isVisible returns true.
 */
public class VisibilitySetter
{
    /**
     * HideAlways hides; HideWhenFalse hides when the first value is empty or "false" (any case);
     * HideWhenEqual and HideWhenNotEqual compare the two values, null counting as empty. Any other
     * type (HideNever) shows the element.
     */
    public static boolean isVisible(String comparisonType, String firstValue, String secondValue)
    {
        if ("HideAlways".equalsIgnoreCase(comparisonType))
            return false;
        if ("HideWhenFalse".equalsIgnoreCase(comparisonType))
            return firstValue != null && firstValue.length() > 0 && !"false".equalsIgnoreCase(firstValue);
        boolean equal = (firstValue == null ? "" : firstValue).equals(secondValue == null ? "" : secondValue);
        if ("HideWhenEqual".equalsIgnoreCase(comparisonType))
            return !equal;
        if ("HideWhenNotEqual".equalsIgnoreCase(comparisonType))
            return equal;
        return true;
    }
}

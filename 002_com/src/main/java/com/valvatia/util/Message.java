/*
 * Static helpers that fill MessageFormat placeholders {0} to {4} with one to five arguments. The
 * bundle overloads look the pattern up with getString, which throws MissingResourceException for
 * an unknown key, then pass it to the matching string overload.
 */
package com.valvatia.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Message
{

    public static String format(ResourceBundle res, String msgKey, Object arg1)
    {
        String message = res.getString(msgKey);
        return format(message, arg1);
    }

    public static String format(ResourceBundle res, String msgKey, Object arg1, Object arg2)
    {
        String message = res.getString(msgKey);
        return format(message, arg1, arg2);
    }

    public static String format(ResourceBundle res, String msgKey, Object arg1, Object arg2, Object arg3)
    {
        String message = res.getString(msgKey);
        return format(message, arg1, arg2, arg3);
    }
    
    public static String format(ResourceBundle res, String msgKey, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        String message = res.getString(msgKey);
        return format(message, arg1, arg2, arg3, arg4);
    }

    public static String format(ResourceBundle res, String msgKey, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
    {
        String message = res.getString(msgKey);
        return format(message, arg1, arg2, arg3, arg4, arg5);
    }

    /**
     * For example, "Hello {0}" with "Ann" gives "Hello Ann". With this one-argument form, "{0} of
     * {1}" gives "x of {1}", because MessageFormat leaves placeholders past the array as written.
     */
    public static String format(String message, Object arg1)
    {
        Object []args = new Object[1];
        args[0] = arg1;
        return MessageFormat.format(message, args);
    }

    public static String format(String message, Object arg1, Object arg2)
    {
        // The order of the array literal fixes the indices: arg1 is {0} and arg2 is {1}.
        Object [] args = { arg1, arg2 };
        return MessageFormat.format(message, args);
    }

    public static String format(String message, Object arg1, Object arg2, Object arg3)
    {
        Object [] args = { arg1, arg2, arg3 };
        return MessageFormat.format(message, args);
    }
    public static String format(String message, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        Object [] args = { arg1, arg2, arg3, arg4 };
        return MessageFormat.format(message, args);
    }

    /**
     * Single quotes in the pattern are MessageFormat escapes, so a literal apostrophe must be
     * written twice.
     */
    public static String format(String message, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5)
    {
        Object [] args = { arg1, arg2, arg3, arg4, arg5 };
        return MessageFormat.format(message, args);
    }
    
}

/*
 * Builds user-facing error text from localized patterns in Messages. It fills in an optional error
 * number and, if a Throwable is given, its full stack trace.
 */
package com.valvatia.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Builds generic user messages from an error number and an optional exception.
 *
 */
public class GenericUserMessages {

    protected final static String NL = System.getProperty("line.separator");

    public static String getErrorMessage(String errorNumber) {
        String message = null;
        if (null != errorNumber) {
            // The pattern is filled with the error number through StringUtil.printf.
            String pattern = Messages.getString("GenericUserMessages.1"); //$NON-NLS-1$
            message = StringUtil.printf(pattern, errorNumber);
        } else {
            // Without an error number, a fixed generic message is used instead.
            message = Messages.getString("GenericUserMessages.2"); //$NON-NLS-1$
        }
        return message;
    }

    public static String getExceptionMessage(String errorNumber, Throwable t) {
        String message = null;
        if (null != t) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The full stack trace is written into a string so it can be put into the message
            // text.
            t.printStackTrace(pw);
            if (errorNumber == null) {
                String pattern = Messages.getString("GenericUserMessages.0"); //$NON-NLS-1$
                // The platform line separator is passed along with the trace, so the pattern can
                // place a line break before it.
                message = StringUtil.printf(pattern, NL, sw.toString());
            } else {
                String pattern = Messages.getString("GenericUserMessages.3"); //$NON-NLS-1$
                message = StringUtil.printf(pattern, errorNumber, NL, sw.toString());
            }
        } else {
            // With no throwable, the result is the same as getErrorMessage, including its
            // null-number case.
            message = getErrorMessage(errorNumber);
        }
        return message;
    }

}

/*
 * Unchecked exception marking that request processing should stop; isTerminationException finds
 * one anywhere in a chain of getCause links or WrappedException targets.
 */
package com.valvatia.webapp.util;

import com.valvatia.util.WrappedException;

public class TerminateProcessingException extends RuntimeException {

    public static boolean isTerminationException(Throwable ex) {
        if (ex==null) {
            return false;
        }
        
        if (ex instanceof TerminateProcessingException) {
            return true;
        }

        Throwable cause = ex.getCause();
        // A cause equal to the exception itself is skipped, so a self-referencing throwable does
        // not recurse.
        if ((cause!=ex) && isTerminationException(cause)) {
            return true;
        }
        if (ex instanceof WrappedException) {
            WrappedException wrapper = (WrappedException)ex;
            cause = wrapper.getTargetException();
            if (cause!=ex) {
                return isTerminationException(cause);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
}

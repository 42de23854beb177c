package com.valvatia.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Class which wraps an Exception into something else.
 */
public class WrappedException extends RuntimeException {
    /**
     * After unwrapping, target is the innermost throwable that is neither a WrappedException nor
     * an InvocationTargetException with a target. It is null only after the String constructor.
     */
    protected Throwable target;
    private Map properties = null;

    /** Creates a new instance from a String. */
    public WrappedException(String msg) {
        super(msg);
        target = null;
    }

    /** Creates a new instance of the specified throwable. */
    public WrappedException(Throwable target) {
        this(target, null);
    }

    /**
     * Creates a new instance of the specified throwable,
     * setting the message to <var>msg</var> rather than
     * <code><var>target</var>.getMessage()</code>
     */
    public WrappedException(Throwable target, String msg) {
        // With a null msg, a null target throws NullPointerException here.
        super(msg == null ? target.getMessage() : msg);
        this.target = target;

        // Example: wrapping an InvocationTargetException around an IOException leaves target set
        // to the IOException, while the message stays the outer exception's.
        unwrapException(target);
    }

    /**
     * Unwraps the exceptions.
     * Follows nested WrappedException and InvocationTargetException
     * targets down to the innermost one and makes it the target of this
     * exception. Properties of a wrapped WrappedException are taken over.
     */
    protected void unwrapException(Throwable target) {
        Throwable ex = null;

        if (target instanceof WrappedException) {
            ex = ((WrappedException) target).getTargetException();
            if (ex != null) {
               this.target = ex;
            }
            if (((WrappedException) target).properties != null) {
                // The map is shared by reference, so putProperty on either exception is visible
                // through both.
                properties = ((WrappedException) target).properties;
            }
        } else if (target instanceof InvocationTargetException) {
            ex = ((InvocationTargetException) target).getTargetException();
            if (ex != null) {
                this.target = ex;
            }
        }
        if (ex != null) {
           // Recursion stops at the first throwable that is not a wrapper, or at a wrapper without
           // a target.
           unwrapException(ex);
        }
    }

    /** Returns the contained Exception. */
    public Throwable getTargetException() {
        return target;
    }

    /** Sends the stack trace of the contained Exception to System.err. */
    public void printStackTrace() {
        printStackTrace(System.err);
    }

    /** Sends the stack trace of the enclosed Exception to
     *  the specified output stream.
     *  If the current exception is not wrapping another,
     *  then will call super.
     */
    public void printStackTrace(PrintStream ps) {
        // Locking the stream keeps this trace from interleaving with other writers that lock the
        // same stream.
        synchronized (ps) {
            if (target != null) {
                // Only the target's trace is printed, so the frames where this wrapper was created
                // do not appear.
                target.printStackTrace(ps);
            } else {
                super.printStackTrace(ps);
            }
        }
    }

    /** Sends the stack trace of the enclosed Exception to
     *  the specified print writer.
     *  If the current exception is not wrapping another,
     *  then will call super.
     */
    public void printStackTrace(PrintWriter pw) {
        synchronized (pw) {
            if (target != null) {
                target.printStackTrace(pw);
            } else {
                super.printStackTrace(pw);
            }
        }
    }

    /** Creates a String description of the Exception.
     */
    public String toString() {
        String result = super.toString();
        if (target != null) {
            result += " " + StringUtil.printf(Messages.getString("WrappedException.0"), target); //$NON-NLS-1$
        }
        return result;
    }

    /** Gets the message; same as target's if not set. */
    public String getMessage() {
        // The order is: explicit message, then the target's message, then the target's class name.
        // For example, wrapping a bare NullPointerException yields
        // "java.lang.NullPointerException".
        if (target == null) {
            return super.getMessage();
        }
        String msg = super.getMessage();
        if (msg == null) {
            msg = target.getMessage();
        }
        if (msg == null || msg.length() == 0) {
            return target.getClass().getName();
        }
        return msg;
    }

    /** Returns the exception property of the given key. */
    public Object getProperty(String key) {
        if (properties == null) {
            return null;
        }
        return properties.get(key);
    }

    /* Sets an exception property to the given key. */
    public void putProperty(String key, Object value) {
        if (properties == null) {
            // Hashtable rejects null keys and values, so putProperty throws NullPointerException
            // for either.
            properties = new Hashtable();
        }
        properties.put(key, value);
    }
}

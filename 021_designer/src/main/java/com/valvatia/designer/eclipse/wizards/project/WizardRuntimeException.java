/*
 * Unchecked wizard exception that can hold a second Throwable in its own field instead of passing
 * it to the superclass as the cause. Each printStackTrace overload prints this exception's trace,
 * then a localized prefix and the held Throwable's trace to the same output.
 */
package com.valvatia.designer.eclipse.wizards.project;

import java.io.PrintStream;
import java.io.PrintWriter;

public class WizardRuntimeException extends java.lang.RuntimeException {

    /**
     * Read once per class load from the message bundle and shared by every instance.
     */
    private static String prefix = Messages.getString("WizardRuntimeException.CausedBy"); //$NON-NLS-1$
    private Throwable containedThrowable;

    /**
     * Override the printStackTrace methods so that it also prints the
     * stack trace of the contained Throwable - if one exists
     */
    public void printStackTrace() {
        super.printStackTrace();

        if (containedThrowable != null) {
            System.err.print(prefix);
            containedThrowable.printStackTrace();
        }
    }

    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);

        if (containedThrowable != null) {
            s.print(prefix);
            containedThrowable.printStackTrace(s);
        }
    }

    public void printStackTrace(PrintWriter pw) {
        super.printStackTrace(pw);

        if (containedThrowable != null) {
            pw.print(prefix);
            containedThrowable.printStackTrace(pw);
        }
    }

    public WizardRuntimeException() {
    }

    public WizardRuntimeException(String message) {
        super(message);
    }

    public WizardRuntimeException(String message, Throwable inThrowable) {
        super(message);

        this.containedThrowable = inThrowable;
    }

    /**
     * The message stays null here; only the held Throwable carries the detail.
     */
    public WizardRuntimeException(Throwable inThrowable) {
        super();

        this.containedThrowable = inThrowable;
    }

    public Throwable getContainedThrowable() {
        return containedThrowable;
    }

}

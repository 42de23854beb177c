package com.valvatia.xml;

/**
 * Exception thrown by the xml utility classes
 */
public class XMLException extends RuntimeException {
    private Exception exception = null;

    /**
     * Constructor 
     *
     * @param message Text error message
     */
    public XMLException(String message) {
        super(message);
        exception = null;
    }

    /**
     * Constructor 
     *
     * @param e Nested <em>Exception</em>
     */
    public XMLException(Exception e) {
        // No message is given to the superclass, so getMessage returns only the nested exception's
        // message.
        exception = e;
    }

    /**
     * Constructor 
     *
     * @param message Text error message
     * @param e Nested <em>Exception</em>
     */
    public XMLException(String message, Exception e) {
        super(message);
        exception = e;
    }

    /**
     * Return the exception message in the form:
     *     message exception.getMessage()
     *
     * @return Message<em></em>
     */
    public String getMessage() {
        String spacer = "  ";
        String message = super.getMessage();
        // Without an own message the spacer is dropped as well. With one, "parse failed" and a
        // nested "eof" read "parse failed  eof".
        if (message == null || message.length() == 0) {
            message = "";
            spacer = "";
        }
        if (exception != null)
            message = message + spacer + exception.getMessage();

        return message;
    }

    /**
     * Return the nested <em>Exception</em>
     *
     * @return Exception<em></em>
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Return the exception message. If a nested <em>Exception</em> exists, return
     * the <em>toString()</em> method for this exception, otherwise call the super
     */
    public String toString() {
        // A nested exception's toString replaces this one's entirely, so neither this class name
        // nor its own message appears.
        return exception != null ? exception.toString() : super.toString();
    }
}

package com.valvatia.webapp;

/**
 * The static initializer of a generated class.
 */
public interface Initializer extends ClassItem
{
    public String getBody();

    public void setBody(String body);

    /** Appends one line to the body. */
    public void addLine(String line);
}

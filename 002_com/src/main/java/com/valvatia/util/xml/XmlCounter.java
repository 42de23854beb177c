/*
 * Measures how many characters some output would take: each of the three write overrides only adds
 * the length written to len, never passing text to the wrapped writer, and getLength returns the
 * total.
 */
package com.valvatia.util.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * An XmlWriter that only counts the characters written.
 */
public class XmlCounter extends XmlWriter
{
    int len = 0;

    public XmlCounter(Writer writer)
    {
        super(writer);
    }

    public void write(char[] buffer) throws IOException
    {
        len += buffer.length;
    }

    public void write(char[] buffer, int index, int count) throws IOException
    {
        len += count;
    }

    public void write(String s_value) throws IOException
    {
        len += s_value.length();
    }

    public int getLength()
    {
        return len;
    }
}

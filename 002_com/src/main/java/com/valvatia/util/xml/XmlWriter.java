/*
 * Wraps a Writer for the node writers, keeping a reusable char buffer for scanning strings and a
 * flag for HTML wrapper processing that callers set and query.
 */
package com.valvatia.util.xml;

import java.io.IOException;
import java.io.Writer;

public class XmlWriter
{
    private Writer writer;
	private char[] buff = null;
    private boolean useSpecialHTMLWRAPPERprocessing = false;

    public XmlWriter(Writer writer)
    {
        this.writer = writer;
    }

    public void write(char[] buffer) throws IOException
    {
        writer.write(buffer);
    }

    public void write(char[] buffer, int index, int count) throws IOException
    {
        writer.write(buffer, index, count);
    }

    public void write(String s_value) throws IOException
    {
        writer.write(s_value);
    }

    /**
     * Reuses one buffer, replacing it with one twice the string's length when it is missing or too
     * short; a 10-char string gives a 20-char array. Characters past s.length() are stale, and the
     * next call overwrites the array.
     */
    public char[] getCharArray(String s)
    {
        int len = s.length();
        if (buff == null || buff.length < len)
            buff = new char[len * 2];
        s.getChars(0, len, buff, 0);
        return buff;
    }

    public boolean useSpecialHTMLWRAPPERprocessing()
    {
        return useSpecialHTMLWRAPPERprocessing;
    }

    public void setUseSpecialHTMLWRAPPERprocessing(boolean useSpecialHTMLWRAPPERprocessing)
    {
        this.useSpecialHTMLWRAPPERprocessing = useSpecialHTMLWRAPPERprocessing;
    }

}

/*
 * On the first read, pulls the entire underlying reader into memory. It then replaces each
 * backslash-u escape followed by four hex digits with the character that escape denotes. All reads
 * after that are served from a StringReader, and close only closes the underlying reader.
 */
package com.valvatia.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

public class UnicodeEscapingReader extends Reader
{
    protected Reader reader;
    protected Reader convertedReader;

    public UnicodeEscapingReader(Reader reader)
    {
        this.reader = reader;
    }

    public int read(char[] cbuf, int off, int len) throws IOException
    {
        return getConvertedReader().read (cbuf, off, len);
    }

    public void close() throws IOException
    {
        reader.close();
    }
    
    protected Reader getConvertedReader() throws IOException
    {
        if (convertedReader == null) {
            StringWriter sw = new StringWriter();
            char [] inbuf = new char [4096];
            int total = 0;
            int nRead;
            
            do {
                nRead = reader.read (inbuf);
                if (nRead > 0) {
                    sw.write (inbuf, 0, nRead);
                    total += nRead;
                }
            } while (nRead > 0);
            sw.close();
            
            StringBuffer buf = sw.getBuffer();
            buf.setLength (total);
            int ibs;
            int from = 0;
            
            // replace each \\uXXXX escape with the character it denotes
            while ((ibs = buf.indexOf ("\\u", from)) >= 0) { //$NON-NLS-1$
                // A backslash-u without four hex digits after it is kept as is, and the scan
                // resumes one character later.
                if (!isHexDigits (buf, ibs + 2)) {
                    from = ibs + 1;
                    continue;
                }
                // Scanning restarts at the beginning after each replacement, so a decoded
                // backslash can begin a new escape. For example, backslash-u005c followed by u0041
                // first yields backslash-u0041 and then A.
                from = 0;
                String hexNum = buf.substring (ibs + 2, ibs + 6);
                int charVal = Integer.parseInt (hexNum, 16);
                buf.replace (ibs, ibs + 6, Character.toString ((char)charVal));
            }
            String s = buf.toString();
            
            return convertedReader = new StringReader (s);
        }
        else {
            return convertedReader;
        }
    }

    /**
     * True only when four characters exist from start and each is a hex digit, so a short escape
     * at the end stays undecoded.
     */
    private static boolean isHexDigits(StringBuffer buf, int start)
    {
        if (start + 4 > buf.length()) {
            return false;
        }
        for (int i = start; i < start + 4; i++) {
            if (Character.digit (buf.charAt (i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}

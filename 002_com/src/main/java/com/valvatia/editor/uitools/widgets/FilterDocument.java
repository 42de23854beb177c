package com.valvatia.editor.uitools.widgets;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * attempt to filter the input in a text field
 */
public class FilterDocument extends PlainDocument
{
    /**
     * Filters are sets of allowed characters tested with indexOf, so their order does not matter.
     */
    public static final String FILTER_ALPHA = "abcdefghijklmnopqrstuvwxyz" +
                                              "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static final String FILTER_ALPHANUM =
                                              "abcdefghijklmnopqrstuvwxyz" +
                                              "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                                              "1234567890";

    public static final String FILTER_NAME =
                                              "abcdefghijklmnopqrstuvwxyz" +
                                              "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                                              "1234567890_";

    public static final String SPECIALNAME_ALPHA = "**Alphabetic";
    public static final String SPECIALNAME_ALPHANUM = "**AlphaNumeric";
    public static final String SPECIALNAME_NAME = "**ObjectName";

    private String filter = null;

    /**
     * Names starting with "**" expand case-insensitively to a built-in set, and unknown "**" names
     * clear the filter. Any other string is the literal allowed set; null disables filtering.
     */
    public void setFilter(String filter)
    {
        if (filter != null && filter.startsWith("**"))
        {
            // try to expand it
            if (filter.equalsIgnoreCase(SPECIALNAME_ALPHA))
            {
                filter = FILTER_ALPHA;
            }
            else if (filter.equalsIgnoreCase(SPECIALNAME_ALPHANUM))
            {
                filter = FILTER_ALPHANUM;
            }
            else if (filter.equalsIgnoreCase(SPECIALNAME_NAME))
            {
                filter = FILTER_NAME;
            }
            else
            {
                filter = null;
            }
        }
        this.filter = filter;
    }

    /**
    * Inserts some content into the document.
    * Inserting content causes a write lock to be held while the
    * actual changes are taking place, followed by notification
    * to the observers on the thread that grabbed the write lock.
    *
    * @param text the given text to insert
    * @param a the attributes to associate with the inserted
    *   content.  This may be null if there are no attributes.
    */
    public void insertString(int offs, String text, AttributeSet a) 
        throws BadLocationException
    {
        // Each disallowed character is dropped with one beep. Example: with FILTER_NAME, "a-b c"
        // inserts "abc" after two beeps. An empty result is still passed on. Only inserted text is
        // checked, never existing text.
        if (filter != null && text != null)
        {
            // we need to go through string and check each character
            // against filter
            char[] source = text.toCharArray();
            char[] result = new char[source.length];
            int j = 0;
            for (int i=0;i<result.length;i++)
            {
                char ch = source[i];
                if (filter.indexOf(ch) != -1)
                {

                    result[j++] = ch;
                }
                else
                {
                    // doesn't have it, so we beep
                    Toolkit.getDefaultToolkit().beep();
                }
            }

            // now we have a probably shorterned string
            text = new String(result, 0, j);
        }
        // and we've taken care of it all

        super.insertString(offs, text, a);
    }
}

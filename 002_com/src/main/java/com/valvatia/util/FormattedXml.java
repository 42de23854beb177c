package com.valvatia.util;

import com.valvatia.services.base.TaggedData;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * This class creates a formatted (human-readable) XML string representation of an IXml object.
 *
 */
public class FormattedXml
{
    /**
     * Constructor that takes an IXml object to render, using '\n' as end-of-line string.
     * 
     * @param xml <code>IXml</code> object to be printed
     */
    public FormattedXml(IXml xml)
    {
        _xml = xml;
    }
    
    /**
     * Constructor that takes an IXml object to render, and an end-of-line string to use when generating the
     * output.  The default is '\n' for Unix.  Windows would be '\r\n'
     * 
     * @param xml <code>IXml</code> object to be printed
     * @param eol <code>String</code> to use for EOL when generating output
     */
    public FormattedXml(IXml xml, String eol)
    {
        this(xml);
        this.eol = eol;
    }

    /**
     * Convenience constructor that parses an XML string into an IXml object to render.
     * 
     * @param data <code>String</code> XML data to be converted to an <code>IXml</code> object
     */
    public FormattedXml(String data)
    {
        // A parse failure is only printed; rendering then uses whatever the TaggedData holds.
        TaggedData td = new TaggedData();
        _xml = td;
        try
        {
            td.setFromString(data);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Output and indent are per-instance state, so one instance must not format from two threads
     * at once.
     */
    private StringBuffer sb = new StringBuffer();
    private StringBuffer indent = new StringBuffer();
    private static final String indentObject = "   ";
    private static final int singleLineLength = 5000;
    private static final boolean useSingleLinesWhenPossible = true;
    private String eol = "\n";
    private IXml _xml;
    
    
    public String toString()
    {
        // Output is rebuilt on every call, so repeated toString calls give the same text.
        if (sb.length() > 0) sb.setLength(0);
        formatXml(_xml);
        return sb.toString();
    }
    
    /**
     * Appends to the shared buffer without clearing it; called directly, output piles up until the
     * next toString.
     */
    public void formatXml(IXml xml)
    {
        if (xml == null) return;

        Map attributes = xml.getAttributes();
        List subelements = xml.getChildren();

        String text = xml.getText();
        // Children and text must be non-null; only the attribute map may be null, which gives a
        // bare tag such as "<name />".
        if (attributes == null && subelements.size() < 1 && text.length() < 1)
        {
            sb.append(indent + "<" + xml.getName() + " />" + eol);
        }
        else if (subelements.size() < 1 && text.length() < 1)
        {
            sb.append(indent + "<" + xml.getName());
            addAttribs(attributes);
            sb.append(" />" + eol);
        }
        else // Otherwise display the tag and the value.
        {
            sb.append(indent + "<" + xml.getName());
            addAttribs(attributes);
            // '<', '>', '&' and '"' are replaced in both element text and attribute values.
            text = encodeText(text); // encode any <, >, & or " chars.
            // Text-only elements under 5000 chars stay on one line, e.g. <a x="1">hi</a>.
            if (useSingleLinesWhenPossible && (text.length() < singleLineLength) && (subelements.size() < 1))
            {
                sb.append(">" + text.trim());
            }
            else
            {
                sb.append(">" + eol);
                indent();
                if (text.length() > 0) sb.append(indent + text.trim() + eol);
                Iterator i = subelements.iterator();
                while (i.hasNext())
                {
                    IXml subelement = (IXml)i.next();
                    formatXml(subelement);
                }
                unindent();
                // After the children, the closing tag is written at the element's own indent
                // level.
                sb.append(indent);
            }
            sb.append("</" + xml.getName() + ">" + eol);
        }
    }

    private void indent()
    {
        indent.append(indentObject);
    }

    private void unindent()
    {
        // Indent is made only of spaces, so removing from the front equals removing the last
        // level.
        indent.delete(0, indentObject.length());
    }

    private void addAttribs(Map attributes)
    {
        if (attributes == null) return;
        Set keys = attributes.keySet();
        Iterator i = keys.iterator();
        while (i.hasNext())
        {
            String key = (String)i.next();
            // Null keys are skipped; values must be Strings or the cast throws ClassCastException.
            if (key == null)
            {
                continue;
            }
            String value = (String)attributes.get(key);
            sb.append(" " + key + "=\"" + encodeText(value) + "\"");
        }
    }

    private String encodeText(String s)
    {
        if (s == null)
        {
            return null;
        }
        // Returns the same string when there is nothing to escape.
        if ((s.indexOf('<') < 0) && (s.indexOf('>') < 0) && (s.indexOf('&') < 0) && (s.indexOf('"') < 0))
        {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        char chars[] = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            char c = chars[i];
            switch (c)
            {
                case '<' :
                    {
                        sb.append("&lt;");
                        break;
                    }
                case '>' :
                    {
                        sb.append("&gt;");
                        break;
                    }
                case '&' :
                    {
                        sb.append("&amp;");
                        break;
                    }
                case '"' :
                    {
                        sb.append("&quot;");
                        break;
                    }
                default :
                    sb.append(c);
            }
        }
        return sb.toString();
    }

}

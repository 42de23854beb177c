package com.valvatia.util;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.services.base.ActionStatus;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.parser.FastHTMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.Collator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Common static utilities for the servers.
 */
public class BSUtil
{

  /**
   * Sorts the array in place. A null array is ignored, and a null locale means the JVM default
   * locale.
   */
  public static void sortStrings(Locale locale, String[] words)
  {
    if (words == null)
    {
      return;
    }

    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    Collator collator = new NullHandlingCollator(locale);

    slowSort(words, collator);
  }

  /**
   * Simple N^2 sort. Array are usually small and this is not a perf critical
   * call so there is no need to create a more complex sort routine. This
   * method exists here so that all sort code is in one spot.
   * 
   * @param words
   * @param collator
   */
  private static void slowSort(String[] words, Collator collator)
  {

    // Exchange sort: each pass leaves the smallest remaining word at position i. It is not stable,
    // and n words cost about n*n/2 comparisons.
    for (int i = 0; i < words.length; i++)
    {
      for (int j = i + 1; j < words.length; j++)
      {
        if (collator.compare(words[i], words[j]) > 0)
        {
          swap(words, i, j);
        }
      }
    }
  }

  private static void swap(String[] words, int i, int j)
  {
    String tmp = words[i];
    words[i] = words[j];
    words[j] = tmp;
  }

  /**
   * Replaces only the first match, e.g. ("a.b.c", ".", "/") gives "a/b.c". An empty strFind
   * matches at 0, so strReplace is prepended.
   */
  public static String StringReplace(String strSourceString, String strFind, String strReplace)
  {
    String strReturnString = null;
    int index = strSourceString.indexOf(strFind);
    if (index >= 0)
    {
      String strPrefix = strSourceString.substring(0, index);
      String strSuffix = strSourceString.substring(index + strFind.length(), strSourceString.length());
      strReturnString = strPrefix + strReplace + strSuffix;
      return strReturnString;
    }
    else
    {
      return strSourceString;
    }

  }

  /**
   * Any failure, including a missing file, is logged and reported through actionStatus with status
   * 1 rather than thrown.
   */
  public static void addPageToOutputs(TaggedData outputs, String page, ActionStatus actionStatus)
  {
    try
    {
      // Collect Page into the outputs varible need to parse it
      TaggedData htmlDoc = outputs.addElement("htmlDocument");
      // The page is resolved under the server.htmlRoot property, which defaults to "../html".
      String fullname = BSConfig.getProperty("server.htmlRoot", "../html") + File.separator + page;
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fullname)));
      try
      {
        FastHTMLParser parser = new FastHTMLParser();
        parser.parseHTML(reader, htmlDoc);
      }
      finally
      {
        reader.close();
      }
    }
    catch (Exception e)
    {
      // If we have faild then we must set status to 1 (EXCEPTION)
      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
      actionStatus.setStatus(ActionStatus.ERROR);
      actionStatus.setMessage(Messages.getString("BSUtil.3"));
      actionStatus.setException(e);

    }

  }

  public static final char apos[] =
  { '&', 'a', 'p', 'o', 's', ';' };
  public static final char amp[] =
  { '&', 'a', 'm', 'p', ';' };
  public static final char lt[] =
  { '&', 'l', 't', ';' };
  public static final char gt[] =
  { '&', 'g', 't', ';' };
  public static final char quot[] =
  { '&', 'q', 'u', 'o', 't', ';' };
  public static final char nbsp[] =
  { '&', 'n', 'b', 's', 'p', ';' };
  public static final char begElement[] =
  { '<' };
  public static final char endElement[] =
  { '>' };
  /**
   * Two backslashes, so in HTML mode each backslash is doubled.
   */
  public static final char backSlash[] =
  { '\\', '\\' };

  /**
   * Encodes as attribute text in HTML mode: a"b\ becomes a&quot;b\\ and an apostrophe is left as
   * is.
   */
  public static String encodeString(String text)
  {
    // this is a little inefficient but is easy
    Writer out = new StringWriter();
    try
    {
      writeTextEncoded(out, text, true, true);
    }
    catch (IOException ex)
    {
      // Writer will not throw exceptions, this should not happen
      return text;
    }
    return out.toString();
  }

  /**
   * < > & and U+00A0 are always encoded. A double quote is encoded only when bAttribute is set, an
   * apostrophe becomes &apos; only in attributes outside HTML mode, and a backslash is doubled
   * only in HTML mode.
   */
  public static void writeTextEncoded(Writer out, String text, boolean bAttribute, boolean bHtmlMode) throws IOException
  {
    int length = text.length();
    char[] buff = text.toCharArray();
    char ch;
    int lastEncoded = 0;

    for (int i = 0; i < length; i++)
    {
      ch = buff[i];
      // null means the character is written unchanged
      char[] rep;
      switch (ch)
      {
      case '<':
        rep = lt;
        break;
      case '>':
        rep = gt;
        break;
      case '&':
        rep = amp;
        break;
      case '\"':
        if (!bAttribute)
        {
          rep = null;
        }
        else
        {
          rep = quot;
        }
        break;
      case '\'':
        if (bAttribute && !bHtmlMode)
        {
          rep = apos;
        }
        else
        {
          rep = null;
        }
        break;
      case '\\':
        if (bHtmlMode)
        {
          rep = backSlash;
        }
        else
        {
          rep = null;
        }
        break;
      case '\u00A0':
        rep = bHtmlMode ? nbsp : "&#160;".toCharArray();
        break;
      default:
        // Characters that need nothing stay in the pending run starting at lastEncoded, which is
        // written in bulk later.
        continue;
      }
      // there is something to encode so we must write out here
      out.write(buff, lastEncoded, i - lastEncoded);
      if (rep != null)
      {
        out.write(rep);
      }
      else
      {
        // Switch cases that chose no replacement still end the run here and write the character
        // unchanged.
        out.write(buff, i, 1);
      }
      lastEncoded = i + 1;
    }
    // write the rest of the string
    out.write(buff, lastEncoded, length - lastEncoded);
  }

  /**
   * This method returns true if two strings are equal when all whitespace is ignored.
   * For example, " a b c ", "a b c", "a b c", "\ta b c\t\r" all return equal.
   */
  public static boolean equalsIgnoreSpace(String a, String b)
  {
    if (a == b)
      return true; // a and b are the same object or both null
    if (a == null || b == null)
      return false; // one is null and the other is not.
    if (a.equals(b))
      return true; // equals() takes care of the rest.

    int i = 0;
    int j = 0;
    char[] aChars = a.toCharArray();
    char[] bChars = b.toCharArray();

    // Two-pointer scan that skips whitespace on each side, so inner spaces are ignored too: "a b"
    // equals "ab".
    outer:
    for (; i < aChars.length && j < bChars.length;)
    {
      while (Character.isWhitespace(aChars[i]))
      {
        i += 1;
        if (i == aChars.length)
        {
          // One side ran out inside whitespace; the tail check below decides.
          break outer;
        }
      }

      while (Character.isWhitespace(bChars[j]))
      {
        j += 1;
        if (j == bChars.length)
        {
          break outer;
        }
      }
      if (aChars[i] != bChars[j])
      {
        return false;
      }
      i += 1;
      j += 1;
    }
    // Whatever is left on either side must be whitespace only, e.g. "ab" against "abc" fails on
    // 'c'.
    if (i < aChars.length || j < bChars.length)
    {
      for (; i < aChars.length; i++)
      {
        if (!Character.isWhitespace(aChars[i]))
        {
          return false;
        }
      }
      for (; j < bChars.length; j++)
      {
        if (!Character.isWhitespace(bChars[j]))
        {
          return false;
        }
      }
    }
    // the strings are equal
    return true;
  }

  public static boolean equalsIgnoreSpaceAndCase(String a, String b)
  {
    if (a != null)
    {
      // toLowerCase uses the default locale, so results can differ between locales.
      a = a.toLowerCase();
    }
    if (b != null)
    {
      b = b.toLowerCase();
    }
    return equalsIgnoreSpace(a, b);
  }

  /**
   * getPropertiesList - Method to get all properties that start with a common prefix.
   * 
   * @param strPrefix -
   *          the common starting string for the properties.
   * @return Map of properties strings, with the starting strPrefix removed from each key
   */
  public static Map getPropertiesList(Map props, String strPrefix)
  {
    // If no prefix, just return null
    if (strPrefix == null || props == null)
    {
      return null;
    }

    // Ensure that the prefix ends with a "."
    if (!strPrefix.endsWith("."))
    {
      // "db" becomes "db.", so "dbx.url" does not match.
      strPrefix += ".";
    }

    // Create a new map to return
    Map propertiesMap = new Hashtable();

    // Go through all the properties
    Iterator iter = props.keySet().iterator();
    while (iter.hasNext())
    {
      String keyName = (String) iter.next();
      int begin = keyName.startsWith(strPrefix) ? 0 : -1;
      if (begin != -1)
      {
        begin += strPrefix.length();
        int end = keyName.length();
        if (end > begin)
        {
          String strName = keyName.substring(begin, end);
          if (!propertiesMap.containsKey(strName))
          {
            propertiesMap.put(strName, props.get(keyName));
          }
        }
      }
    }
    return propertiesMap;
  }

  /**
   * Each entry becomes an Entry child holding the value as text and the key as an attribute, so
   * keys and values must be Strings. getMapFromXml reads this form back.
   */
  public static void addMapToXml(IXml parent, Map map)
  {
    if (map == null || parent == null)
    {
      return;
    }

    Iterator iter = map.keySet().iterator();
    while (iter.hasNext())
    {
      String key = (String) iter.next();
      String value = (String) map.get(key);
      IXml entry = parent.addChildWithText("Entry", value);
      entry.setAttribute("key", key);
    }
  }

  public static Map getMapFromXml(IXml mapParent)
  {
    if (mapParent == null)
    {
      return null;
    }

    Map m = new HashMap();

    // Every child element is read whatever its name. A repeated key keeps the last value, and no
    // children give an empty map.
    IXml child = mapParent.getFirstChildElement();
    while (child != null)
    {
      String key = child.getAttribute("key");
      String value = child.getText();
      m.put(key, value);
      child = child.getNextSiblingElement();
    }

    return m;
  }

}

package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The standard label constructor.
 */
public class StandardLabelConstructor implements LabelConstructor {
    /**
     * Properties that list words that should be treated as separate when using case rules.
     * The key is the property name and the value is the word..
     */
    public static String KNOWNWORD_PREFIX = "valvatia.pageautomation.knownwordkey."; //$NON-NLS-1$

    /**
     * Properties that list the label that should go with those words.  These must have
     * the same key values of the above.
     */
    public static String KNOWNWORDLABEL_PREFIX = "valvatia.pageautomation.knownwordlbl."; //$NON-NLS-1$

    /**
     * The actual hashmap built up from the above.
     */
    private static Map knownWordMap = new HashMap();

    /**
     * Build up the known words map.
     */
    static {
        // Words and labels are paired by the same key suffix. A word with no label, or an empty
        // label, is dropped.
        Map wordsMap = BSConfig.getPropertiesList(KNOWNWORD_PREFIX);
        Map labelsMap = BSConfig.getPropertiesList(KNOWNWORDLABEL_PREFIX);

        Iterator iter = wordsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            // find the label
            String label = (String)labelsMap.get(key);
            if (label != null && label.length() != 0) {
                // The map is keyed by the word itself (the property value), not by the property
                // key.
                knownWordMap.put(entry.getValue(), label);
            }
        }
    }

    /**
     * Make the default label.
     * If the name contains mixed case, the case rules are used to break the
     * name into words.  Otherwise, if the name contains underscores, those
     * are used to break up the name.
     * 
     * Otherwise see if a known word matches the end of the string.
     * What is left over becomes the first word.
     */
    public String makeDefaultLabel(String name) {
        List words = null; // list of words

        // See if mixed case, if so use case rule
        if (isMixedCase(name)) {
            // Mixed case wins over underscores: "Order_Id" splits on case into "Order_" and "Id",
            // and the underscore is stripped later.
            words = splitUsingCase(name);

            // Else, see if contains underscore
        } else if (name.indexOf("_") >= 0) { //$NON-NLS-1$
            words = splitUsingUnderbar(name);

            // Otherwise try the known words
        } else {
            words = splitKnownWords(name);
        }

        // If we do not have words yet, then use the name
        if (words == null) {
            words = new ArrayList();
            words.add(name);
        }

        // Now put that word list together capitalizing as we go
        StringBuffer sb = new StringBuffer();
        for (Iterator iterator = words.iterator(); iterator.hasNext();) {
            String word = (String)iterator.next();

            // Remove underscores
            word = StringUtil.replace(word, "_", ""); //$NON-NLS-1$ //$NON-NLS-2$

            // Check for known word
            String label = (String)knownWordMap.get(word);
            if (label != null) {
                word = label;
            }

            // Handle cases like SSL or AWStats
            if (label == null && !isMixedCase(word)) {
                // A single-case word, e.g. "SSL", becomes "Ssl". Mixed-case words such as
                // "AWStats" and labels looked up here are kept as written.
                word = StringUtil.ucFirstChar(word.toLowerCase());
            }
            sb.append(word);

            // Separate words with spaces
            if (iterator.hasNext()) {
                sb.append(" "); //$NON-NLS-1$
            }
        }
        // Examples: "firstName" gives "First Name"; "ORDER_ID" gives "Order Id".
        return sb.toString();
    }

    /**
     * Handle known words when provided.  The first known word, in the order
     * that entrySet returns them, that ends the name is split off.
     * @param name
     */
    private List splitKnownWords(String name) {
        // first change name to lower case
        name = name.toLowerCase();

        // The name was lower-cased above, so only known words stored in lower case can match.
        Iterator iterator = knownWordMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String knownWord = (String)entry.getKey();

            // The first match in HashMap iteration order wins, so when one known word ends with
            // another, which one applies is not fixed.
            if (name.endsWith(knownWord)) {
                List words = new ArrayList();

                int pos = name.length() - knownWord.length();
                // A name equal to the whole known word yields just the label.
                if (pos > 0) {
                    String left = name.substring(0, pos);
                    words.add(left);
                }
                // The label is added, not the matched word; makeDefaultLabel may still recase it.
                words.add(entry.getValue());
                return words;
            }
        }
        return null;
    }

    /**
     * Split up based upon uppercase words.  Words should start with a capital 
     * letter or they are added to previous word.
     * 
     * @param name
     */
    private List splitUsingCase(String name) {
        List words = new ArrayList();

        StringBuffer sb = new StringBuffer();
        // Starting as upper means a leading capital does not create an empty first word.
        boolean lastCharUpper = true;
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            boolean upper = Character.isUpperCase(ch);

            // When changing from lower to upper add the string buffer
            if (!lastCharUpper && upper) {
                words.add(sb.toString());
                sb = new StringBuffer();
            }
            sb.append(ch);
            lastCharUpper = upper;
        }

        if (sb.length() > 0) {
            words.add(sb.toString());
        }
        return words;
    }

    /**
     * Break up using underbar.
     * 
     * @param name
     */
    private List splitUsingUnderbar(String name) {
        return StringUtil.tokenizeToList(name, "_", false); //$NON-NLS-1$
    }

    /**
     * Does this word have mixed case?
     * @param name
     */
    private boolean isMixedCase(String name) {
        // A name with no cased letters, e.g. "123", is not mixed case.
        return !(name.toUpperCase().equals(name) || name.toLowerCase().equals(name));
    }
}

package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

/**
 * Base method class for box-style list helpers
 */
public class BaseBoxMethods {

    protected String textKey  = null;
    protected String valueKey = null;


    /**
     * The text of a value as the box lists compare it: trimmed, and "" for null.
     */
    protected static String normalize(Object value) {
        return value == null ? "" : value.toString().trim();
    }

    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }
    public String getTextKey() {
        return textKey;
    }

    public void setValueKey(String valueKey) {
        this.valueKey = valueKey;
    }
    public String getValueKey() {
        return valueKey;
    }

    /**
     * Gets the value of the item about to be painted into the control.
     */
    public String getValue(Object item) {
        // Use the valueKey value if set, then the "value" attribute,
        // then the first child's text, then the item's own text.
        return getText(item, valueKey, true, false);
    }

    public String getLabel(Object item) {
        // Use the textKey value if set, then the second child's text
        // (falling back to the first child's text), then the item's own text.
        return getText(item, textKey, false, true);
    }

    /**
     * Gets the text string to use for this item, trying in order:
     * 0. if key is set, the value at that key.
     * 1. If useValueAttr, the "value" attribute.
     * 2. The first child element's text, or, if useSecondChild is true and
     *    that child has a sibling with non-empty text, the sibling's text.
     * 3. The item's own text.
     * Non-XML items use their toString().
     */
    public static String getText(Object item, String key, boolean useValueAttr, boolean useSecondChild) {
        String result = "";

        // A null item is not IXml and reaches item.toString(), which throws NullPointerException.
        if (item instanceof IXml) {

            IXml currentItem = (IXml) item;

            // An empty key counts as unset.
            if (key != null && key.length() != 0) {
                result = currentItem.getValueOf(key);
            }

            // Each fallback runs only if the previous step gave null or "". Whitespace-only text
            // stops the chain and is trimmed to "" at the end.
            if (useValueAttr && (result == null || result.length() == 0)) {
                result = currentItem.getAttribute("value");
            }
            if (result == null || result.length() == 0) {
                IXml child = currentItem.getFirstChildElement();
                if (child != null) {
                    // The first child's text is taken even when empty. The sibling replaces it
                    // only when its own text is non-empty: children "a" and "b" give "b", while
                    // children "a" and "" give "a".
                    result = child.getText();
                    if(useSecondChild) {
                        child = child.getNextSiblingElement();
                        if (child != null) {
                            String temp = child.getText();
                            if (temp != null && temp.length() != 0) {
                                result = temp;
                            }
                        }
                    }
                }
            }

            if (result == null || result.length() == 0) {
                result = currentItem.getText();
            }

        } else {
            result = item.toString();
        }

        // Never returns null, and the result is always trimmed.
        if (result == null) {
            result = "";
        } else {
            result = result.trim();
        }

        return result;
    }


}

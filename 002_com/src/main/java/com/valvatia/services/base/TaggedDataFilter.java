/*
 * Parses one path step written as NAME, NAME[n], NAME[@attr="v"], [NAME="v"] or NAME[CHILD="v"]
 * into a filter type, names and a value, then tests TaggedData nodes against it. The constructor
 * picks the type from the first character inside the brackets and where the bracket sits.
 * getSplitFilter splits the text around '=' and sets strFilterValue as a side effect.
 * doesElementMatch compares element names first, then applies the type-specific test. The INDEX
 * test keeps a running count in the instance, so one filter must see its candidates in document
 * order and cannot be reused for a second scan.
 */
package com.valvatia.services.base;

import com.valvatia.util.StringUtil;

/**
 *  Class to contain the filter criteria for tagged data
 */
class TaggedDataFilter
{
    public static final int ELEMENT_NAME = 1;
    public static final int TEXT_VALUE = 1<<1;
    public static final int INDEX = 1<<2;
    public static final int ATTRIBUTE = 1<<3;
    public static final int CHILD_ELEMENT_TEXT_VALUE = 1<<4;
	
    private String strFilterValue; 
    private String strElementName; 
    private String strChildElementName;
    private String strAttributeName;
    private int    filterType = ELEMENT_NAME;
    private int    index;
    private int    filterIndex;
	
    /**
     * Filter for the dom element
     */
    TaggedDataFilter (String itemName)
    {
        // TAXONOMY[@Name="abc"]
        //      Filter Element Name: TAXONOMY
        //      Filter Type: ATTRIBUTE
        //      Attribute Name: Name
        //      Filter Value: abc

        // TAXONOMY[1]
        //      Filter Element Name: TAXONOMY
        //      Filter Type: INDEX
        //      Filter Index: 1
	
        // [TAXONOMY="abc"]
        //      Filter Element Name: TAXONOMY
        //      Filter Type: TEXT_VALUE
        //      Filter Value: abc
	
        // TAXONOMY[DETAIL="def"]
        //      Filter Element Name: TAXONOMY
        //      Filter Type: CHILD_ELEMENT_TEXT_VALUE
        //      Child Element Name: DETAIL
        //      Filter Value: def
	
        // TAXONOMY
        //      Filter Element Name: TAXONOMY
        //      Filter Type: ELEMENT_NAME

        int begin = itemName.indexOf("[");
        if (begin != -1)
            {
                int end = itemName.indexOf ("]");
                // A missing ']' or empty brackets such as "TAXONOMY[]" are rejected, which also
                // guarantees strFilter below has at least one character for charAt(0).
                if (end == -1 || end == begin + 1)
                    {
                        String msg = StringUtil.printf (Messages.getString("TaggedDataFilter.2"), itemName);
                        throw new RuntimeException (msg);
                    }
                String strFilter = itemName.substring (begin+1, end);
                if (strFilter.charAt(0) == '@') // attribute
                    {
                        strElementName = itemName.substring (0, begin);
                        strAttributeName = getSplitFilter (1, strFilter);
                        filterType = ATTRIBUTE;
                    }
                else if (Character.isDigit(strFilter.charAt(0)))
                    { 
                        // A numeric step such as "2.0" is cut to "2". A non-numeric remainder such
                        // as "1a" makes the Integer conversion throw NumberFormatException.
                        int index = strFilter.indexOf('.'); // strip anything after decimal point
                        if (index >= 0)
                            strFilter = strFilter.substring (0, index);
                        filterIndex = new Integer(strFilter).intValue(); // its an index
                        strElementName = itemName.substring (0, begin);
                        filterType = INDEX;
                    }
                else if (begin != 0)
                    {
                        strElementName = itemName.substring (0, begin);
                        strChildElementName = getSplitFilter (0, strFilter);
                        filterType = CHILD_ELEMENT_TEXT_VALUE;
                    }
                else
                    {
                        // In the [NAME="v"] form the element name comes from the left side of '=',
                        // with no offset to skip.
                        strElementName = getSplitFilter (0, strFilter); 
                        filterType = TEXT_VALUE;
                    }
            }
        else
            {
                strElementName = itemName;
                filterType = ELEMENT_NAME;
            }
	   
        // Steps with nothing before the bracket, such as "[@x=1]" or "[1]", leave the element name
        // empty and are rejected here.
        if (strElementName == null  || strElementName.length() == 0)
            {
                String msg = StringUtil.printf (Messages.getString("TaggedDataFilter.3"), itemName);
                throw new RuntimeException (msg);
            }
    }
	
    /**
     * Returns true if the given XML Element matches this filter
     */
    boolean doesElementMatch (TaggedData node)
    {
        String strNodeName = node.getElementName();
        int nodeLocalNameOffset = node.getLocalNameStartPos();
        // A filter name starting with '*' matches any element, whatever nameMatches returns.
        if (TaggedData.nameMatches (strElementName, 0, strNodeName, nodeLocalNameOffset, strElementName.length()) || strElementName.charAt(0) == '*')
            {  
                if (filterType == INDEX)
                    {
                        // The count starts at 0 and rises on every name match. For TAXONOMY[1],
                        // the first TAXONOMY seen compares 1 with 0 and fails, and the second
                        // compares 1 with 1 and succeeds.
                        if (filterIndex == index++)
                            return true;
                    }
                else if (filterType == TEXT_VALUE)
                    {
                        String strTextValue = node.getElementTextValue();
                        if (strTextValue != null && strTextValue.equals (strFilterValue))
                            return true;
                    }
                else if (filterType == ATTRIBUTE)
                    {
                        // The attribute test's result is returned directly, whether true or false.
                        return node.findAttrWithVal (strAttributeName, strFilterValue);
                    }
                else if (filterType == CHILD_ELEMENT_TEXT_VALUE)
                    {
                        // Direct element children are scanned in order, and the first one with a
                        // matching name and exactly equal text makes the node match.
                        TaggedData child = node.getFirstElementChild();
                        while (child != null)
                            {
                                if (TaggedData.nameMatches (strChildElementName, 0, child.getElementName(), child.getLocalNameStartPos(),
							    strChildElementName.length()))
                                    {
                                        String strText = child.getText();
                                        if (strText != null && strText.equals(strFilterValue))
                                            return true;
                                    }
                                child = child.getNextElementSibling();
                            }
                    }
                else
                    return true;
            }
        // Reached when the name differs or the type-specific test fails.
        return false;
    }
	
    /**
     * Get Filter Value
     */
    String getFilterValue()
    {
        return strFilterValue;
    }
	
    /**
     * Get Element name
     */
    String getElementName()
    {
        return strElementName;
    }
	
    /**
     * Basic filter to split the filter string
     */
    private String getSplitFilter (int offset, String strFilter)
    {
        // With offset 1 the leading '@' is skipped. For example, "@Name = 'abc'" gives the left
        // side "Name" and the value "abc".
        int index = strFilter.indexOf("=");
        if (index == -1)
            {
                String msg = StringUtil.printf (Messages.getString("TaggedDataFilter.5"), strFilter);
                throw new RuntimeException (msg);
            }
        String strLeftExp = strFilter.substring (offset, index);
        strLeftExp = strLeftExp.trim();
		
        // The value is stored on the instance, not returned, and quotes are removed only when the
        // value both starts and ends with the same quote character.
        strFilterValue = strFilter.substring (index+1, strFilter.length());
        strFilterValue = strFilterValue.trim();
        if (strFilterValue.length() > 0)
            {
                if (strFilterValue.charAt(0) == '"' &&
                    strFilterValue.endsWith("\"") )
                    strFilterValue = strFilterValue.substring (1, strFilterValue.length() - 1);
                else if (strFilterValue.charAt(0) == '\'' &&
                         strFilterValue.endsWith("'") )
                    strFilterValue = strFilterValue.substring (1, strFilterValue.length() - 1);
            }
        return strLeftExp;		
    }
}

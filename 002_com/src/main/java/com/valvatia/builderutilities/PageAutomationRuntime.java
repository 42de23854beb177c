package com.valvatia.builderutilities;

import com.valvatia.builders.webapp.methods.BeanCollectionDataRetriever;
import com.valvatia.builders.webapp.methods.BeanComparator;
import com.valvatia.builders.webapp.methods.XmlComparator;
import com.valvatia.builders.webapp.pageautomation.StandardFormatter;
import com.valvatia.builders.webapp.pageautomation.content.ColumnCalculator;
import com.valvatia.methods.IInputFieldFormatter;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IXml;
import com.valvatia.util.MultipleComparator;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataConverter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.SchemaSampleData;
import com.valvatia.xml.schema.Schema;

import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * A collection of static methods that are intended to be accessible by page automation
 * scripts.  Methods include initializing values in variables, modifying XML document
 * fragments and sorting of data.
 * 
 */
public class PageAutomationRuntime
{
	private static final String READABLE_NAME = "readableName"; //$NON-NLS-1$
	public static final String REQUIRED_MESSAGE = Messages.getString("PageAutomationRuntime.This_field_is_required._1"); //$NON-NLS-1$

	WebAppAccess waa;
	Variables variables;

	public PageAutomationRuntime(WebAppAccess waa)
	{
		this.waa = waa;
		variables = waa.getVariables();
	}
	/**
	 * Set a variable to the specified value.  The variable's type is changed to String
	 * if it was undefined.
	 */
	public void setValueFromString(String variableName, String value)
	{
		value = cleanUpValue(value);
		Variable var = getVariable(variableName);
		try
		{
			// A null value, which includes all-blank input after cleanUpValue, clears the variable
			// instead of parsing it.
			if (value == null)
				var.setValue(null);
			else 
				var.setValueFromString(value);
		} catch(Exception ex)
		{
			// This variable must not be one we can set from a string, so let's just set it as a string
			try
			{
				// Falls back to storing the raw String. If even that is rejected, the variable
				// ends up null.
				var.setValue(value);
			} catch (Exception ex2)
			{
				var.setValue(null);
			}
		}
	}
	/**
	 * Set a node with the specified name in a XML variable to the given value.
	 * 
	 * Differs from setValueFromString by creating a top-level node if the variable
	 * is undefined. If the node exists already then the text of the node is set.
	 */
	public void setXmlVariableNode(String variableName, String topNodeName, String xpath, String value)
	{
		value = cleanUpValue(value);
		Variable var = getVariable(variableName);
		// The variable must hold an IXml or null. The top node is created only when it is null.
		IXml node = (IXml)var.getValue();
		if (node == null)
		{
			node = XmlUtil.create(topNodeName);
			var.setValue(node);
		}
		// With a null xpath, the text of the top node itself is set.
		if (xpath == null)
			node.setText(value);
		else
			node.setText(xpath, value);
	}

	/**
	 * Clean up the given string value.  If it is all whitespace
	 * return null, otherwise the value with leading and trailing
	 * whitespace removed.
	 * 
	 * @param value The string to clean up
	 * @return null if value is empty or contains only whitespace, else
	 * 	a string with leading and trailing whitespace removed.
	 */
	protected static String cleanUpValue(String value)
	{
		if (value != null)
		{
			// Examples: "  " becomes null and " a " becomes "a". Null passes through unchanged.
			value = value.trim();
			if (value.length() == 0)
				value = null;
		}
		return value;
	}
	/**
	 * Return a variable with the specified name, creating a new one if necessary. The variable's
	 * value is not changed if the variable already exists. A new variable is created with
	 * type String and an undefined (null) value.
	 * @param variableName
	 * @return
	 */
	protected Variable getVariable(String variableName)
	{
		Variable var = variables.getVariable(variableName);
		// New variables are created with type "String" and no value. An existing variable is
		// returned untouched.
		if (var == null)
			var = variables.addVariable(variableName, "String"); //$NON-NLS-1$
		return var;
	}
	
	/**
	 * This method is meant to find the BeanCollectionDataRetriever associated with this variablename
	 * if there is none return the collection name passed in
	 */
	public String getOriginalBeanCollectionVarname(String variableName) {
		try {
			Variable v = variables.getVariable(variableName);
			if (v != null) {
				// Follows the chain from paging data variable to paging reference to the
				// retriever, and returns the retriever's collection variable name. Any failure
				// along the chain, such as a missing variable, is printed and leaves the name
				// passed in unchanged.
				String paname  = (String)v.getProperty("valvatia.IsPagingDataVariable"); //$NON-NLS-1$
		        if (paname != null ) {
			        Variable pavar = variables.getVariable(paname);
			        String retriever = (String)pavar.getProperty("valvatia.PagingReference"); //$NON-NLS-1$
			        BeanCollectionDataRetriever dr = (BeanCollectionDataRetriever)variables.getVariable(retriever).getValue();
			        variableName = dr.getCollectionVar().getName();
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return variableName;
	}
    /**
     * Scan a xml element for immediate children with the specified name, and
     * return their contents in a comma-separated list.
     * 
     * @param parent Element whose child elements will be scanned
     * @param childName Named used to identify the children to be added to the list.
     * @return A string containing a comma-separated list of the child contents for the
     *     children that match the specified name. Returns an empty string (not null)
     *     if there are no children, or no children have the specified name. The values
     *     are inserted as-is. 
     */
    public static String makeCommaSeparatedList(IXml parent, String childName)
    {
        StringBuffer buffer = new StringBuffer();
        IXml child = null;
        if (parent != null)
            child = parent.getFirstChildElement();
        while (child != null)
        {
            if (child.getName().equals(childName))
            {
                // Unlike buildCommaSeparatedList, values are joined with a bare comma and never
                // quoted or skipped when empty. For example, children "a", "" and "b" give "a,,b".
                if (buffer.length() != 0)
                    buffer.append(',');
                buffer.append(child.getText());
            }
            child = child.getNextSiblingElement();
        }
        return buffer.toString();
    }
    /**
     * Add an error message entry to an existing XML error list.
     * 
     * @param errorRoot Node where the error is to be added.
     * @param elementName Name for the new error element.  The new node's
     *     text is the error message.
     * @param readableName Name of the field or page element with the error.
     * @param formatter IInputFieldFormatter object that identifies the error.
     */
    public static void addErrorMessageWithAppend(IXml errorRoot, 
            String elementName, 
            String readableName, 
            IInputFieldFormatter formatter,
            String append)
    {
    	String errmsg = formatter.getErrorMessage();
    	// The suffix is dropped only when the message is the very same String object as the
    	// formatter's required-field message. An equal but distinct string still gets the suffix.
    	if ((append != null) && (formatter instanceof StandardFormatter) && (errmsg == ((StandardFormatter)formatter).getRequiredFieldErrorMessage()))
    	{
    		append = null;
    	}
    	if (append != null)
    		errmsg += append;
        IXml node = errorRoot.addChildWithText(elementName, errmsg); 
        node.setAttribute(READABLE_NAME, readableName);
    }
    public static void addErrorMessage(IXml errorRoot, 
            String elementName, 
            String readableName, 
            IInputFieldFormatter formatter)
    {
        IXml node = errorRoot.addChildWithText(elementName, formatter.getErrorMessage()); 
        node.setAttribute(READABLE_NAME, readableName);
    }
    /**
     * Add an error message that applies to the entire input (rather than one of the individual input fields).
     * Strictly speaking, you could call addErrorMessage with null for the element name and it work
     * reasonably well, but this way the case is handled correctly.
     * Use this method only if the error reflects a global condition, use addErrorMessage
     * to add errors that correspond to a specific input field.
     * 
     * @param errorRoot Node where the error is to be added.
     * @param errorMessage The error string
     */
    public static void addTopLevelErrorMessage(IXml errorRoot, String errorMessage)
    {
        if ((errorMessage != null) && (errorMessage.length() != 0))
        {
	        IXml node = XmlUtil.create("ValidationError"); //$NON-NLS-1$
	        node.setText(errorMessage);
	        node.setAttribute(READABLE_NAME, Messages.getString("PageAutomationRuntime.Validation_Error_6")); //$NON-NLS-1$
	        // Inserted as the first child, so buildCombinedErrorString lists this message before
	        // all field errors. Null or empty messages add nothing.
	        errorRoot.insertBefore(node, errorRoot.getFirstChildElement());
        }
    }
    
    public static final String ERROR_INTRO = Messages.getString("PageAutomationRuntime.The_following_fields_have_errors__7"); //$NON-NLS-1$
    /**
     * Combine all of the errors in the named variable into a single string.
     * 
     * @param variableName Name of an XML variable with error messages as children.
     * @return A String containing all of the error messages, or null if there are
     *     no errors
     */
    public static String buildCombinedErrorString(WebAppAccess webAppAccess, String variableName)
    {
        IXml xml = webAppAccess.getVariables().getXml(variableName);
        return buildCombinedErrorString(xml);
    }
    /**
     * Combine all of the errors in errorRoot into a single string.
     * 
     * @param errorRoot An XML element with error messages as children.
     * @return A String containing all of the error messages, or null if there are
     *     no errors
     */
    public static String buildCombinedErrorString(IXml errorRoot)
    {
        String result = null;
        if (errorRoot != null)
        {
            IXml node = errorRoot.getFirstChildElement();
            if (node != null)
            {
                // Produces ERROR_INTRO followed by one "<br />\nName: message" line per child
                // element. A root with no child elements yields null rather than just the intro.
                StringBuffer buffer = new StringBuffer(ERROR_INTRO);
                while (node != null)
                {
                    buffer.append("<br />\n");  //$NON-NLS-1$
                    buffer.append(node.getAttribute(READABLE_NAME));
                    buffer.append(": ");  //$NON-NLS-1$
                    buffer.append(node.getText());
                    node = node.getNextSiblingElement();
                }
                result = buffer.toString();
            }
        }
        return result;
    }
    /**
     * Build a comma-separated list of the values of the specified child nodes.
     * 
     * <p>For example, given XML data like this<br>
     * [code]
     * <Node>
     *   <Item>Item 1</Item>
     *   <Other>Ignore this node</Other>
     *   <Item>Other Item</Item>
     * </Node>
     * [/code]
     * Calling buildCommaSeparatedList(nodeElement, "Item") will return the string
     * "Item 1, Other Item".
     * 
     * <p>Values that contain a comma will be enclosed in double quotes, because otherwise
     * the list would be confusing and ambiguous. Call parseCommaSeparatedList to restore
     * the list to a XML structure that matches the original document.
     * 
     * @param parent Parent node of the children to be combined
     * @param tagName Name of child nodes to be added to the list. If null,
     *     all child nodes will be used.
     */
    public static String buildCommaSeparatedList(IXml parent, String tagName)
    {
        StringBuffer result = new StringBuffer();
        // Unlike makeCommaSeparatedList, parent must not be null.
        IXml node = parent.getFirstChildElement();
        while (node != null)
        {
            if ((tagName == null) || (tagName.equals(node.getName())))
            {
                String text = node.getText();
                if ((text != null) && (text.length() != 0))
                {
                    if (result.length() != 0)
                        result.append(", ");  //$NON-NLS-1$
                    // Values containing a comma are wrapped in double quotes so
                    // parseCommaSeparatedList can read them back as one value. For children "a",
                    // "b,c" and "" the result is: a, "b,c". Empty text is skipped entirely.
                    if (text.indexOf(',') == -1)
                        result.append(text);
                    else
                    {
                        result.append('"');
                        result.append(text);
                        result.append('"');
                    }
                }
            }
            node = node.getNextSiblingElement();
        }
        return result.toString();
    }
    /**
     * Parse a comma-separated list and create a set of like-named children.
     * 
     * <p>Existing nodes with the specified name are removed, and a node for
     * each value in the specified data is added in the original position.
     * 
     * <p>For example, give this XML
     * [code]
     * <Attributes>
     *   <Attribute>A</Attribute>
     *   <Ignore>This Node</Ignore>
     *   <Attribute>B</Attribute>
     * </Attributes>
     * [/code]
     * 
     * Calling: parseCommaSeparatedList(node, "Attribute", "X, Y, Z");
     * will result in:
     * [code]
     * <Attributes>
     *   <Attribute>X</Attribute>
     *   <Attribute>Y</Attribute>
     *   <Attribute>Z</Attribute>
     *   <Ignore>This Node</Ignore>
     * </Attributes>
     * [/code]
     * 
     * <p>Note that double quotes are removed, even if they are fairly random.  In addition,
     * there is no way to embed a comma or quote in the result list.  The format isn't
     * particularly robust, it is intended to parse what buildCommaSeparatedList
     * can produce so that the original XML can be recreated.
     * 
     * <p>If white space is trimmed, and not within quotes.
     * 
     * @param parent Parent of the nodes in the list. All nodes with the specified name will
     *     be removed, before adding the items from the list.  New nodes are inserted in the
     *     original position of the removed nodes (or at the end if no nodes had the specified name).
     * @param tagName Name of nodes which make up the list to be created.
     * @param data The comma-separated list (described above).  If null, or empty or no values
     *     are encountered, nodes will be removed.
     */
    public static void parseCommaSeparatedList(IXml parent, String tagName, String data)
    {
        IXml insertionPosition = null;
        IXml node = parent.getFirstChildElement();
        while (node != null)
        {
            if (node.getName().equals(tagName))
            {
                // Records the sibling after the last removed matching node. New nodes go there, so
                // a list that was split by other elements ends up grouped at the old position of
                // its last member. If nothing matched, this stays null and new nodes are added at
                // the end.
                insertionPosition = node.getNextSiblingElement();
                parent.removeChildElement(node);
            }
            node = node.getNextSiblingElement();
        }
        if (data != null)
        {
            data = data.trim();
            while (data.length() != 0)
            {
                // A value may be quoted with either " or '. The closing quote must match the
                // opening one. An unterminated quote takes the rest of the string as the value.
                char qChar = 0;
                char firstChar = data.charAt(0);
                if (firstChar == '"')
                    qChar = '"';
                else if (firstChar == '\'')
                    qChar = '\'';
                String str;
                if (qChar != 0)
                {
                    int pos = data.indexOf(qChar, 1);
                    if (pos == -1)
                    {
                        str = data.substring(1);
                        data = ""; //$NON-NLS-1$
                    }
                    else
                    {
                        str = data.substring(1, pos);
                        pos++;
                        // After a closing quote, blanks are skipped and one optional comma is
                        // consumed. For "'a,b' , c" the values are "a,b" and "c".
                        while ((pos < data.length()) && (Character.isWhitespace(data.charAt(pos))))
                            pos++;
                        if (pos == data.length())
                            data = ""; //$NON-NLS-1$
                        else if (data.charAt(pos) == ',')
                            data = data.substring(pos + 1).trim();
                        else
                            data = data.substring(pos).trim();
                    }
                }
                else
                {
                    int pos = data.indexOf(',');
                    if (pos == -1)
                    {
                        str = data;
                        data = ""; //$NON-NLS-1$
                    }
                    else
                    {
                        // Unquoted values end at the next comma. Trailing blanks before the comma
                        // are kept, and only the remaining data is trimmed. "X ,Y" gives "X " and
                        // "Y", and "X,,Y" creates an empty middle node.
                        str = data.substring(0, pos);
                        data = data.substring(pos + 1).trim();
                    }
                }
                IXml newNode = XmlUtil.create(tagName);
                newNode.setText(str);
                // Each new node is inserted before the same fixed position, so the values keep
                // their list order.
                parent.insertBefore(newNode, insertionPosition);
            }
        }
    }
    /**
     * Sort an Xml Nodeset
     * 
     * <p>The set of children of 'data' are copied to a temporary list, and
     * sorted. If the children were already in sorted order, they are
     * put back in reverse order.
     * 
     * <p>Child nodes in 'data' are not actually moved to a new location.
     * 
     * @param data The XML document fragment to be sorted
     * @param sortBy XPath expression identifying the key value within children of data
     *     The default compare type of CaseInsensitive will be used
     */
    public static void sortXml(IXml data, String sortBy)
    {
        sortXml(data, sortBy, "CaseInsensitive", null); //$NON-NLS-1$
    }
    /**
     * Sort an Xml Nodeset
     * 
     * <p>The set of children of 'data' are copied to a temporary list, and
     * sorted. If the children were already in sorted order, they are
     * put back in reverse order.
     * 
     * <p>Child nodes in 'data' are not actually moved to a new location.
     * 
     * @param data The XML document fragment to be sorted
     * @param sortBy XPath expression identifying the key value within children of data
     * @param dataType The kind of comparison to be used.  Must be one of:<br>
     *     CaseInsensitiveString<br>
     *     CaseSensitiveString<br>
     *     Integer<br>
     *     Decimal<br> 
     *     Date<br>
     *     DateTime
     */
    public static void sortXml(IXml data, String sortBy, String dataType)
    {
        sortXml(data, sortBy, dataType, null);
    }
    
    /**
     * Sort a bean collection
     * 
     * @param collection The bean collection to be sorted
     * @param getter The bean property to be sorted.-
     * @param dataType The comparison method to be used. Must be one of:<br>
     *      String<br>
     *      CaseSensitive<br>
     *      CaseInsensitive<br>
     *      Integer<br>
     *      Double<br>
     *      Date
     * @param dateFormat The java.text.DateFormat format string to be use to parse
     *      the string into a date. Only used for Date sort method.
     */
    public static void sortBeanCollection(Collection collection, String getter, String dataType, String dateFormat)
    {
    	if (collection == null || collection.isEmpty())
    		return;
        // The elements are copied before the collection is cleared, so the collection must support
        // clear and addAll. Null or empty collections are left untouched.
        Vector v = new Vector(collection);
        BeanComparator c = new BeanComparator();
        c.setGetter(getter);
        c.setCompareType(dataType);
        c.setDateFormat(dateFormat);
        Collections.sort(v, c);
        
        // Special case: if the collection was already in sorted order,
        // reverse the sorted list.
        boolean reverse = true;
        Iterator i = collection.iterator();
        int idx = 0;
        while (reverse && i.hasNext())
        {
            // Same toggle as sortXml: the check is by object identity. An already sorted
            // collection, including one whose elements all have equal keys, comes back reversed.
            // For example, [a, b, c] becomes [c, b, a], and a second call gives [a, b, c] again.
            if (i.next() != v.get(idx++))
            {
                reverse = false;
                break;
            }
        }
        if (reverse)
            Collections.reverse(v);
        collection.clear();
        collection.addAll(v);
        return;
    }
    
    /**
     * Sort a bean collection ascending or descending
     * 
     * @param collection The bean collection to be sorted
     * @param getter The bean property to be sorted.-
     * @param dataType The comparison method to be used. Must be one of:<br>
     *      String<br>
     *      CaseSensitive<br>
     *      CaseInsensitive<br>
     *      Integer<br>
     *      Double<br>
     *      Date
     * @param dateFormat The java.text.DateFormat format string to be use to parse
     *      the string into a date. Only used for Date sort method.
     * @param ascending True if the sort should be ascending, otherwise descending	
     */
    public static void sortBeanCollection(Collection collection, String getter, String dataType, String dateFormat, boolean ascending)
    {
    	if (collection == null || collection.isEmpty())
    		return;
        Vector v = new Vector(collection);
        BeanComparator c = new BeanComparator();
        c.setGetter(getter);
        c.setCompareType(dataType);
        c.setDateFormat(dateFormat);
        c.setAscending(ascending);
        // Direction comes from the comparator's ascending flag. Unlike the four-argument version,
        // an already sorted collection is not reversed.
        Collections.sort(v, c);
        collection.clear();
        collection.addAll(v);
        return;
    }
   
    /**
     * Sort an Xml Nodeset
     * 
     * <p>The set of childen of 'data' are copied to a temporary list, and
     * sorted. If the children were already in sorted order, they are
     * put back in reverse order.
     * 
     * <p>Child nodes in 'data' are not actually moved to a new location.
     * 
     * @param data The XML document fragment to be sorted
     * @param sortBy XPath expression identifying the key value within children of data
     * @param dataType The kind of comparison to be used.  Must be one of:<br>
     *     CaseInsensitiveString<br>
     *     CaseSensitiveString<br>
     *     Integer<br>
     *     Decimal<br> 
     *     Date<br>
     *     DateTime
     * @param dateFormat The java.text.DateFormat format string to be use to parse
     *      the string into a date. Only used for Date sort method.
     */
    public static void sortXml(IXml data, String sortBy, String dataType, String dateFormat)
    {
        sortXml(data, new String[]{sortBy}, new String[]{dataType}, dateFormat);
    }

    /**
     * Sort an Xml Nodeset
     * 
     * <p>The set of childen of 'data' are copied to a temporary list, and
     * sorted.
     * 
     * <p>Child nodes in 'data' are not actually moved to a new location.
     * 
     * @param data The XML document fragment to be sorted
     * @param sortBy XPath expression identifying the key value within children of data
     * @param dataType The kind of comparison to be used.  Must be one of:<br>
     *     CaseInsensitiveString<br>
     *     CaseSensitiveString<br>
     *     Integer<br>
     *     Decimal<br> 
     *     Date<br>
     *     DateTime
     * @param dateFormat The java.text.DateFormat format string to be use to parse
     *      the string into a date. Only used for Date sort method.
     * @param bAscending true for sorting in Ascending order, false for sorting in Descending order.
     */
    public static void sortXml(IXml data, String sortBy, String dataType, String dateFormat, boolean bAscending)
    {
        sortXml(data, new String[]{sortBy}, new String[]{dataType}, dateFormat, bAscending, null);
    }
    
    /**
     * Sort a set of XML elements within document 'data'.
     * 
     * <p> If data contains child elements each child element is added to
     * a list and sorted based on the 'sortBy' type expression applied to
     * the element.  The result of the sort is placed back within data
     * as the child elements of data.
     * 
     * <p> If the children were already in sorted order, they are
     * put back in reverse order.
     * 
     * <p> Child nodes in 'data' are not actually moved to a new location.
     * 
     * <p> This operation is primarily intendend to sort xml fragments based
     * on XPath type expressions.
     * 
     * <p> This method allows for sorting on multiple fields.  Each comparison is
     * made on the field specified in sortBy, and if the comparison results in
     * equality then the next field is tried.
     * 
     * @param data The XML document fragment to be sorted
     * @param sortBy XPath expressions identifying the elements within children of data to be used for sorting.
     * @param dataType The kind of comparison to be used.  Must be one of:<br>
     *     CaseInsensitiveString<br>
     *     CaseSensitiveString<br>
	 *	   US_CaseSensitive (like String but honors US conventions)<br>
     *     Integer<br>
     *     Decimal<br> 
     *     Date<br>
     *     DateTime<br>
     *	   IgnorePrefix (for strings with numeric suffix field)<br>
     * @param dateFormat The java.text.DateFormat format string to be use to parse
     *      the string into a date. Only used for Date sort method.
     */
    public static void sortXml(IXml data, String sortBy[], String dataType[], String dateFormat)
    {
        // A null argument, an empty key list, or a dataType array that differs in length from
        // sortBy makes this a silent no-op. dataType[i] pairs with sortBy[i].
        if (data == null || sortBy == null || sortBy.length == 0 || dataType == null || dataType.length != sortBy.length)
            return;

        // Just as simple optimization, if there are no children,
        // it's already sorted!
        IXml firstElement = data.getFirstChildElement();
        if (firstElement == null)
            return;

		// Create comparators
        Comparator[] comparators = new Comparator[sortBy.length];
        for (int i = 0; i < sortBy.length; i++)
        {
            XmlComparator c = new XmlComparator(sortBy[i], dataType[i]);
            // A null or empty dateFormat leaves the comparator's own default in place.
            if (dateFormat != null && dateFormat.length() > 0)
                c.setDateFormat(dateFormat);
            comparators[i] = c;
        }

        Vector v = new Vector();
        IXml node = data.getFirstChildElement();
        while (node != null)
        {
            v.add(node);
            node = node.getNextSiblingElement();
        }

        Comparator c;
        // With several keys, MultipleComparator applies them in array order, and a later key
        // breaks ties left by an earlier one.
        if (comparators.length == 1)
            c = comparators[0];
        else
            c = new MultipleComparator(comparators);

        Collections.sort(v, c);

        // Special case: if the children were already in sorted order,
        // put them back in reverse order.
        boolean reverseSort = true;
        Iterator iter = v.iterator();
        node = data.getFirstChildElement();
        while (iter.hasNext()) {
            IXml item = (IXml)iter.next();
            // Compares node identity, not content, against the current child order. The loop stops
            // at the first child that moved.
            if (item != node) {
            	reverseSort = false;
            	break;
            }
            node = node.getNextSiblingElement();
        }

        data.removeChildren();

        iter = v.iterator();
        IXml lastNode = null; // Used when reverseSort is true
        while (iter.hasNext()) {
            IXml item = (IXml)iter.next();
            if (reverseSort)
            {
                // Inserting each item before the one inserted just before it reverses the list.
                // For sorted A, B, C: A goes to the end, B before A, then C before B, giving C, B,
                // A.
                data.insertBefore(item, lastNode);
                lastNode = item;
            }
            else
                data.addChildElement(item);
        }
    }
    /**
     * Sort a set of XML elements within document 'data'.
     * 
     * <p> If data contains child elements each child element is added to
     * a list and sorted based on the 'sortBy' type expression applied to
     * the element.  The result of the sort is placed back within data
     * as the child elements of data.
     * 
     * <p> Child nodes in 'data' are not actually moved to a new location.
     * 
     * <p> This operation is primarily intendend to sort xml fragments based
     * on XPath type expressions.
     * 
     * <p> This method allows for sorting on multiple fields.  Each comparison is
     * made on the field specified in sortBy, and if the comparison results in
     * equality then the next field is tried.
     * 
     * @param data The XML document fragment to be sorted
     * @param sortBy XPath expressions identifying the elements within children of data to be used for sorting.
     * @param dataType The kind of comparison to be used.  Must be one of:<br>
     *     CaseInsensitiveString<br>
     *     CaseSensitiveString<br>
	 *	   US_CaseSensitive (like String but honors US conventions)<br>
     *     Integer<br>
     *     Decimal<br> 
     *     Date<br>
     *     DateTime<br>
     *	   IgnorePrefix (for strings with numeric suffix field)<br>
     * @param dateFormat The java.text.DateFormat format string to be use to parse
     *      the string into a date. Only used for Date sort method.
     * @param bAscending true for sorting in Ascending order, false for sorting in Descending order.     
     */
    public static void sortXml(IXml data, String sortBy[], String dataType[], String dateFormat, boolean bAscending)
    {
    	sortXml(data, sortBy, dataType, dateFormat, bAscending, null);
    }
    /**
     * Sort a set of XML elements within document 'data'.
     * 
     * <p> If data contains child elements each child element is added to
     * a list and sorted based on the 'sortBy' type expression applied to
     * the element.  The result of the sort is placed back within data
     * as the child elements of data.
     * 
     * <p> Child nodes in 'data' are not actually moved to a new location.
     * 
     * <p> This operation is primarily intendend to sort xml fragments based
     * on XPath type expressions.
     * 
     * <p> This method allows for sorting on multiple fields.  Each comparison is
     * made on the field specified in sortBy, and if the comparison results in
     * equality then the next field is tried.
     * 
	 * <p> If only one sortBy field is included and locale is not null, function uses
	 * Collator to sort with respect to regions languange specified in locale.
	 * 
     * @param data The XML document fragment to be sorted
     * @param sortBy XPath expressions identifying the elements within children of data to be used for sorting.
     * @param dataType The kind of comparison to be used.  Must be one of:<br>
     *     CaseInsensitiveString<br>
     *     CaseSensitiveString<br>
	 *	   US_CaseSensitive (like String but honors US conventions)<br>
     *     Integer<br>
     *     Decimal<br> 
     *     Date<br>
     *     DateTime<br>
     *	   IgnorePrefix (for strings with numeric suffix field)<br>
     * @param dateFormat The java.text.DateFormat format string to be use to parse
     *      the string into a date. Only used for Date sort method.
     * @param bAscending true for sorting in Ascending order, false for sorting in Descending order.
	 * @param locale The locale for the regions language to use for string sorting comparisons. 
	 * If the locale parameter is null, a bytewise string sort is used instead of a collated string sort.
     */
    public static void sortXml(IXml data, String sortBy[], String dataType[], String dateFormat, boolean bAscending, Locale locale)
    {
		Collator collator = null;
        if (data == null || sortBy == null || sortBy.length == 0 || dataType == null || dataType.length != sortBy.length)
            return;

        // Just as simple optimization, if there are no children,
        // it's already sorted!
        IXml firstElement = data.getFirstChildElement();
        if (firstElement == null)
            return;
            
        Vector v = new Vector();
        IXml node = data.getFirstChildElement();
        while (node != null)
        {
            v.add(node);
            node = node.getNextSiblingElement();
        }

		// A Collator is used only when there is a single sort key, a locale is given, and
		// dataType[0] is exactly "CaseInsensitive" or "CaseSensitive". Every other combination
		// falls back to the plain XmlComparator.
		if ((sortBy.length == 1) && (locale != null)) {
			int fStrength = -1;
			
			// The String dataType is assumed to Case Sensitive with respect to languages that use case.
			if ("CaseInsensitive".equals(dataType[0])) { //$NON-NLS-1$
				// SECONDARY strength ignores case differences but still tells accented letters
				// apart.
				fStrength = Collator.SECONDARY;
			}
			
			// The CaseSensitive dataType is assumed to be bytewise sensitive to character case and
			// position of diacritical marks.
			if ("CaseSensitive".equals(dataType[0])) { //$NON-NLS-1$
				// TERTIARY strength also tells case apart, so "a" and "A" compare unequal.
				fStrength = Collator.TERTIARY;
			}
			
			if (fStrength != -1) {
				collator = Collator.getInstance(locale);
				collator.setStrength(fStrength);
			}
		}
		
		// Create comparators
        Comparator[] comparators = new Comparator[sortBy.length];
        for (int i = 0; i < sortBy.length; i++)
        {
        	XmlComparator c = null;
            
			if (collator != null) {
				c = new XmlComparator(sortBy[i], dataType[i], collator);
			} else {
				c = new XmlComparator(sortBy[i], dataType[i]);
			}
            
            if (dateFormat != null && dateFormat.length() > 0)
                c.setDateFormat(dateFormat);
            c.setAscending(bAscending);
            comparators[i] = c;
        }
        
        Comparator c;
        if (comparators.length == 1)
            c = comparators[0];
        else
            c = new MultipleComparator(comparators);
        
        // This variant never reverses an already sorted set. Direction comes only from bAscending,
        // which is set on every comparator.
        Collections.sort(v, c);

        Iterator iter = v.iterator();
        data.removeChildren();

        iter = v.iterator();
        while (iter.hasNext()) {
            IXml item = (IXml)iter.next();
            data.addChildElement(item);
        }
    }
    
    /**
     * Add a new XML child node to a parent node.
     * 
     * <p>If other nodes with the same node name exist within parent, the new node is
     * inserted after all of them. If no such nodes exists, the node is added at the
     * end of parent.</p>
     * 
     * <p>To add a specific element to a parent node, $df_parent$ could be used as the
     * XPath expression for parent. For example:<br>
     * $XmlVarName/ElementName/$df_parent$
     * </p>
     * 
     * <p>This method returns the new node so that attributes can be easily added to it:<br>
     * addXmlNode($XmlVarName/Node$df_parent$, "Child");
     * </p>
     *  
     * @param parent Parent of the new element
     * @param nodeName Name of the new node
     * @return The newly added node, or null if there was an error
     */
    public static IXml addXmlNode(IXml parent, String nodeName)
    {
        IXml result = null;
        if (parent != null)
        {
            IXml sib = parent.findElement(nodeName);
            // Skips only the run of same-named siblings that starts at the first match. For
            // children A, B, A, a new A goes between the first A and B. With no match, sib is null
            // and the node is added at the end.
            while (sib != null && sib.getName().equals(nodeName))
                sib = sib.getNextSiblingElement();
            
            result = XmlUtil.create(nodeName);
            parent.insertBefore(result, sib);
        }
        return result;
    }
    
    /**
     * Get a specific XML child node of a parent node.
     * 
     * <p>To add a specific element to a parent node, $df_parent$ could be used as the
     * XPath expression for parent. For example:<br>
     * $XmlVarName/ElementName/$df_parent$
     * </p>
     * 
     * @param parent Parent of the element
     * @param nodeName Name of the node to locate
     * @param ordinal Which node to locate (first, second, etc.)
     * @return The located node, or null if it was not found
     * 
     * @see addXmlNode
     */
    public static IXml locateXmlNode(IXml parent, String nodeName, int ordinal)
    {
        IXml node = null;
        if (parent != null)
        {
            node = parent.findElement(nodeName);
            while (node != null)
            {
                // The ordinal is 1-based, and values of 1 or less return the first match. The walk
                // steps over siblings of any name, and the node reached must itself carry
                // nodeName. For Item, Other, Item, ordinal 2 lands on Other and returns null.
                if (--ordinal > 0)  // It was greater than one, move to next sibling
                    node = node.getNextSiblingElement();
                else
                    break;
            }
            if (node == null)
                ; // was not found
            else if (!node.getName().equals(nodeName))
                node = null;
        }
        return node;
    }
    
    /**
     * Remove a specific XML child node of a parent node.
     * 
     * To add a specific element to a parent node, $df_parent$ could be used as the
     * XPath expression for parent. For example:<br>
     * $XmlVarName/ElementName/$df_parent$
     * 
     * @param parent Parent of the element
     * @param nodeName Name of the node to remove
     * @param ordinal Which node to locate (first, second, etc.)
     * 
     * @see addXmlNode
     */
    public static void removeXmlNode(IXml parent, String nodeName, int ordinal)
    {
        IXml node =  locateXmlNode(parent, nodeName, ordinal);
        if (node != null)
            parent.removeChildElement(node);
    }
    
    /**
     * Set the value of a variable to the clone of a given object.
     * 
     * If value is a IXml node it is cloned by this function, otherwise this function is
     * identical to a call to assign. See assign for the parameter descriptions.
     */
	public static void assignClone(WebAppAccess webAppAccess, String target, Object source, boolean append)
    {
    	// Only IXml sources are cloned, so the variable does not share a node with the source
    	// document. Other objects are passed through as they are.
    	if ((source != null) && (source instanceof IXml))
    		source = ((IXml)source).cloneElement();
    	assign(webAppAccess, target, source, append);
    }
    
    /** 
     * Set the value of a variable.
     * 
     * If target is of the form variableName then the variable is set (or appended)
     * directly.
     * 
     * If target is of the form variableName/$ then the variable is appended.  Initially
     * the variable must be either an empty string or an XML variable and entire document
     * is selected.
     * 
     * If target is of the form variableName/tagName or variableName/xpath then 
     * 
     * 	- if the variable's value is not defined, and xpath in target starts with tagName, then
     * 	  the variable is set to a new Xml object, using tagName as top-level tag.  (If the
     *	  xpath expression does not start with tagName then a new top-level tag with hte 
     * 	  specified name is created, and the xpath expression's first segment will be its
     *    child node.
     * 	- if the variable's value is not defined and xpath does not start with
     *    tagName, then the variable is set to a new Xml object, using tagName as 
     *    the top-level tag, and the xpath expression defines a child element of this
     *    top-level tag.
     * 	- if the variable's value is defined (as an Xml object), then xpath locates a
     *    specific child node.  If the node is not found it is created; if it is found
     *    then it is used directly.
     * 
	 * @param target Target identifying the value to be set
	 * @param source New variable value
	 * @param append If false then any original value in the variable is replaced
	 * @see {@link #assign(WebAppAccess, String, String, Object, boolean)}
	 */
    public static void assign(WebAppAccess webAppAccess, String target, Object source, boolean append)
    {
        // Locate top-level tag in xpath
        String targetOffset = null;
        // Splits at the first '/' only. "Var/Root/Item" gives variable "Var" and offset
        // "Root/Item". A target with no '/' gets a null offset, which assigns the variable
        // directly.
        int pos = target.indexOf('/');
        if (pos > -1)
        {
            // An xpath is specified. This is target|XPath...
            targetOffset = target.substring(pos + 1);
            target = target.substring(0, pos);
        }
        
        assign(webAppAccess, target, targetOffset, source, append);
    }
    
    /**
	 * Set the value of a variable.
	 *
	 * <p>Determines if the node a target is an attribute, and if so splits it appropriately.
	 * 
	 * <p>Evaluates target and source attributes to assign a variable. There are three cases
	 * that are handled by this method:
	 * <li>Simple variable. Simple variable are assigned (or appended if requested)
	 * <li>Whole XML Variable. Source is appended to variable root
	 * <li>A node within an XML variable. XML variable and node are located or created,
	 * and then source is appended to the named node.
	 * 
	 * <p>Parameters 
	 * 
	 * @param targetVariable name of the target variable
	 * @param targetOffset offset within the targetVariable
	 * @param source source value for the assignment
	 * @param append If false any original value in the variable is replaced
	 * @see {@link #assign(WebAppAccess, String, Object, boolean)}
	 */
    public static void assign(WebAppAccess webAppAccess, String targetVariable, String targetOffset, Object source, boolean append)
    {
        Variables variables = webAppAccess.getVariables();
        // The variable must already exist. Unlike getVariable, assign never creates it.
        Variable targetVar = variables.getVariable(targetVariable);
        
        if (targetOffset == null || targetOffset.length() == 0)
        {
            // Handle simple variables separately to avoid collateral effects
            if (append)
            {
                // DataConverter.append decides how old and new values combine.
                targetVar.setValue(DataConverter.append(targetVar.getValue(), source));
            }
            else
            {
                targetVar.setValue(source);
            }
        }
        else
        {
            // Locate top node name in xpath
            String topNodeName = null;
            // Only the first path segment names the top node. For "Root/Item", topNodeName is
            // "Root" and targetOffset stays "Root/Item". For plain "Root", targetOffset becomes
            // null, so the top node itself is the target.
            int pos = targetOffset.indexOf('/');
            if (pos == -1)
            {
                topNodeName = targetOffset;
                targetOffset = null;
            }
            else
                topNodeName = targetOffset.substring(0, pos);
    
			// Retrieve variable's value
			IXml topNode = variables.getXml(targetVariable);
			boolean schemaTypedVar = false;
			
	        String schemaPath = null;
	        Schema schema = null;
	        if ("XMLData".equals(targetVar.getType()) //$NON-NLS-1$
					&& (schemaPath = targetVar.getSchemaPath()) != null) {
				// This is a schema-typed variable to which the function was requested to append data.
	        	// If this is a first assignment or if the data will be assigned to the top 
	        	// level node, then the function will create a sample data for this top node 
	        	// using corresponding schema. (If the request is to assign data to some 
	        	// descendant node then variable itself is expected to be properly structured.)
				schema = SchemaSampleData.getSchema(webAppAccess.getWebApp(), schemaPath);
				
				// The schema is used only when the offset has no ':' prefix. In addition, the
				// variable must be empty, or the target must be the top node, or the offset must
				// start with the existing top node's local name.
				if (schema != null
						&& (targetOffset == null || targetOffset.indexOf(':') == -1)
						&& (topNode == null || targetOffset == null || targetOffset
								.startsWith(topNode.getLocalName()))) {
					// Namespace prefixes are not supported yet so that if targetOffset
					// contains one the schema will not be used. Also samples data should 
					// be created here only if data is placed into top node and this top node
					//doesn't exist yet or targetOffset doesn't contain top node name. 
					
					schemaTypedVar = true;
					
					// Finally, here is the path within schema.
					schemaPath = schemaPath.substring(schemaPath.indexOf('/') + 1);
				}
			}

            // If the variable is undefined, then setting any OFFSET creates
            // an XML variable.
	        
			if (topNode == null) {
	        	// If this is a schema-typed variable, then sample data, structured according to schema,
	        	// will be created here.
				if (schemaTypedVar) {
					topNode = SchemaSampleData
							.createTopNode(topNodeName, schemaPath, schema);
				} else {
					topNode = XmlUtil.create(topNodeName);
				}
				
				// And the new value need to be set.
				targetVar.setValue(topNode);
			}
            
            IXml targetNode = topNode;
            String attributeName = null;
            // If the variable was prior to this point, the variable now
            // exists and is of XML type, and topNode is the top-level node.
            // Now, handle the simple case... when no OFFSET was specified.
            if (targetOffset != null)
            {
	    		// Split off the leaf node name
	    		pos = targetOffset.lastIndexOf('/');
	    		// An attribute is split off only when at least two characters follow the last
	    		// slash. For "Root/Item/@id", attributeName becomes "id" and targetOffset becomes
	    		// "Root/Item". A trailing "/@" is left as part of the path.
	    		if ((pos != -1) && (pos < targetOffset.length() - 2))
	    		{
	    			if (targetOffset.charAt(pos + 1) == '@')
	    			{
	    				attributeName = targetOffset.substring(pos + 2);
	    				targetOffset = targetOffset.substring(0, pos);
	    			}
	    		}
	
	    		// Look up the parent for usage with insertAfter
                targetNode = topNode.findElement(targetOffset);
                if (targetNode == null)
                {
                	if (schemaTypedVar) {
                		targetNode = SchemaSampleData.createPath(topNode, targetOffset, schemaPath, schema);
                	} else {
                		targetNode = topNode.createPath(targetOffset);
                	}
                }
            }
            
            // There now exists a node, possibly "" lengthened to include
            // the first node reference.
            // This is to view the node only...
            // More to do here to allow this to work on a node other than child of root
            if (attributeName == null)
            {
                // handle nodes
                // Don't clear the variable if appending a node to itself...
                if ((!(source instanceof IXml)) || (targetNode != (IXml)source) )
                {
                    // Without append, both child elements and text are cleared, so the source
                    // replaces the whole previous content of the node.
                    if (!append)
                    {
                        targetNode.removeChildren();
                        targetNode.setText(null);
                    }
                    DataConverter.append(targetNode, source);
                }
                targetVar.notifyValueChanged();
            }
            else
            {
                String result = DataConverter.toString(source);
                if (append)
                {
                    String attr = targetNode.getAttribute(attributeName);
                    result = StringUtil.strcat(attr, result);
                }
                // An empty or null result, after any append, removes the attribute instead of
                // setting it to "".
                if (result == null || result.length() == 0)
                    targetNode.removeAttribute(attributeName);
                else
                    targetNode.setAttribute(attributeName, result);
                targetVar.notifyValueChanged();
            }
        }
    }
    /**
     * Parse a string into an int, safely.  If the string is null, empty or not a valid
     * integer, then the function returns zero.
     * 
     * If the entire string is not a valid integer, then the function uses whatever leading
     * portion, if any, is a valid integer. Once the parsing hits an invalid character,
     * the parse stops.
     * 
     * @param text The string to be parsed
     * @return The integer value of any numbers found at the front of the string.
     */
    public static int safeParseInt(String text)
    {
        // Null, empty or non-numeric text yields 0 rather than throwing.
        return StringUtil.safeParseInt(text, 0);
    }
    
    /**
     * Parse a string into an double value, safely.  If the string is null, empty or not a valid
     * double, then the function returns zero.
     * 
     * @param text The string to be parsed
     * @return The double value of the string, or zero.
     */
    public static double safeParseDouble(String text)
    {
        double result = 0;
        if (text != null && text.length() != 0) 
            try
            {
                // Double.parseDouble ignores surrounding blanks and accepts forms like "1e3"
                // (1000.0) and "NaN". Null, empty or unparsable text gives 0.
                result = Double.parseDouble(text);
            }
            catch (NumberFormatException e)
            {
                result = 0;
            }
        return result;
    }
    
    /**
     * Determine if the given element is "empty" (i.e. has no child nodes).
     * 
     * @param parent The parent node to be examined.
     * @return true if the parent node has no child elements, OR is null.  False
     *     if the parent node has one or more child elements.
     */
    public static boolean isEmpty(IXml parent)
    {
        if (parent == null)
            return true;
        // Only child elements count. A parent holding just text is still reported as empty.
        return (parent.getFirstChildElement() == null);
    }

    /* getColumnCalculatorResult(String calcClass, String columnName, String operation,  String argument, IXml data);

     * @return output: String of the result.
     * @param calcClass: fully qualified calculation class name.
     * @param columnName: name of the column to be calculated
     * @param operation: string id of the operation to perform
     * @param argument: argument to calculation if needed otherwise null
     * @param data: XML node containing data to be calculated
     * 
     * 
     */
    public static String getColumnCalculatorResult (String calcClass, String columnName, String operation,  String argument, IXml data) {
    	String result = "";
    	if (calcClass != null && columnName != null && operation != null && data != null) {
    		// Returns "" when any required argument is null or the named class is not a
    		// ColumnCalculator.
    		Object calcObj = ExemplarManager.getClassInstance(calcClass);
    		if (calcObj instanceof ColumnCalculator) {
    			ColumnCalculator calc = (ColumnCalculator)calcObj;
    			result = calc.calculateResult(columnName, operation, argument, "", "", data);
    		}
    	}
	return result;
}

}

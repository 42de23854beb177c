package com.valvatia.util.xml;

import com.valvatia.util.StringUtil;

import java.util.Map;

/**
 * This is a class which allows an attribute to be represented into a node.
 */

public class XmlAttribute
{
	protected String namespaceURI = null;
	protected String localName = null;
	protected String prefix = null;
	protected String value = null;

	/**
	 * Constructor
	 * @param attributeName can be <prefix:localName>
	 * @param value is the atribute's value
	 */
	public XmlAttribute(String attributeName, String value)
	{
		parseAttributeName(attributeName);
		this.value = value;
		if (prefix == null || prefix.length() == 0) {
			namespaceURI = null;
		} //end if
	
	} //end constructor

	/**
	 * Constructor
	 * @param attributeName can be <prefix:localName>
	 * @param value is the atribute's value
	 * @param namespaceURI is the atribute's namespace URI
	 */
	public XmlAttribute(String attributeName, String value, String namespaceURI)
	{
		parseAttributeName(attributeName);
		this.value = value;
		this.namespaceURI = namespaceURI;
	} //end constructor
	
	/**
	 * The caller's colon index overrides the split made by parseAttributeName. For "xs:type" with
	 * 2, prefix is "xs" and local name is "type".
	 */
	public XmlAttribute(String attributeName, String value, String namespaceURI, int attrNameColonPos)
	{
		parseAttributeName(attributeName);
		this.value = value;
		this.namespaceURI = namespaceURI;
		this.prefix = attributeName.substring(0, attrNameColonPos);
		this.localName = attributeName.substring(attrNameColonPos + 1);
		return;
	} //end constructor
	
	/**
	 * Constructor
	 * @param attributeName can be <prefix:localName>
	 * @param value is the atribute's value
	 * @param namespaceMap maps prefixes to namespace URIs
	 */
	public XmlAttribute(String attributeName, String value, Map namespaceMap)
	{
		parseAttributeName(attributeName);
		this.value = value;
		// Unprefixed names are looked up under the empty prefix that parseAttributeName assigns.
		this.namespaceURI = (String)namespaceMap.get(prefix);
	} //end constructor

	
	/**
	 * Stores the parts as given, with no parsing, so prefix may be null here.
	 */
	public XmlAttribute(String prefix, String localName, String namespaceURI, String value)
	{
		this.prefix = prefix;
		this.localName = localName;
		this.value = value;
		this.namespaceURI = namespaceURI;
	} //end constructor
	
	
	/**
	 * Parse the attribute name and update the member variables appropriately.  The
	 * attribute name is assumed to be in the format:
	 * <PRE>
	 * [&lt;namespace prefix&gt;:]&lt;local name&gt;
	 * </PRE>
	 * @param attributeName The attribute name to parse.
	 */
	private void parseAttributeName(String attributeName)
	{
		// A null name leaves prefix and localName as they were.
		if (attributeName == null) {
			return;
		} //end if
		int colonPos = attributeName.indexOf(":");
		if (colonPos != -1) {
			prefix = attributeName.substring(0, colonPos);
			localName = attributeName.substring(colonPos + 1);
		} //end if
		else {
			prefix = "";					// must be else null will show when we look at the string
			localName = attributeName;
		} //end else			
	} //end parseAttributeName
	
	public String getLocalName()
	{
		return localName;
	} //end getLocalName
	
	public String getPrefix()
	{
		return prefix;
	} //end getPrefix
	
	public String getNamespaceURI()
	{
		return namespaceURI;
	} //end getNamespaceURI
	
	public String getText()
	{
		return value;
	} //end getText
	
	/**
	 * Rebuilds "prefix:local"; with an empty or null prefix, returns only the local name.
	 */
	public String getAttributeName()
	{
		if (prefix != null && prefix.length() != 0) {
			return StringUtil.strcat(prefix, ":", localName);
		} //end if else fall through
		return localName;
	} //end getAttributeName
	
	public void setText(String value)
	{
		this.value = value;
	} //end setText
	
	/**
	 * Returns the text for the attribute value.
	 * @return The text for the attribute value.
	 */
	public final String toString()
	{
		return value;
	} //end toString
	
    /**
     * Compares local name, namespace URI and value but ignores the prefix, so "a:x" and "b:x"
     * bound to the same URI are equal. obj must be an XmlAttribute, or the cast throws.
     */
    public boolean equals(Object obj)
    {
        XmlAttribute other = (XmlAttribute) obj;
        if (other == this)
            return true;
        if (localName == null != (other.localName == null))
            return false;
        if (namespaceURI == null != (other.namespaceURI == null))
            return false;
        if (value == null != (other.value == null))
            return false;
        if (localName != null && !localName.equals(other.localName))
            return false;
        if (namespaceURI != null && !namespaceURI.equals(other.namespaceURI))
            return false;
        if (value != null && !value.equals(other.value))
            return false;
        else
            return true;
    }

    public int hashCode()
    {
        int h = localName == null ? 0 : localName.hashCode();
        h = 31 * h + (namespaceURI == null ? 0 : namespaceURI.hashCode());
        h = 31 * h + (value == null ? 0 : value.hashCode());
        return h;
    }

} //end class XmlAttribute

package com.valvatia.util.xml;

/**
 * Contains information about a tag name.
 * This is essentially an efficient
 * struct for passing values around internally
 */
class TagInfo
{
	/**
	 * This is the characters, < and TagName.  This will be like
	 * <Tr for example.
	 */
	char[] startOpenTag;
	
	/**
	 * The open tag without attributes.
	 */
	char[] openTagNoAttrs;
	
	/**
	 * This is the name that closes a tag...like </Tr> for example
	 */
	char[] closeTag;
	
	/**
	 * This is the name used when you have a self close tag, like <TR/>
	 */
	char[] selfCloseTag;
	
	/**
	 * This is whether this tag can have an end tag.
	 */
	boolean canHaveCloseTag;
	
	/**
	 * Is this tag a self closing tag
	 */
	boolean selfClose;
	
	/**
	 * Is this a script tag - if so use the special handling
	 */
	boolean isScriptTag;
	/**
	 * If this is true, ignore all of the attributes, we don't care what they are.
	 */
	boolean ignoreAttributes = false;
	/**
	 * Used the special DisplayAttribute handling
	 */
	boolean specialDisplayHandling = false;
}

package com.valvatia.util.parser;

/**
 * An open tag on the TagStack: its name and the callback's object for it.
 */
class TagInfo
{
	String tagName;
	Object callbackObject;

	TagInfo(String tagName, Object callbackObject)
	{
		this.tagName = tagName;
		this.callbackObject = callbackObject;
	}
}

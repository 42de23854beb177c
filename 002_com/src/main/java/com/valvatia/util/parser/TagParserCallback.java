package com.valvatia.util.parser;

import java.util.Map;

/**
 * Receives what TagParser finds. Each opened tag gets an object from openTag (or null when the
 * receiver keeps nothing for it); later calls for the tag's content pass that object back.
 */
public interface TagParserCallback
{
	public void addUnprocessedContent(Object parentObject, String content);

	public void addText(Object tagObject, String text);

	public void addCData(Object tagObject, String text);

	public Object openTag(Object parentTag, String tagName);

	public Object openTag(Object parentTag, String tagName, String namespaceURI, int tagNameColonPos);

	public void addAttribute(Object tagObject, String name, String value);

	public void addAttribute(Object tagObject, String name, String namespaceURI, String value, int attrNameColonPos);

	public void bindToNewNamespaces(Object elementTag, Map newNamespaces);

	public void closeTag(Object tagObject, String tagName);

	/**
	 * Called for each opened tag, before openTag.
	 * @return whether the tag is marked for special handling
	 */
	public boolean isMarkedTag(String name);

	/**
	 * Takes back the last isMarkedTag call, for a tag that turned out not to be opened.
	 */
	public void undoLastMarker();
}

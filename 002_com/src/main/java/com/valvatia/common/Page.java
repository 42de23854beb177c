package com.valvatia.common;

import com.valvatia.model.IPage;
import com.valvatia.services.base.DataDescription;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;

import java.util.AbstractCollection;

/**
 * An object containing information about a page.
 */
public class Page extends ModelObjectBase implements IPage {

	public Page() {
	}

	public Page(String uniqueID, String userReadableName, TaggedData contents) {
	}

	public Page(ITaggedData tdPage) {
	}

	/**
	 * Create the Model Object Node from XML TaggedData.
	 */
	public void makeFromTaggedData(ITaggedData tdPage) {
	}

	/**
	 * Get tagged data for this node
	 */
	public TaggedData getTaggedData(TaggedData tdParent) {
		return null;
	}

	/**
	 * Get the contents of this page.
	 */
	public TaggedData getContents() {
		return null;
	}

	/**
	 * This method returns the "preprocessed" contents of the page. For a dynamic page, this would be the dynamic contents with
	 * script blocks and custom tags (but not expressions based on the data model). A header block, if any, is included. If
	 * there is no preprocessed version of the page, then the raw page contents are returned.
	 * 
	 * @return the page contents
	 */
	public TaggedData getPreprocessedContents() {
		return null;
	}

	/**
	 * Set the contents of this page
	 */
	public void setContents(TaggedData contents) {
	}

	/**
	 * Get the Html element of this Model Object. This may be empty if not yet defined.
	 * 
	 * @return the Html element or null if not defined
	 */
	@Override
	public IXml getHtml() {
		return null;
	}

	/**
	 * Set the Html element of this Model Object.
	 */
	public void setHtml(IXml contents) {
	}

	/**
	 * Set the properties for this model object.
	 */
	public void setProperties(IXml properties) {
	}

	/**
	 * Get the properties for this model object.
	 */
	public IXml getProperties() {
		return null;
	}

	/**
	 * Set the input arguments to this Model Object.
	 */
	public void setInputArguments(DataDescription inputArguments) {
	}

	/**
	 * This method is called to fetch the input arguments to this page.
	 */
	public DataDescription getInputArguments() {
		return null;
	}

	/**
	 * Called to find any input controls in the page.
	 * 
	 * @param type
	 *            the type of input control to search for
	 * @param output_set
	 *            collection to fill with Elements that match the specified type
	 */
	public void findInputControls(String type, AbstractCollection output_set) {
	}

	/**
	 * This method is called to get all of the event listeners for this page.
	 */
	public TaggedData getEventListeners() {
		return null;
	}

	/**
	 * This method is called to set all of the event listeners for this page.
	 */
	public void setEventListeners(TaggedData eventListeners) {
	}

	/**
	 * This method is called to add one event listener to this page.
	 * 
	 * @param eventName
	 *            the name of the event
	 * @param listenerName
	 *            the name of the listener to invoke for the event
	 */
	@Override
	public void addEventListener(String eventName, String listenerName) {
	}

	/**
	 * This method is called to set the properties for this page.
	 */
	public void setPageProperties(TaggedData properties) {
	}

	/**
	 * This method is used to get the page properties. The properties may be null.
	 * 
	 * @return the properties, or null
	 */
	public TaggedData getPageProperties() {
		return null;
	}

	/**
	 * Sets the page post processor name for this page(if any).
	 */
	public void setPageProcessorName(String pageProcessorName) {
	}

	/**
	 * Gets the page post processor name for this page(if any).
	 */
	public String getPageProcessorName() {
		return null;
	}

	/**
	 * Calling this method causes this page instance to perform any pre-processing necessary. This should be called anytime
	 * after changes are made to the page. After this method completes, then {@link #getPreprocessedContents()} can be called
	 * to get the actual runtime rep of this page.
	 */
	public void preProcessPage() {
	}

}

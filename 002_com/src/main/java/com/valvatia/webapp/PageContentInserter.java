package com.valvatia.webapp;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;

/**
 * This interface is a help to the inserting the javascript to support the events from the application
 * controls into the specific view strategy of the application, such as a portlet.
 * 
 */
public interface PageContentInserter {
	/**
	 * This is the property name that the object definition file would use to 
	 * inject an instance of this class.
	 */
	public final static String PAGE_CONTENT_INSERTER_PROPERTY = "valvatia.PageContentInserter";
	
	/**
	 * Builds the action URL to dispatch and event to a model.
	 * @param inputs
	 * @param action
	 */
	public String buildActionURL(BuilderInputs inputs, String action);
	/**
	 * Inserts a javascript reference to the javascript (js) file specified
	 * @param URL
	 * @param type
	 */
	public IXml addJavaScriptReference(String URL, String type);
    
	/**
	 * Inserts javascript content
	 * @param content
	 * @param type
	 */
	public IXml addJavaScriptContent(String content, String type);
	/**
	 * Inserts stylesheet reference
	 * @param URL
	 * @param mediaType
	 */
	public IXml addCSSReference(String URL, String mediaType);

	/**
	 * Returns URL location relative to the static content root where the static
	 * content has been loaded if it needs to be.
	 * @param fileLocation
	 */
	public String getStaticContentReference(String fileLocation);
	
	/**
	 * Returns the global translated text from the SiteText.xml of the whole app.
	 */
	public String getIndirectText(String id);
	
	/**
	 * Returns the Page translated text from the SiteText.xml of the whole app.
	 */
	public String getPageIndirectText(String id);
	
    /**
     * Resolves a page indirect reference for the given locale.
     */
    public String resolvePageIndirectReference(String nepbReference, String locale);
    
	/**
	 * Adds text to the DOM.  Processes the input in an escaped and/or trimmed state, setting a class style attribute if specified.
	 * @param dom
	 * @param text
	 * @param escaped
	 * @param trimmed
	 * @param style
	 */
	public void addPageText(IXml dom, String text, boolean escaped, boolean trimmed, String style);
	
	/**
	 * Adds a checkbox to the given DOM. The arguments are all strings in the order target, value,
	 * name, so swapping them compiles but changes the result.
	 */
	public void addCheckBox(IXml dom, String target, String value, String name);
}

package com.valvatia.webapp;

import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.List;

/**
 * Interface that represents a readable, writable page and some of the relational data structures abstraction.
 */
public interface Page extends WebAppObject, WebAppEventContainer{
    /**
     * Bare stylesheet file name with no directory, so the caller supplies the location.
     */
    public static final String BLANK_CSS = "blank.css";
    /**
     * Property name for the proprty that refers to the classname of the page processor to use in the 
     * page processor factory.
     */
    public static final String PAGE_PROCESSOR_PROPERTY = "com.valvatia.PageProcessor";
    /**
     * Page processor id for the JSPPage processor
     */
    public static final String JSP_PAGE_PROCESSOR = "JspPageProcessor";
    /**
     * Page processor id for the Static HTML Page processor
     */
    public static final String STATIC_PAGE_PROCESSOR = "StaticPageProcessor";
    /**
     * Page processor id for the actual GridPage, not used by processor
     */
    public static final String INDIVIDUAL_CONTROL_CONTAINER = "IndividualControlContainer";
    /**
     * Page processor id for the grid page redirect processor
     */
    public static final String REDIRECT_TO_PAGE = "RedirectToPage";
    /**
     * Page processor id to allow designer users to redirect to an absolute URL
     */
    public static final String PAGELOCATION_REDIRECT = "PageLocationRedirect";
    
    /**
     * The type of CSS to use for the style sheet displayed in the design time page preview.
     */
    public static final String DESIGN_VIEW_STYLE_SHEET = "DesignViewStyleSheet"; 
    
    /**
     * Key to be used to tell the PageGenerator that the page was already processed so as to 
     * prevent the model from falling back on its default page which is not always the case.
     */
    public static final String PROCESSED_PAGE_REQUEST_ATTRIBUTE = "valvatia.ProcessedPage";

    /**
     * Event name for page load. As a string constant, it must match the registered event name
     * exactly.
     */
    public static final String EVENT_ONLOAD = "OnPageLoad";

	/**
	 * This function provides access to the IXml object representation of
	 * the selected page.  The associated page processor may choose to
	 * do whatever it like with this.
	 */
	public IXml getContents();
	
	/**
	 * Adds contents to existing page. Used mainly for inserting server generated java script onto pages.
	 * @param dom
	 */
	public void addContents(IXml dom);
	
	/**
	 * Clears all contents from the page.
	 */
	public void clearContents();
	
    /**
     * Get the contents of this page data instance.  They are in the following forms:<br/>
     * (1) &lt;PageDataContainer class="OBJECT_CONTAINER" name="..."&gt;...&lt;/PageDataContainer&gt;<br/>
     * (2) &lt;PageDataContainer class="FORM_FIELD" name="..." leaffield="..."/&gt;
     */
    public java.util.List getPageDataContainers();
    
    /**
     * Searches the pageDataContainers for the specified pageDataContainer.
     * @param theName
     * @return the specified pageDataContainer, null if not found.
     */
    public PageDataContainer findPageDataContainer(String theName);
    
    /**
     * Add page data instance
     * @param theName 
     */
    public PageDataContainer addPageDataContainer(String theName);
    
	/**
	 * Associate a variable data model to this page and return the resolved topLayer, and subLayer.
	 * 
	 * @param var
	 * @param topLayer
	 * @param subLayer
	 * @return The PageDataContainer that this variable was attached to.
	 */
    public PageDataContainer associateVariable(Variable var, String topLayer, String subLayer);
    
    /**
     * Associate a variable data model to this page
     * 
     * @param var
     * @param topLayer (PageDataContainer name)
     * @param subLayer (If topLayer is a leaf, leave null)
     * @return The PageDataContainer if one was created and returned, otherwise null.
     */
    public PageDataContainer associateVariable(String var, String topLayer, String subLayer);

    /**
     * The primary stylesheet for the page
     */
    public String getPrimaryStyleSheet();
    
    /**
     * The primary stylesheet for the page
     */
    public void setPrimaryStyleSheet(String bt);
    
    /**
     * Takes a relative path, as the parameter name says. The added sheets are read back through
     * getStyleSheets, next to the primary stylesheet held by get/setPrimaryStyleSheet.
     */
    public void addStyleSheet(String cssRelPath);
    
    /**
     * Returns the stylesheets added through addStyleSheet. The collection type says nothing about
     * order or duplicates.
     */
    public Collection getStyleSheets();
    
    /**
     * Add a references to a JavaScript file that should be included on the page.  This is only applicable
     * to the grid page,  the JSP pages will include the script tags for user.
     */
    public void addScriptReference(String scriptRelPath);

    /**
     * The collection of script references to include on the page.  This is only applicable to Grid pages,
     * JSP::code will insert these references into the generated JSP code for the user.
     */
    public Collection getScriptReferences();
    

    
      

}

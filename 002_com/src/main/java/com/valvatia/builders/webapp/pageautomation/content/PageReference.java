package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.pageautomation.api.PageAutomationGenerationManager;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataElement;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Top-level container that references a page
 */

public class PageReference
    extends Container
{
	
	//----------------------------------------------------------------

	/** Prefix marking attributes that are handed to attribute
	 *   sequencers during JSP generation.  Such attributes are removed
	 *   from the node and passed on under their name without the prefix.
	 */
	public static final String ATTRIBUTE_SEQUENCE_FLAG = "sequence_";

	public static final String KEY_PARTIALIMPLEMENTATIONOF = "PartialImplementationOf";

	//----------------------------------------------------------------

    public static class FormInfo
    {
        protected String name = null;
        public String getName() {
            return name;
        }

        protected String errorVariable = null;
        public String getErrorVariable() {
            return errorVariable;
        }

        protected IXml form = null;
        public IXml getForm() {
            return form;
        }

        public FormInfo(IXml form, String name, String errorVar) {
            this.form = form;
            this.name  = name;
            this.errorVariable = errorVar;
        }
    }

    //----------------------------------------------------------------
    // Forms of this page together with their names and error variables

    protected Collection formInfos = new ArrayList();
    /**
     * Returns the live collection, so callers see forms added later.
     */
    final public Collection getFormInfos() {
        return formInfos;
    }

    final public void addFormInfo(FormInfo formInfo) {
        formInfos.add(formInfo);
    }

    //----------------------------------------------------------------
    // Names of the elements on this page

    protected Map elementNames = null;

    public final void setElementNames(Map map) {
	elementNames = map;
    }

    //----------------------------------------------------------------
    // Data elements are tracked in a separate list;
    //   when it is not set, the children are used

    protected List dataChildren = null;


    //----------------------------------------------------------------
    
    /**
     * Constructor used to create page references
     * @param webApp The web app this is part of
     * @param builderCall The builderCall
     * @param name The name for the page reference
     * @param existingPage The page to reference
     */
    public PageReference(WebApp webApp, BuilderCall builderCall, String name, Page existingPage) {
        // A page reference has no parent; getParent always returns null and setParent always
        // throws.
        super(webApp, builderCall, null, name, null, null);
        // Runs the page automation builder from inside the constructor, so anything a subclass
        // sets in its own constructor is not yet set while that builder runs.
        prepareForPostConstruction(webApp, existingPage);
    }

    /**
     * Constructor used to create page references using an existing page 
     * @param webApp the web app this is part of
     * @param builderCall The builderCall
     * @param existingPage The existing page to reference
     */
    public PageReference(WebApp webApp, BuilderCall builderCall, Page existingPage) {
        super(webApp, builderCall, null, existingPage.getName(), null, null);
        prepareForPostConstruction(webApp, existingPage);
        
    }
    
    /**
     * Does tasks that have to be performed after all the given parameters/fields
     * are set:
     *  - Set default label
     *  - Run the page automation (builder) for this object (PageReference)
     * @param webApp
     * @param existingPage
     */
    private void prepareForPostConstruction(WebApp webApp, Page existingPage){
        // The page is stored before the default label is set and before the builder runs, so both
        // can reach it.
        this.page = existingPage;
        setDefaultLabel(null);

        // Begin: Run this page's builder
        GenContext genContext = webApp.getRegenSettings().getGenContext();
        // The builder call is the current one from the generation context, not the builderCall
        // passed to the constructor.
        BuilderCall bc = genContext.getCurrentBuilderCall();
        
        PageAutomationGenerationManager pagm = new PageAutomationGenerationManager(bc, genContext);
        pagm.setPageReference(this);
        pagm.invokeBuilder();
	
    }

    /**
     * Access the Page for this object
     * @return  the associated Page object
     */
    
    public Page getPage() {
	return page;
    }

    /**
     * Get the parent for reference Page Reference - always returns null
     * @return null
     */

    public Container getParent() {
	return null;
    }

    /**
     * Gets a data source string for this page: Unsupported for page reference - throws UnsupportedOperationException
     * @return nothing
     */

    public String getDataSourceString() {
        throw new UnsupportedOperationException(Messages.getString("PageReference.Asking_for_DataSourceString_from_a_PageReference_!_1"));
    }

    /**
     * Set the parent for a pageReference - always throws UnsupportedOperationException
     * @param parent The parent to set
     * @throws UnsupportedOperationException
     */
    public void setParent(Element parent) {
        throw new UnsupportedOperationException();
    }

    /**
     * Override the generateNode method which is the start of the DOM tree
     */
    
    public IXml generateNode(IXml wrapper) {
        // If this element says to redirect to a page without any display
        // of the current page, get out.

	String autoForward = (String) getProperty("RedirectToPage");
	// Any non-null value, even an empty string, skips generation of this page entirely.
	if (autoForward != null)
            return null;
        
	/**
	 * Nothing to generate in display mode 0
	 */

	if (displayMode == 0)
            return null;

	// The wrapper is used only when no node was set earlier.
	if (node == null)
	    node = wrapper;
        
	/**
	 * Do the real generation
	 */

	childrenGenerateNode(node);

	// Actions run after all children have generated their nodes, in the order they were added. The
	// list is not cleared, so another generateNode call runs them again.
	if (postNodeGenerationActions != null) {
	    Iterator iterator = postNodeGenerationActions.iterator();
	    while (iterator.hasNext()) {
		PostNodeGenerationAction action
		    = (PostNodeGenerationAction) iterator.next();

		action.doAction();
	    }
	}
        
	return node;
    }

    private List postNodeGenerationActions = null;

    /** Actions that will be run after the node is generated
     */

    public interface PostNodeGenerationAction {
	public void doAction();
    }

    /** Add a post node generation action */

    public void addPostNodeGenerationAction(PostNodeGenerationAction action) {
	// The list is created on first use; until then it stays null and generateNode skips it.
	if (postNodeGenerationActions == null)
	    postNodeGenerationActions = new ArrayList();

	postNodeGenerationActions.add(action);
    }

    /** Generate the JSP using the genContext and nameMorphSuffix
     */

    public boolean generateJSP(GenContext genContext, String nameMorphSuffix) {
	RuntimeAgent runtimeAgent = getRuntimeAgent();

	try {
	    runtimeAgent.prepareToGenerateJSP(this, genContext);
	}
	catch (RuntimeException e) {
	    throw e;
	}

        // Only at design time: data entry pages get type "Form", all others "Details".
        if (genContext.isDesignTime()) {
            String type = isDataEntryPage() ? "Form" : "Details";
            setPageType(type);
        }
            
	boolean result;
	result = super.generateJSP(genContext, nameMorphSuffix);

	// Attribute sequencers are set up only when the base generation succeeded and a page is
	// attached.
	if (result && page != null) {
	    /* Fix attribute sequencers */
	    int unique=1;
	    IXml pageContents = page.getContents();
	    XmlTreeWalker tw = new XmlTreeWalker(pageContents);
	    IXml node = tw.getCurrent();
	    while (node != null) {
		Map map = node.getAttributes();
		if (map != null) {
		    Collection attrs = map.entrySet();
		    Iterator iter = attrs.iterator();
		    while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String attrName = (String) entry.getKey();
			if (attrName != null
			    && attrName.startsWith(ATTRIBUTE_SEQUENCE_FLAG)) {
			    
			    /* Remove the flagged attribute from the node,
			       strip the prefix from its name and hand it
			       to a uniquely named attribute sequencer
			    */

			    node.removeAttribute(attrName);
			    // For example, the attribute "sequence_class" is passed on as "class" to a
			    // sequencer named "sequence_1".
			    attrName = attrName.substring(ATTRIBUTE_SEQUENCE_FLAG.length());
			    String value = (String) entry.getValue();
			    String name = ATTRIBUTE_SEQUENCE_FLAG + Integer.toString(unique++);

			    PageLocation pageLocation = PageLocationConstructor
				.createPageLocation(page, node);
			    
			    runtimeAgent.invokeAttributeSequencer(builderCall,
								  genContext,
								  name,
								  pageLocation,
								  attrName,
								  value);
			}
		    }
		}
		
		node = tw.getNext();
	    }
	}

        return result;
    }

    //----------------------------------------------------------------
    public final Map getElementNames() {
	// Created on first use, so this getter never returns null.
	if (elementNames == null)
	    elementNames = new HashMap();

	return elementNames;
    }

    public void addElementNames(List list, String namePrefix, boolean containersOnly) {
	// The namePrefix argument is ignored and replaced by one built from the page name in square
	// brackets.
	namePrefix = StringUtil.strcat("[", page.getName(), "]");
	addChildrenElementNames(list, namePrefix, containersOnly);
    }

    //----------------------------------------------------------------

    public boolean addDataSaveCode(StringBuffer buf,
				   String dataSource,
				   String prefix,
				   int savePageAction,
				   IXml formNode)
    {
        throw new UnsupportedOperationException(Messages.getString("PageReference.PageReference.addDataSaveCode_not_supported_4"));
    }

    /**
     * Generate the constructSaveData method for top-level container (PageReference).
     */
    public boolean constructSaveDataMethod(
            CodeGenerationContext context, String exprPrefix) {
            DataSourceManager dsm = getDataSourceManager();
            // Saving is left entirely to the data source manager for this page.
            boolean result = dsm.constructSaveDataMethod(this, context, exprPrefix);
            return result;
    }

    public String toString()
    {
        return
            "PageReference  " + name
            + (node == null ? ": Nodeless!\n" : ": Has Node\n")
            + super.toString();
    }
    
    protected Page page;
    
    protected Container addContainerChild(String leafName) {
	// Every container child of a page is a DataPageReference with this page as its parent.
	Container result = new DataPageReference(webApp, builderCall, this, leafName);
        addChild(result);
	return result;
    }

    protected Leaf addLeafChild(String leafName) {
        // Leaves cannot be added directly to a page; this always throws.
        throw new RuntimeException(Messages.getString("PageReference.2"));
    }

    public List getDataChildren() {
	// When no separate data list is set, the ordinary children stand in for it.
	if (dataChildren == null) 
	    return getChildren();
    	else
	    return dataChildren;
    }

    public Element findChild(String name) {
	// Ordinary children are searched first, then the separate data list if it is set.
	Element result = super.findChild(name);
	if (result == null && dataChildren != null) 
	    result = findChildInList(name, dataChildren);

	return result;
    }

    public void setDataChildren(List dc) {
	dataChildren = dc;
    }

    /** Get the name of the error variable for this page, optionally
     *    constructing a new error variable.
     */

    public static String getErrorVariableName
	(PageDataElement element,
	 boolean constructIfNeeded)
    {
	// When the property is missing or empty and constructIfNeeded is true, the name becomes the
	// page name plus "Error". For example, page "Checkout" gives "CheckoutError". It is stored
	// with putBothProperties so later calls find it. Without constructIfNeeded, null or an empty
	// string can be returned.
	String errorVariable
	    = element.getStringProperty("ErrorVariable",
					null);
		    
	if (constructIfNeeded
	    && (errorVariable == null
		|| errorVariable.length() == 0)) {

	    errorVariable = element.getPage().getName() + "Error";
	    
	    element.putBothProperties("ErrorVariable",
		errorVariable);
	}

	return errorVariable;
    }

}

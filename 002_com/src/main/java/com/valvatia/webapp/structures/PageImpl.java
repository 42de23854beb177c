/*
 * Models one web application page during generation. It keeps the page's XML contents under a
 * single contents root, a lazily built map from event names to listener names, style sheet and
 * script references, and a lazily created page reference that owns the page's data containers.
 * Variable association goes through a PageVariableAssociator configured with this page's builder
 * call, web app and page reference. Each resulting container is added under the page reference,
 * and its builder call id is recorded on the page's gen element. getXML serializes the contents,
 * the processor name and the listeners.
 */
package com.valvatia.webapp.structures;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class PageImpl extends WebAppObjectBase implements Page
{
    public final static String CONTENTS_ROOT_NAME = "contents";
	/**
	 * Built from the root name, so these evaluate to "<contents>" and "</contents>" and stay in
	 * step with CONTENTS_ROOT_NAME.
	 */
	public final static String CONTENTS_START = "<" + CONTENTS_ROOT_NAME + ">";
	public final static String CONTENTS_END = "</" + CONTENTS_ROOT_NAME + ">";
    
    /**
     * Property key under which a Set of node names is stored; saveDataPageReference adds each
     * named node passed to associateVariable.
     */
    public static final String PAGEAUTOMATION_BLOCKED_NAMES = 
        "PageAutomation_BlockedNames";
    
    public final static String VALVATIA_PAGEAUTOMATION_ALWAYSSHOWINFO = 
        "valvatia.pageautomation.alwaysshowinfo";
    
	// <contents>
	// Content as a part of this page
	// <content-content name="" parent=""/>
	// </contents>
	private IXml parentContents = XmlUtil.create(CONTENTS_ROOT_NAME);
	// collection of EventListeners on this page...EventName->action
	private MapOfLists eventListeners;
	/**
	 * Shared and stateless because it iterates an empty Vector: hasNext is always false, so
	 * handing the same instance to every caller is harmless.
	 */
	private final static Iterator emptyIterator = new Vector().iterator();

	/**
	 * Created on first use by getPageReference; other methods call getPageReference before
	 * dereferencing this field, because it may still be null.
	 */
	private PageDataContainer pageReference = null;
	
	/**
	 * HashSet, so duplicates collapse and insertion order is not kept.
	 */
	private Collection styleSheets = null;
	
    private String primaryStyleSheet = null;
	
    /**
     * LinkedHashSet once created, so scripts keep the order in which they were added and
     * duplicates are dropped.
     */
    private Collection<String> scripts = null;

	
	public PageImpl(String name)
	{
		super(name);
	}
	public IXml getContents()
	{
		return parentContents;
	}
	
	public void addContents(IXml contents)
	{
		if (contents == null)
		{
			return;
		}
		// An element already named contents is handed to moveContent rather than added as a child,
		// so a contents element is not nested inside parentContents; any other element becomes a
		// direct child.
		if (contents.getName().equals(CONTENTS_ROOT_NAME))
		{
			parentContents.moveContent(contents);
		}
		else
		{
			parentContents.addChildElement(contents);
		}
	}
	
	public void clearContents()
	{
		// Replaces the root rather than emptying it, so an IXml obtained earlier from getContents
		// keeps its old content and is no longer this page's contents.
		parentContents = XmlUtil.create(CONTENTS_ROOT_NAME);
	}
	
	public void addEventListener(String eventName, String listenerName)
	{
		if (eventListeners == null)
		{
			eventListeners = new MapOfLists();
		}
		eventListeners.put(eventName, listenerName);
	}
	
	public Iterator getEventListeners(String eventName)
	{
		if (eventListeners == null)
		{
			return emptyIterator;
		}
		// The shared empty iterator is returned only when no listener was ever added; otherwise
		// the result comes from MapOfLists for that event name.
		return eventListeners.get(eventName);
	}
	
	public Iterator getEventListeners()
	{
		if (eventListeners == null)
		{
			return emptyIterator;
		}
		return eventListeners.getKeys();
	}

	public IXml getXML()
	{	
		IXml xml = getBaseXML("Page");
		// The contents are cloned, so later edits to this page do not change the returned XML.
		xml.addChildElement(getContents().cloneElement());
		
		String processorName = (String) getProperty("com.valvatia.PageProcessor");
		if( processorName != null)
			xml.addChildWithText("PageProcessorName", processorName);
		
		// The EventListeners element is always added, even when the page has no listeners.
		// Example: event onLoad with listeners a and b gives two Listener children, each holding
		// EventName onLoad and its own ListenerName.
		IXml listeners = xml.addChildElement("EventListeners");
		Iterator events = getEventListeners();
		while(events.hasNext())
		{
			String eventName = (String)events.next();
			Iterator actions = getEventListeners(eventName);
			while(actions.hasNext())
			{
				String action = (String)actions.next();
				if( action != null)
				{
					IXml listener = listeners.addChildElement("Listener");
					listener.addChildWithText("EventName",eventName);
					listener.addChildWithText("ListenerName",action);
					
				}
			}
		}

		return xml;
	}
    
    public PageDataContainer getPageReference()
    {
        if (pageReference == null)
        {
            // The page reference is tied to the builder call that is current in the web app's gen
            // context when it is first requested, not to the call that created the page.
            BuilderCall builderCall = 
                webApp.getRegenSettings().getGenContext()
                .getCurrentBuilderCall();
            
            PageVariableAssociator pva = 
                PageVariableAssociator.createPageVariableAssociator();
            pageReference = pva.createPageReference(webApp, builderCall, this);
        }
        return pageReference;
    }
    
    /**
     * Return true if the page contains a page reference object. Will return
     * false even if a page reference can be created dynamically.
     */
    public boolean hasPageReference()
    {
        return pageReference != null;
    }
    
    public PageDataContainer addPageDataContainer( String name )
    {
        // Called only for its side effect of creating pageReference before it is used on the next
        // line.
        getPageReference();
		PageDataContainer result = pageReference.addPDContainerChild( name );
        addPDCGenElement( name, result );
        return result;
    }
    
    public PageDataContainer associateVariable(String variableName,
                                               String dataPageReferenceName,
                                               String namedNode)
    {
        PageVariableAssociator pva = createPageVariableAssociator();
        PageDataContainer result = 
            pva.associateVariable(variableName, this, 
                                  dataPageReferenceName, namedNode);
        saveDataPageReference(result, namedNode);
        return result;
    }

    /**
     * Associate an variable with this page using the supplied PDC name
     * and node name for the variable.
     * 
     */
    public PageDataContainer associateVariable( Variable variable,
                                              String dataPageReferenceName,
                                              String namedNode )
    {
        PageVariableAssociator pva = createPageVariableAssociator();
        PageDataContainer result = 
            pva.associateVariable( variable, this, 
                                  dataPageReferenceName, namedNode );
        saveDataPageReference(result, namedNode);
        return result;
    }

   /**
    * Add a PDC and modify the associated gen element appropriately.
    * 
    * @param dpRef The PDC to add.
    * @param namedNode The node name to block, if any.
    */
    private void saveDataPageReference( PageDataContainer dpRef,
                                        String namedNode )
    {
        // A null container from the associator is a no-op: nothing is added and no name is
        // blocked.
        if (dpRef != null)
        {
            // ensure page reference is initialized
            getPageReference();
            pageReference.addChild(dpRef);
            addPDCGenElement( dpRef.getName(), dpRef );
            if (namedNode != null)
            {
                Set blockedNames = 
                    (Set)getProperty(PAGEAUTOMATION_BLOCKED_NAMES);
                if (blockedNames == null)
                {
                    blockedNames = new HashSet();
                    putProperty(PAGEAUTOMATION_BLOCKED_NAMES, blockedNames);
                }
                // The blocked-names Set is created and stored as a property on first use, and
                // later calls add to that same stored instance.
                blockedNames.add(namedNode);
            }
        }
    }

   /**
    * Add the PDC to the associated GenElement.
    * 
    * @param name The PDC name.
    */
    private void addPDCGenElement( String name, PageDataContainer pdc )
    {
        WebApp webApp = getWebApp();
        Page page = 
            pdc.getPage();
        // Looks up the gen element for the container's own page, not necessarily this page; when
        // none is found, no modifier builder id is recorded.
        GenElement pageGenElement = 
            WebAppUtil.findGenElementFor( webApp, page );
        if ( pageGenElement != null )
        {
            String builderId = pdc.getBuilderCall().getBuilderCallID();
            pageGenElement.addModifierBuilderId(builderId);
        }
    }

    private PageVariableAssociator createPageVariableAssociator()
    {
        PageVariableAssociator pva = 
            PageVariableAssociator.createPageVariableAssociator();

        pva.setBuilderCall(builderCall);
        pva.setWebApp(webApp);
        // Must run before setPageReference, because the field is null until getPageReference has
        // built it.
        getPageReference();  // initializes page reference
        pva.setPageReference(pageReference);
        return pva;
    }

    public PageDataContainer findPageDataContainer(String name)
	{
        getPageReference();
		PageDataContainer result = 
            (PageDataContainer)pageReference.findPDChild(name);
		return result;
	}
    
	public List getPageDataContainers()
	{
        getPageReference();
		return pageReference.getChildren();
	}
   
	public void addStyleSheet(String styleSheet)
	{
        // Null and any name ending in blank.css are ignored, so a blank sheet never reaches the
        // set.
        if ((styleSheet != null) && 
			(!styleSheet.endsWith("blank.css")))
		{
            if (styleSheets == null)
            {
                styleSheets = new HashSet();
            }
            styleSheets.add(styleSheet);
        }
    }
    
    public String getPrimaryStyleSheet()
    {
        return primaryStyleSheet;
    }
	
	public Collection getStyleSheets()
	{
		Collection result;
        // With no primary sheet, the live set is returned as is; with a primary sheet, a new set
        // holding the extras plus the primary is returned, so adding to that result does not
        // change this page.
        if (primaryStyleSheet == null)
        {
            if (styleSheets == null)
            {
                result = Collections.EMPTY_SET;
            }
            else
            {
                result = styleSheets;
            }
        }
        else
        {
            if (styleSheets == null)
            {
                result = new HashSet();
            }
            else
            {
                result = new HashSet(styleSheets);
            }
            result.add(primaryStyleSheet);
        }
		// The identity check skips only the shared empty set; an allocated set is recorded even
		// when it is empty. Only design-time web apps store the result's toString under
		// StyleSheetsUsed.
		if (result != Collections.EMPTY_SET)
		{
			WebApp app = this.getWebApp();
			if (app instanceof WebAppImplDesignTime)
			{
				String resultStr = result.toString();
				this.putProperty("StyleSheetsUsed", resultStr);
			}
		}
		return result;
	}

    public void setPrimaryStyleSheet(String styleSheet)
    {
        // Setting a blank.css sheet clears the primary sheet rather than storing it.
        if ((styleSheet != null) && 
			(styleSheet.endsWith("blank.css")))
		{
            styleSheet = null;
        }
        primaryStyleSheet = styleSheet;
    }
	
    public Collection<String> getScriptReferences()
    {
        Collection<String> result;
        if (scripts == null)
        {
            // The immutable empty set is returned when nothing was added; otherwise the caller
            // gets the live set.
            result = Collections.emptySet();
        }
        else
        {
            result = scripts;
        }
        return result;
    }
    
    public void addScriptReference(String script)
    {
        if (scripts == null)
        {
            scripts = new LinkedHashSet<String>();
        }
        scripts.add(script);
    }
    
}

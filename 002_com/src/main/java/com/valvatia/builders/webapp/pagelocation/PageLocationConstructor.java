package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

/**
 * A tiny class to provide a single location to get instances of PageLocation.
 */
public class PageLocationConstructor 
{
    /**
     * The possible insert type code values.
     */
    public static final String INSERT_INSIDETOP    = "InsideTop";
    /**
     * These insert codes are not the parser keywords: "InsideTop" here versus "InsertInsideTop" in
     * PageLocation.Names. The two sets are not interchangeable.
     */
    public static final String INSERT_INSIDEBOTTOM = "InsideBottom";
    public static final String INSERT_BEFORE       = "Before";
    public static final String INSERT_AFTER        = "After";
    public static final String WRAPPER             = "Wrapper";
    public static final String RENAME              = "Rename";
    public static final String TABLEWRAP_ABOVE     = "TableWrapAbove";
    public static final String TABLEWRAP_BELOW     = "TableWrapBelow";
    public static final String TABLEWRAP_LEFT      = "TableWrapLeft";
    public static final String TABLEWRAP_RIGHT     = "TableWrapRight";

    /**
     * Equal to PageLocation.Names.NAMESEARCH and XPATH, which addSearch compares against.
     */
    public static final String SEARCH_NAMESEARCH   = "NameSearch";
    public static final String SEARCH_XPATH        = "XPath";

    /**
     * Holds only static factory methods and is never instantiated.
     */
    private PageLocationConstructor()
    {
    }


    /**
     * Add an insertion modifier to an existing base.
     * 
     * @param  base         The base location
     * @param  insertType   The type of insertion.
     * @param  nodeName     The value the new node should be assigned. 
     *                      May be null or empty.
     * 
     * @return  The new page location.
     */
    public static PageLocation addInsert(PageLocation base,
                                         String insertType, String nodeName)
    {
        // A null type becomes "", so the equals chain below matches nothing and the base comes
        // back unchanged.
        if (insertType == null)
            insertType = "";

        PageLocationModifier modifier = null;
        if (insertType.equals(INSERT_INSIDETOP))
        {
            modifier = new InsertInsideModifier(true, nodeName);
        }
        else if (insertType.equals(INSERT_INSIDEBOTTOM))
        {
            modifier = new InsertInsideModifier(false, nodeName);
        }
        else if (insertType.equals(INSERT_AFTER))
        {
            modifier = new InsertAdjacentModifier(true, nodeName);
        }
        else if (insertType.equals(INSERT_BEFORE))
        {
            modifier = new InsertAdjacentModifier(false, nodeName);
        }
        else if (insertType.equals(WRAPPER))
        {
            modifier = new WrapperModifier(nodeName);
        }
        else if (insertType.equals(RENAME)  &&
                 nodeName != null  &&  nodeName.length() != 0)
        {
            // Rename needs a non-empty name. With a null or empty name the chain falls through,
            // and no modifier is added.
            modifier = new RenameModifier(nodeName);
        }
        else if (insertType.equals(TABLEWRAP_ABOVE))
        {
            // The table wrap position is passed as a PageLocation.Tokens code, not as a string.
            modifier = new TableWrapModifier(PageLocation.Tokens.TABLEABOVE, nodeName);
        }
        else if (insertType.equals(TABLEWRAP_BELOW))
        {
            modifier = new TableWrapModifier(PageLocation.Tokens.TABLEBELOW, nodeName);
        }
        else if (insertType.equals(TABLEWRAP_LEFT))
        {
            modifier = new TableWrapModifier(PageLocation.Tokens.TABLELEFT, nodeName);
        }
        else if (insertType.equals(TABLEWRAP_RIGHT))
        {
            modifier = new TableWrapModifier(PageLocation.Tokens.TABLERIGHT, nodeName);
        }

        // An unknown type returns the base object itself, not a wrapper.
        PageLocation result = base;
        if (modifier != null)
        {
            // Wraps the base without changing it, so one base can be shared by several results.
            result = new ModifiedPageLocation(base, modifier);
        }

        return result;
    }

    /**
     * Add a search modifier to an existing base.
     * <p>
     * This can be used for some later place in the code where both the 
     * page-location and the modifications are known.
     * 
     * @param  base         The base location
     * @param  searchType   The type of search.
     * @param  searchString  The search string.
     * 
     * @return  The new page location.
     */
    public static PageLocation addSearch(PageLocation base,
                                         String searchType, String searchString)
    {
        if (searchType == null)
            searchType = "";

        PageLocationModifier modifier = null;
        if (searchType.equals(PageLocation.Names.NAMESEARCH))
        {
            // No else modifier is set, so an entry where the search finds nothing contributes no
            // locations.
            modifier = new NameSearchModifier(searchString, null);
        }
        else if (searchType.equals(PageLocation.Names.XPATH))
        {
            modifier = new XPathModifier(searchString, null);
        }

        PageLocation result = base;
        if (modifier != null)
        {
            result = new ModifiedPageLocation(base, modifier);
        }

        return result;
    }


    /**
     * Get an instance encompassing every case of a page.
     * 
     * @param webApp    The Web Application to be searched.
     * 
     * @param pageName  The name of the page inside the web app.
     * 
     * @return  A PageLocation object for the Web Application.
     */
    public static PageLocation createPageLocation(WebApp webApp, String pageName)
    {
        return new SinglePage(webApp, pageName);
    }

    /**
     * Get an instance encompassing a particular page and location. 
     * 
     * @param  page  The page of interest.
     * @param  node  The node in the page of interest.  If this is <code>null</code>
     *               then the page contents will be used.
     * 
     * @return  A PageLocation object for the given page and location. 
     *          This may return null rather than a valid object.
     */
    public static PageLocation createPageLocation(Page page, IXml node)
    {
        PageLocation result = null;
        
        // A null page gives null, not an empty location.
        if (page != null)
        {
            result = new TargetedPageLocation(page, node);
        }
        
        return result;
    }
    
    /**
     * Parse a string representation into an object.
     * 
     * @param webApp      The Web Application whose pages must be used.
     * @param plString    The string.
     * 
     * @return  A PageLocation object representing the given string, or an
     *          empty list if the string cannot be parsed.
     */
    public static PageLocation parsePageLocation(WebApp webApp, String plString)
    {
        PageLocation result = null;
        
        try
        {
            result = PageLocationParser.parse(null, plString, webApp);
        }
        catch (PageLocationParseException ex)
        {
            // A parse failure yields an empty PageLocationList. It has no locations and prints as
            // "()", and the error itself is not passed on.
            result = new PageLocationList();
        }
        
        return result;
    }

    /**
     * Build an input value that can be used with page location builders.
     * 
     * @param   pageName        The name of the page in which the node is 
     * 	                        presumed to be located.
     * @param   controlName     The name of the control to locate.
     * @param   insertType      The type of insertion, this should be one 
     *                          of {@link #INSERT_BEFORE}, etc.  If this is
     *                          null no insertion modifier is added.
     * @param   newNodeName    The name of the new node.  If this is null
     *                          no new node name is added.
     * 
     * @return  The created input value.
     */
    public static IXml createBuilderInputValue(String pageName, String controlName, 
                                               String insertType, String newNodeName)
    {
        // Example result: a SimplePageLocation element with children Page "home", NameSearch
        // "btn", InsertionModifier "After" and NewNodeName "x", in that order.
        IXml result = XmlUtil.create("SimplePageLocation");
    
        result.addChildWithText("Page", pageName);
        result.addChildWithText(PageLocation.Names.NAMESEARCH, controlName);
        // NewNodeName is written only together with InsertionModifier, so a name given with a null
        // insert type is dropped. Page and NameSearch are always added.
        if (insertType != null)
        {
            result.addChildWithText("InsertionModifier", insertType);
            if (newNodeName != null)
            {
                result.addChildWithText("NewNodeName", newNodeName);
            }
        }

        return result;
    }
}
